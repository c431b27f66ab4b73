/*
 * Lays out the message-list preferences panel. A "not shown" list sits on the left and a "shown"
 * list on the right, with Show and Remove buttons between them and Up and Down buttons under the
 * shown list. Only the layout is built here: no items are added to the lists, the buttons get no
 * listeners, and actionPerformed is empty. The constructor builds in jbInit, prints any failure
 * and then stores the frame.
 */
package emerald;

import borland.jbcl.control.GroupBox;
import borland.jbcl.layout.XYConstraints;
import borland.jbcl.layout.XYLayout;

import java.awt.Button;
import java.awt.Frame;
import java.awt.List;
import java.awt.Panel;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/** <p>Preferences panel containing message list settings.
 */
public final class PreferencesMessageList extends Panel implements ActionListener{
    XYLayout                xYLayout1 = new XYLayout();
    Button                  show = new Button();
    Button                  remove = new Button();
    Button                  up = new Button();
    Button                  down = new Button();
    Frame                   frame;
    GroupBox                groupBox1 = new GroupBox();
    GroupBox                groupBox2 = new GroupBox();
    XYLayout                xYLayout2 = new XYLayout();
    XYLayout                xYLayout3 = new XYLayout();
    List                    notShown = new List();
    List                    shown = new List();
    /** Constructor for the component.
     *
     * @param frame Application frame.
     */
    public PreferencesMessageList(Frame frame) {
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
        xYLayout1.setWidth(435);
        xYLayout1.setHeight(323);
        // These bounds are replaced when the panel's XYLayout lays it out using the constraints
        // given where show is added, which ask for a height of 26 rather than 24.
        show.setBounds(new Rectangle(182, 132, 70, 24));
        show.setLabel("Show");
        remove.setLabel("Remove");
        up.setLabel("Up");
        down.setLabel("Down");
        groupBox1.setLayout(xYLayout3);
        groupBox1.setLabel("Fields not shown:");
        groupBox2.setLayout(xYLayout2);
        groupBox2.setLabel("Fields shown:");
        // create layout
        this.setLayout(xYLayout1);
        // Show and Remove sit in the gap between the boxes: the left box ends at x 180 and the
        // right one starts at x 253. They are stacked at y 132 and 166.
        this.add(show, new XYConstraints(182, 132, 70, 26));
        this.add(remove, new XYConstraints(182, 166, 70, 26));
        this.add(groupBox1, new XYConstraints(4, 7, 176, 309));
        this.add(groupBox2, new XYConstraints(253, 7, 176, 309));
        // Up and Down sit at y 255, just below the shown list, which runs from y 4 for 245 pixels.
        groupBox2.add(down, new XYConstraints(-1, 255, 72, 26));
        groupBox2.add(up, new XYConstraints(76, 255, 72, 26));
        // add lists
        groupBox2.add(shown, new XYConstraints(-1, 4, 148, 245));
        // The not-shown list is 276 tall, against 245 for the shown list, because its box has no
        // buttons beneath it.
        groupBox1.add(notShown, new XYConstraints(-1, 4, 148, 276));
    } // jbInit()
    /** Catch action events.
     *
     * @param event Action event.
     */
    public void actionPerformed(ActionEvent event) {
    } // actionPerformed()
}
