/*
 * Builds a fixed-layout form panel with labeled inputs for a real name, a multi-line postal
 * address, a phone number and a fax number. The input fields are package-private, so other classes
 * in the package read and fill them directly, and the panel keeps no data beyond those components.
 */
package emerald;

import borland.jbcl.control.LabelControl;
import borland.jbcl.layout.XYConstraints;
import borland.jbcl.layout.XYLayout;

import java.awt.Panel;
import java.awt.TextArea;
import java.awt.TextField;

public class AddressBookGeneral extends Panel {
    XYLayout xYLayout1 = new XYLayout();
    LabelControl labelControl1 = new LabelControl();
    TextArea postal = new TextArea();
    TextField realName = new TextField();
    LabelControl labelControl2 = new LabelControl();
    LabelControl labelControl3 = new LabelControl();
    LabelControl labelControl4 = new LabelControl();
    TextField phone = new TextField();
    TextField fax = new TextField();

    /**
     * Any exception thrown while building the layout is only printed, so the panel can come up
     * partly populated rather than failing construction.
     */
    public AddressBookGeneral() {
        try {
            jbInit();
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }
    public void jbInit() throws Exception {
        xYLayout1.setWidth(373);
        xYLayout1.setHeight(289);
        labelControl1.setText("Real Name:");
        this.setLayout(xYLayout1);
        postal.setColumns(40);
        labelControl2.setText("Postal Address:");
        labelControl3.setText("Phone:");
        labelControl4.setText("Fax:");
        postal.setRows(5);
        // Labels at x 6 and fields at x 101 share each row's y, so every label lines up with its
        // field.
        this.add(labelControl1, new XYConstraints(6, 8, 92, -1));
        this.add(postal, new XYConstraints(101, 37, 257, 101));
        this.add(realName, new XYConstraints(101, 8, 257, -1));
        this.add(labelControl2, new XYConstraints(6, 37, 95, -1));
        this.add(labelControl3, new XYConstraints(6, 145, 89, -1));
        this.add(labelControl4, new XYConstraints(6, 174, 90, -1));
        this.add(phone, new XYConstraints(101, 145, 257, -1));
        this.add(fax, new XYConstraints(101, 174, 257, -1));
    }
}
