/*
 * Shows a fixed-size Yes/No question dialog with an icon, centred on the screen, and reports the
 * answer. doModal relies on show() blocking while a modal dialog is open, so result is read only
 * after a button press has set it and disposed the dialog. Three of the constructors default to
 * modal, with the title "Emerald Mail" unless one is given.
 */
package emerald;

import borland.jbcl.control.LabelControl;
import borland.jbcl.layout.XYConstraints;
import borland.jbcl.layout.XYLayout;

import java.awt.Button;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Panel;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public final class MsgBox1 extends Dialog implements ActionListener {

    XYLayout xYLayout1 = new XYLayout();
    Panel panel1 = new Panel();
    LabelControl labelControl1 = new LabelControl();
    Button button1 = new Button();
    Button button2 = new Button();
    /**
     * Starts false, so the answer is no unless the Yes button is pressed.
     */
    private boolean result = false;
    ImagePanel imageControl1 = new ImagePanel();

    public MsgBox1(Frame parent, String title, boolean modal) {

            super(parent, title, modal);
            
            // A layout failure is only printed; the dialog is still sized and centred.
            try {
                jbInit();
                add(panel1);
                pack();
            }
            catch(Exception ex) {
                ex.printStackTrace();
            }

            // Center window
            Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
            Dimension frameSize = this.getSize();

            // Clamping the size to the screen keeps the computed top-left corner from going
            // negative.
            if (frameSize.height > screenSize.height) frameSize.height = screenSize.height;
            if (frameSize.width > screenSize.width) frameSize.width = screenSize.width;

            // Example: a 1024x768 screen and a 363x120 dialog give the position (330, 324),
            // integer division dropping the half pixel.
            setLocation((screenSize.width - frameSize.width) / 2, (screenSize.height - frameSize.height) / 2);

       }
       
      public MsgBox1(Frame parent) {
        this(parent, "Emerald Mail", true);
      }

      public MsgBox1(Frame parent, boolean modal) {
        this(parent, "Emerald Mail", modal);
      }
      
      public MsgBox1(Frame parent, String title) {
        this(parent, title, true);
      }
      
      /**
       * Places the controls at absolute positions in a 355x90 panel; the label text set here is
       * only a default that setMessage replaces.
       */
      public void jbInit() throws Exception {

          xYLayout1.setWidth(355);
          xYLayout1.setHeight(90);
          setResizable(false);
          labelControl1.setAlignment(0);
          labelControl1.setText("Do you really want to delete this message?");
          button1.setLabel("Yes");
          button1.addActionListener(this);
          button2.setLabel("No");
          imageControl1.setAlignment(17);
          imageControl1.setImageName("icons/question.gif");
          button2.addActionListener(this);
          panel1.setLayout(xYLayout1);
          panel1.add(imageControl1, new XYConstraints(8, 10, 34, 34));
          panel1.add(labelControl1, new XYConstraints(51, 16, 297, -1));
          panel1.add(button1, new XYConstraints(100, 56, 70, 24));
          panel1.add(button2, new XYConstraints(185, 56, 70, 24));

      }

      public void setMessage(String message) {
        labelControl1.setText(message);
      }

      public boolean doModal() {
        show();
        return result;
      }

    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == button1) {
            result = true;
            dispose();
        } else if (e.getSource() == button2) {
            result = false;
            dispose();
        }
    }

}
