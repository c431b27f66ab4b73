/*
 * Lays out a fixed 373 by 289 pixel panel with absolute XY positions: a "Notes:" caption above a
 * 352 by 250 text area. Construction runs jbInit once and prints, rather than throws, any
 * exception.
 */
package emerald;

import borland.jbcl.control.LabelControl;
import borland.jbcl.layout.XYConstraints;
import borland.jbcl.layout.XYLayout;

import java.awt.Panel;
import java.awt.TextArea;

/**
 * Panel with the free-text notes of an address book entry.
 */
public class AddressBookNotes extends Panel {
    XYLayout xYLayout1 = new XYLayout();
    LabelControl labelControl1 = new LabelControl();
    TextArea text = new TextArea();

    public AddressBookNotes() {
        try {
            jbInit();
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * The sizes and positions match the addresses page, so both pages line up.
     */
    public void jbInit() throws Exception {
        xYLayout1.setWidth(373);
        xYLayout1.setHeight(289);
        labelControl1.setText("Notes:");
        this.setLayout(xYLayout1);
        this.add(labelControl1, new XYConstraints(6, 8, 352, -1));
        this.add(text, new XYConstraints(6, 30, 352, 250));
    }
}
