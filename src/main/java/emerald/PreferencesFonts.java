/*
 * Builds a preferences panel with five group boxes, for the message list, folder tree, message
 * body, message preview and printer. Each box pairs a font menu with a size text field, and every
 * position is given as an absolute XYLayout coordinate. The constructor runs jbInit before storing
 * the frame. The five font menus are then filled with the same toolkit font names in the same
 * order. The panel only builds and fills these controls, and its package-private fields let other
 * classes in the package read the chosen fonts and sizes; actionPerformed does nothing.
 */
package emerald;

import borland.jbcl.control.GroupBox;
import borland.jbcl.layout.XYConstraints;
import borland.jbcl.layout.XYLayout;

import java.awt.Choice;
import java.awt.Frame;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/** <p>Preferences panel containing font settings for various
 * parts of the user interface:
 * <ul>
 * <li>message list</li>
 * <li>folder tree</li>
 * <li>message body</li>
 * <li>message preview</li>
 * <li>printer</li>
 * </ul>
 * <p>The selectable fonts are determined on the basis of those
 * which are available on the system running this client. For display
 * purposes, we have to also give font sizes for each font element.
 */
public final class PreferencesFonts extends Panel implements ActionListener{
    /**
     * Outer layout that sets the panel's size to 435 by 370 and places the five group boxes inside
     * it.
     */
    XYLayout                xYLayout1 = new XYLayout();
    /**
     * Assigned only after jbInit returns, so it is still null while the controls are being built.
     */
    Frame                   frame;      // reference to the application frame
    Choice                  messageListFont = new Choice();
    Label                   label1 = new Label();
    Label                   label2 = new Label();
    GroupBox                groupBox1 = new GroupBox();
    XYLayout                xYLayout2 = new XYLayout();
    /**
     * Free-text size entry; nothing in this class checks that it holds a number.
     */
    TextField               messageListSize = new TextField();
    GroupBox                groupBox2 = new GroupBox();
    GroupBox                groupBox3 = new GroupBox();
    GroupBox                groupBox4 = new GroupBox();
    GroupBox                groupBox5 = new GroupBox();
    XYLayout                xYLayout3 = new XYLayout();
    XYLayout                xYLayout4 = new XYLayout();
    XYLayout                xYLayout5 = new XYLayout();
    XYLayout                xYLayout6 = new XYLayout();
    Label                   label3 = new Label();
    Label                   label4 = new Label();
    Label                   label5 = new Label();
    Label                   label6 = new Label();
    Label                   label7 = new Label();
    Label                   label8 = new Label();
    Label                   label9 = new Label();
    Label                   label10 = new Label();
    Choice                  folderTreeFont = new Choice();
    Choice                  messageBodyFont = new Choice();
    Choice                  messagePreviewFont = new Choice();
    Choice                  printerFont = new Choice();
    TextField               folderTreeSize = new TextField();
    TextField               messageBodySize = new TextField();
    TextField               messagePreviewSize = new TextField();
    TextField               printerSize = new TextField();
    /** Constructor for the component.
     *
     * @param frame Application frame.
     */
    public PreferencesFonts(Frame frame) {
        // If jbInit throws, the exception is printed and construction carries on, leaving the
        // panel laid out only up to the failing step.
        try {
            jbInit();
        }
        catch(Exception exception) {
            exception.printStackTrace();
        }
        this.frame = frame;
    }
    /** Initialization of component.
     *
     * @exception Exception Initialization errors; the constructor prints them to the console.
     */
    public void jbInit() throws Exception{
        // These values are the layout's preferred size for the whole panel, not the size of any
        // single box.
        xYLayout1.setWidth(435);
        xYLayout1.setHeight(370);
        label1.setText("Font:");
        label2.setText("Size:");
        groupBox1.setLayout(xYLayout2);
        groupBox1.setLabel("Message list:");
        groupBox2.setLayout(xYLayout3);
        groupBox2.setLabel("Folder tree:");
        groupBox3.setLayout(xYLayout4);
        groupBox3.setLabel("Message body text:");
        groupBox4.setLayout(xYLayout5);
        groupBox4.setLabel("Message preview text:");
        groupBox5.setLayout(xYLayout5);
        groupBox5.setLabel("Printer:");
        label3.setText("Font:");
        label4.setText("Size:");
        label5.setText("Font:");
        label6.setText("Font:");
        label7.setText("Size:");
        label8.setText("Size:");
        label9.setText("Font:");
        label10.setText("Size:");
        // create layout
        this.setLayout(xYLayout1);
        // The boxes stack down the panel in steps of about 65 pixels (y 8, 73, 137, 203, 269),
        // each 64 high; the first is 417 wide and the rest are 412.
        this.add(groupBox1, new XYConstraints(10, 8, 417, 64));
        this.add(groupBox2, new XYConstraints(10, 73, 412, 64));
        this.add(groupBox3, new XYConstraints(10, 137, 412, 64));
        this.add(groupBox4, new XYConstraints(10, 203, 412, 64));
        this.add(groupBox5, new XYConstraints(10, 269, 412, 64));
        // message list
        groupBox1.add(messageListFont, new XYConstraints(58, 8, 189, -1));
        groupBox1.add(label1, new XYConstraints(12, 8, 44, -1));
        groupBox1.add(label2, new XYConstraints(263, 8, 37, -1));
        groupBox1.add(messageListSize, new XYConstraints(308, 8, 67, -1));
        // folder tree
        groupBox2.add(label3, new XYConstraints(12, 8, -1, -1));
        groupBox2.add(label4, new XYConstraints(263, 8, 37, -1));
        groupBox2.add(folderTreeFont, new XYConstraints(58, 8, 189, -1));
        groupBox2.add(folderTreeSize, new XYConstraints(308, 8, 67, -1));
        // message body
        groupBox3.add(label5, new XYConstraints(12, 8, -1, -1));
        groupBox3.add(label7, new XYConstraints(263, 8, 37, -1));
        groupBox3.add(messageBodyFont, new XYConstraints(58, 8, 189, -1));
        groupBox3.add(messageBodySize, new XYConstraints(308, 8, 67, -1));
        // message preview
        groupBox4.add(label6, new XYConstraints(12, 8, -1, -1));
        groupBox4.add(label8, new XYConstraints(263, 8, 37, -1));
        groupBox4.add(messagePreviewFont, new XYConstraints(58, 8, 189, -1));
        groupBox4.add(messagePreviewSize, new XYConstraints(308, 8, 67, -1));
        // printer
        groupBox5.add(label9, new XYConstraints(12, 8, -1, -1));
        groupBox5.add(label10, new XYConstraints(263, 8, 37, -1));
        groupBox5.add(printerFont, new XYConstraints(58, 8, 189, -1));
        groupBox5.add(printerSize, new XYConstraints(308, 8, 67, -1));
        // fill choice menus
        String[] fontNames = getToolkit().getFontList();
        // Each name goes into all five menus in the same pass, so index i names the same font in
        // every menu.
        for(int i = 0; i < fontNames.length; i++) {
            messageListFont.add(fontNames[i]);
            folderTreeFont.add(fontNames[i]);
            messageBodyFont.add(fontNames[i]);
            messagePreviewFont.add(fontNames[i]);
            printerFont.add(fontNames[i]);
        }
    } // jbInit()
    /** Catch action events.
     *
     * @param event Action event.
     */
    public void actionPerformed(ActionEvent event) {
    } // actionPerformed()
}
