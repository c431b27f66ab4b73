/*
 * Modal dialog that asks which address to reply to when a message's From and Reply-To fields
 * differ. doModal resets state to 0, shows the dialog and returns the state that actionPerformed
 * set before disposing. The values are 1 for the Reply-To button, 2 for the From button and 0 for
 * Cancel. This depends on show() blocking until dispose, which holds only for a modal dialog; the
 * one-argument constructor makes it modal.
 */
package emerald;

import borland.jbcl.control.ButtonControl;
import borland.jbcl.control.GroupBox;
import borland.jbcl.control.LabelControl;
import borland.jbcl.layout.XYConstraints;
import borland.jbcl.layout.XYLayout;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Panel;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Holds the three-line explanation, one button per address inside its own group box, and a Cancel
 * button.
 */
public final class ReplyAddressVerification extends Dialog implements ActionListener {
    XYLayout xYLayout1 = new XYLayout();
    Panel panel1 = new Panel();
    LabelControl labelControl1 = new LabelControl();
    LabelControl labelControl2 = new LabelControl();
    LabelControl labelControl3 = new LabelControl();
    GroupBox groupBox1 = new GroupBox();
    XYLayout xYLayout2 = new XYLayout();
    /**
     * Starts with an empty label; this class never sets the address text on it.
     */
    ButtonControl replyTo = new ButtonControl();
    GroupBox groupBox2 = new GroupBox();
    ButtonControl from = new ButtonControl();
    XYLayout xYLayout3 = new XYLayout();
    ButtonControl cancel = new ButtonControl();
    // 0 = cancelled, 1 = reply to "Reply-To:", 2 = reply to "From:"
    private int state = 0;
    /**
     * Builds the panel, packs the dialog to its preferred size, then centres it with its size
     * clamped to the screen.
     */
    public ReplyAddressVerification(Frame frame, String title, boolean modal) {
        super(frame, title, modal);
        try {
            jbInit();
            add(panel1);
            pack();
        }
        catch(Exception exception) {
            exception.printStackTrace();
        }
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        Dimension size = getSize();
        if(size.height > screenSize.height)
            size.height = screenSize.height;
        if(size.width > screenSize.width)
            size.width = screenSize.width;
        setLocation((screenSize.width - size.width) / 2, (screenSize.height - size.height) / 2);
    }
    /**
     * Defaults to the standard title and to modal.
     */
    public ReplyAddressVerification(Frame frame) {
        this(frame, "Reply Address Verification", true);
    }
    public ReplyAddressVerification(Frame frame, boolean modal) {
        this(frame, "Reply Address Verification", modal);
    }
    public ReplyAddressVerification(Frame frame, String title) {
        this(frame, title, true);
    }
    private void jbInit() throws Exception{
        xYLayout1.setWidth(317);
        xYLayout1.setHeight(247);
        // The dialog cannot be resized, so the fixed layout size of 317 by 247 stays as built.
        setResizable(false);
        labelControl1.setAlignment(1);
        labelControl1.setText("This message has differing \"From:\" and \"Reply-To:\"");
        labelControl2.setAlignment(1);
        labelControl2.setText("fields. Please select the address which you would");
        labelControl3.setAlignment(1);
        labelControl3.setText("like to reply to.");
        groupBox1.setLayout(xYLayout2);
        groupBox1.setLabel("Reply-To:");
        replyTo.setLabel("");
        groupBox2.setLayout(xYLayout3);
        groupBox2.setLabel("From:");
        from.setLabel("");
        cancel.setLabel("Cancel");
        // create layout
        panel1.setLayout(xYLayout1);
        panel1.add(labelControl1, new XYConstraints(10, 10, 296, -1));
        panel1.add(labelControl2, new XYConstraints(10, 28, 296, -1));
        panel1.add(labelControl3, new XYConstraints(10, 46, 296, -1));
        panel1.add(groupBox1, new XYConstraints(4, 73, 306, 64));
        groupBox1.add(replyTo, new XYConstraints(4, 4, 269, 28));
        panel1.add(groupBox2, new XYConstraints(4, 140, 306, 64));
        groupBox2.add(from, new XYConstraints(4, 4, 269, 28));
        panel1.add(cancel, new XYConstraints(179, 213, 60, 24));
        // All three buttons share this one listener, so actionPerformed tells them apart by the
        // event source.
        replyTo.addActionListener(this);
        from.addActionListener(this);
        cancel.addActionListener(this);
    }
    public int doModal() {
        // Reset first so that a reused dialog does not return an earlier choice.
        state = 0;
        // For a modal dialog this call blocks until a button handler calls dispose.
        show();
        // For example, a click on the From button sets state to 2 and disposes the dialog, so show
        // returns and doModal returns 2.
        return(state);
    }
    public void actionPerformed(ActionEvent event) {
        // Compares by identity against the button fields, so only these three buttons change state
        // or close the dialog.
        if(event.getSource() == replyTo) {
            state = 1;
            dispose();
        }
        else if(event.getSource() == from) {
            state = 2;
            dispose();
        }
        else if(event.getSource() == cancel) {
            // Cancel sets 0 explicitly, the same value doModal starts from, so cancelling and not
            // choosing give the same result.
            state = 0;
            dispose();
        }
    }

} /* ReplyAddressVerification */
