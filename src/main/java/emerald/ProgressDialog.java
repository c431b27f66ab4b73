/*
 * Shows a dialog with a progress meter and a Cancel button, centred on the screen. A caller sets
 * bounds with setRange, then updates the bar with setValue and the caption with setLabel. Both the
 * Cancel button and the window's close box call cancel(), which only disposes the dialog; nothing
 * in this class records that it was cancelled.
 */
package emerald;

import borland.jbcl.layout.XYConstraints;
import borland.jbcl.layout.XYLayout;

import java.awt.AWTEvent;
import java.awt.Button;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Panel;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;

import jclass.bwt.JCProgressMeter;

/** <p>Dialog used to indicate a time-dependent process.
 */
 public class ProgressDialog extends Dialog implements ActionListener {
    Panel panel1 = new Panel();
    JCProgressMeter jCProgressMeter1 = new JCProgressMeter();
    XYLayout xYLayout1 = new XYLayout();
    Button cancel = new Button();
    /** Class constructor.
     *
     * @param frame Parent frame.
     * @param title Dialog title.
     * @param modal Dialog modality.
     */
    public ProgressDialog(Frame frame, String title, boolean modal) {
        super(frame, title, modal);
        // Enabling window events lets processWindowEvent receive the closing event without a
        // separate WindowListener.
        enableEvents(AWTEvent.WINDOW_EVENT_MASK);
        try {
            jbInit();
            // pack sizes the dialog to the panel's preferred size before the centring code below
            // reads getSize.
            add(panel1);
            pack();
        }
        catch(Exception ex) {
            ex.printStackTrace();
        }
        // Centres the dialog, first clamping its size to the screen. For a 1024 by 768 screen and
        // a 440 by 140 dialog, the location is (292, 314).
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        Dimension frameSize = this.getSize();
        if(frameSize.height > screenSize.height)
            frameSize.height = screenSize.height;
        if(frameSize.width > screenSize.width)
            frameSize.width = screenSize.width;
        this.setLocation((screenSize.width - frameSize.width) / 2, (screenSize.height - frameSize.height) / 2);
    }
    /**
     * Convenience constructors that default to an empty title and non-modal unless told otherwise.
     */
    public ProgressDialog(Frame frame) {
        this(frame, "", false);
    }
    public ProgressDialog(Frame frame, boolean modal) {
        this(frame, "", modal);
    }
    public ProgressDialog(Frame frame, String title) {
        this(frame, title, false);
    }
    //Component initialization
    void jbInit() throws Exception  {
        panel1.setSize(new Dimension(426, 148));
        jCProgressMeter1.setLabelPosition(2);
        jCProgressMeter1.setValue(0);
        xYLayout1.setHeight(110);
        cancel.setLabel("Cancel");
        xYLayout1.setWidth(435);
        jCProgressMeter1.setBarColor(Color.blue);
        jCProgressMeter1.setLabel("");
        panel1.setLayout(xYLayout1);
        panel1.add(jCProgressMeter1, new XYConstraints(4, 10, 425, 56));
        panel1.add(cancel,  new XYConstraints(337, 71, 88, 28));
        // The dialog is its own listener, so a click reaches actionPerformed and then cancel.
        cancel.addActionListener(this);
    }
    //The Cancel button cancels the dialog as closing the window does
    public void actionPerformed(ActionEvent e) {
        cancel();
    }

    //Overridden so closing the window cancels the dialog
    protected void processWindowEvent(WindowEvent e) {
        // Closing is turned into cancel before the event is passed to the superclass, so both exit
        // routes dispose the dialog the same way.
        if(e.getID() == WindowEvent.WINDOW_CLOSING) {
            cancel();
        }
        super.processWindowEvent(e);
    }
    //Cancel
    void cancel() {
        dispose();
    }
    void setLabel(String label) {
        jCProgressMeter1.setLabel(label);
    }
    /**
     * The value is reset to 0 before the new bounds are set, so a new run does not keep showing
     * the previous run's value.
     */
    void setRange(int min, int max) {
        jCProgressMeter1.setValue(0);
        jCProgressMeter1.setMinimum(min);
        jCProgressMeter1.setMaximum(max);
    }
    /**
     * Passed straight to the meter with no range check in this class.
     */
    void setValue(int value) {
        jCProgressMeter1.setValue(value);
    }

}    /* class ProgressDialog */
