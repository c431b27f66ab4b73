/*
 * Builds the general preferences panel: checkboxes, text fields, three radio-button groups and a
 * character-encoding menu, all at absolute XYLayout positions. The encoding menu is filled in a
 * fixed order. setSelectedCharset maps an encoding name such as "ISO8859_2" to a menu index, and
 * getSelectedCharset maps the selected index back to a name. Those two methods and the fill order
 * in jbInit must therefore list the same twelve encodings in the same order. The constructor
 * follows the same pattern as the other panels: build in jbInit, print any failure, then store the
 * frame.
 */
package emerald;

import borland.jbcl.control.GroupBox;
import borland.jbcl.layout.XYConstraints;
import borland.jbcl.layout.XYLayout;

import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.Choice;
import java.awt.Frame;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/** <p>General Preferences panel for various application settings.
 */
public final class PreferencesGeneral extends Panel implements ActionListener {
    XYLayout                xYLayout1 = new XYLayout();
    Frame                   frame;              // reference to the application frame
    /**
     * Makes the standard and navigator layout checkboxes mutually exclusive.
     */
    CheckboxGroup           checkboxGroup1 = new CheckboxGroup();
    Checkbox                markAsRead = new Checkbox();
    Label                   label1 = new Label();
    TextField               seconds = new TextField();
    Checkbox                displayPreview = new Checkbox();
    Checkbox                standard = new Checkbox();
    Checkbox                navigator = new Checkbox();
    GroupBox                groupBox1 = new GroupBox();
    XYLayout                xYLayout2 = new XYLayout();
    /**
     * Item order here fixes the indexes 0 to 11 that setSelectedCharset and getSelectedCharset
     * rely on.
     */
    Choice                  defaultCharset = new Choice();
    Checkbox                wrap = new Checkbox();
    Checkbox                applyFilters = new Checkbox();
    TextField               wrapColumn = new TextField();
    Label                   label2 = new Label();
    Label                   label3 = new Label();
    /**
     * Makes the top-of-list and bottom-of-list checkboxes mutually exclusive.
     */
    CheckboxGroup           checkboxGroup2 = new CheckboxGroup();
    Checkbox                topOfList = new Checkbox();
    Checkbox                bottomOfList = new Checkbox();
    Label                   label4 = new Label();
    /**
     * Makes the next-message and previous-message checkboxes mutually exclusive.
     */
    CheckboxGroup           checkboxGroup3 = new CheckboxGroup();
    Checkbox                nextMessage = new Checkbox();
    Checkbox                previousMessage = new Checkbox();
    Checkbox                quoteReply = new Checkbox();
    /** Class constructor.
     *
     * @param frame Application frame.
     */
    public PreferencesGeneral(Frame frame) {
        // An exception from jbInit is printed and construction continues, with the panel built
        // only up to the failing step.
        try {
            jbInit();
        }
        catch(Exception exception) {
            exception.printStackTrace();
        }
        this.frame = frame;
    }
    /** Initialization of class. Components are laid out using an XYLayout
     * manager.
     *
     * @exception Exception Initialization errors; the constructor prints them to the console.
     */
    public void jbInit() throws Exception{
        xYLayout1.setWidth(435);
        xYLayout1.setHeight(370);
        markAsRead.setLabel("Mark messages as read after");
        label1.setText("seconds of viewing");
        displayPreview.setLabel("Display message preview");
        standard.setLabel("Standard layout");
        // Adding a checkbox to a CheckboxGroup shows it as a radio button and allows at most one
        // selected box in that group.
        standard.setCheckboxGroup(checkboxGroup1);
        navigator.setLabel("Navigator layout");
        navigator.setCheckboxGroup(checkboxGroup1);
        groupBox1.setLayout(xYLayout2);
        groupBox1.setLabel("Character encoding:");
        wrap.setLabel("Wrap outgoing messages text to");
        label2.setText("columns");
        applyFilters.setLabel("Filter messages immediately");
        label3.setText("List new messages at");
        topOfList.setLabel("Top of the list");
        topOfList.setCheckboxGroup(checkboxGroup2);
        bottomOfList.setLabel("Bottom of the list");
        bottomOfList.setCheckboxGroup(checkboxGroup2);
        label4.setText("After delete display");
        quoteReply.setLabel("Quote text in message reply");
        nextMessage.setLabel("Next message");
        nextMessage.setCheckboxGroup(checkboxGroup3);
        previousMessage.setLabel("Previous message");
        previousMessage.setCheckboxGroup(checkboxGroup3);
        // add components to layout
        this.setLayout(xYLayout1);
        // The checkbox, the seconds field at x 246 and the label at x 298 share y 90, so together
        // they read as one sentence with the number typed in the middle.
        this.add(markAsRead, new XYConstraints(40, 90, -1, -1));
        this.add(label1, new XYConstraints(298, 90, -1, -1));
        this.add(seconds, new XYConstraints(246, 90, 42, -1));
        // The preview checkbox sits at the top, with the two layout radio buttons indented to x 40
        // beneath it.
        this.add(displayPreview, new XYConstraints(15, 18, 197, -1));
        this.add(standard, new XYConstraints(40, 42, 165, -1));
        this.add(navigator, new XYConstraints(40, 66, 131, -1));
        this.add(groupBox1, new XYConstraints(7, 130, 422, 68));
        // As with the mark-as-read row, checkbox, column field and "columns" label share y 212 to
        // read as one sentence.
        this.add(wrap, new XYConstraints(15, 212, -1, -1));
        this.add(wrapColumn, new XYConstraints(237, 212, 42, -1));
        this.add(label2, new XYConstraints(289, 212, -1, -1));
        this.add(applyFilters, new XYConstraints(15, 236, -1, -1));
        this.add(quoteReply, new XYConstraints(15, 260, -1, -1));
        // The after-delete label shares y 286 with the next-message button; the previous-message
        // button sits below it at y 308, and both are at x 144.
        this.add(label4, new XYConstraints(15, 286, -1, -1));
        this.add(nextMessage, new XYConstraints(144, 286, -1, -1));
        this.add(previousMessage, new XYConstraints(144, 308, -1, -1));
        // add items to charset menu
        groupBox1.add(defaultCharset, new XYConstraints(3, 6, 387, -1));
        defaultCharset.add("US ASCII");
        defaultCharset.add("ISO 8859-1 (Latin 1)");
        defaultCharset.add("ISO 8859-2 (Latin 2)");
        defaultCharset.add("ISO 8859-3 (Latin 3)");
        defaultCharset.add("ISO 8859-4 (Latin 4)");
        defaultCharset.add("ISO 8859-5 (Cyrillic)");
        defaultCharset.add("ISO 8859-6 (Arabic)");
        defaultCharset.add("ISO 8859-7 (Greece)");
        defaultCharset.add("ISO 8859-8 (Israel)");
        defaultCharset.add("ISO 8859-9 (Latin 5)");
        defaultCharset.add("ISO 8859-10 (Latin 6)");
        defaultCharset.add("KOI8-R (Russian)");
    } // jbInit()
    /** Method for setting the default character encoding choice
     * to whatever the client application uses at the moment.
     *
     * @param encoding The canonical name of the character encoding.
     */
    public void setSelectedCharset(String encoding) {
        // Matches exact, case-sensitive names with equals. For example, "ISO8859_5" selects index
        // 5, the Cyrillic entry. A name not listed here leaves the current selection unchanged,
        // and a null encoding throws NullPointerException at the first comparison.
        if(encoding.equals("ASCII"))
            defaultCharset.select(0);
        else if(encoding.equals("ISO8859_1"))
            defaultCharset.select(1);
        else if(encoding.equals("ISO8859_2"))
            defaultCharset.select(2);
        else if(encoding.equals("ISO8859_3"))
            defaultCharset.select(3);
        else if(encoding.equals("ISO8859_4"))
            defaultCharset.select(4);
        else if(encoding.equals("ISO8859_5"))
            defaultCharset.select(5);
        else if(encoding.equals("ISO8859_6"))
            defaultCharset.select(6);
        else if(encoding.equals("ISO8859_7"))
            defaultCharset.select(7);
        else if(encoding.equals("ISO8859_8"))
            defaultCharset.select(8);
        else if(encoding.equals("ISO8859_9"))
            defaultCharset.select(9);
        else if(encoding.equals("ISO8859_10"))
            defaultCharset.select(10);
        else if(encoding.equals("KOI8_R"))
            defaultCharset.select(11);
    } // setSelectedCharset()
    /** Method for obtaining the canonical character encoding name based on
     * the item selected from the default character encoding choice menu.
     *
     * @return The canonical name of the selected character encoding.
     */
    public String getSelectedCharset() {
        // Reverses setSelectedCharset index by index. For example, setSelectedCharset("KOI8_R")
        // selects 11 and this returns "KOI8_R". An unknown name passed earlier left the old
        // selection, so this returns the name for that older selection.
        switch(defaultCharset.getSelectedIndex()) {
            case 0:
                return "ASCII";
            case 1:
                return "ISO8859_1";
            case 2:
                return "ISO8859_2";
            case 3:
                return "ISO8859_3";
            case 4:
                return "ISO8859_4";
            case 5:
                return "ISO8859_5";
            case 6:
                return "ISO8859_6";
            case 7:
                return "ISO8859_7";
            case 8:
                return "ISO8859_8";
            case 9:
                return "ISO8859_9";
            case 10:
                return "ISO8859_10";
            case 11:
                return "KOI8_R";
            // Covers -1, which getSelectedIndex returns when nothing is selected, so the method
            // always returns an encoding name.
            default:
                return "ASCII";
        }
    } // getSelectedCharset()
    /** Handler for action events.
     *
     * @param event Action event.
     */
    public void actionPerformed(ActionEvent event) {
    } // actionPerformed()
}
