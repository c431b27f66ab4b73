/*
 * Modal confirmation dialog with an icon, a message label and one Ok button, centred on the screen
 * when it is built. A caller can replace the default question with setMessage and then call
 * doModal. doModal blocks in show and returns true only if Ok closed the dialog.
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

public final class MsgBox2 extends Dialog
    implements ActionListener {
  XYLayout xYLayout1 = new XYLayout();
  Panel panel1 = new Panel();
  LabelControl labelControl1 = new LabelControl();
  Button button1 = new Button();
  /**
   * Only actionPerformed writes this, and only to set it true when Ok is pressed.
   */
  private boolean result = false;
  ImagePanel imageControl1 = new ImagePanel();

  public MsgBox2(Frame frame, String title, boolean modal) {
    super(frame, title, modal);
    try {
      jbInit();
      add(panel1);
      pack();
    }
    catch(Exception e) {
      e.printStackTrace();
    }
    // Clamping the packed size to the screen keeps both offsets non-negative; a 400x120 dialog on
    // a 1024x768 screen lands at (312, 324).
    Dimension oScreenDimension = Toolkit.getDefaultToolkit().getScreenSize();
    Dimension oFrameDimension = getSize();
    if (oFrameDimension.height > oScreenDimension.height)
      oFrameDimension.height = oScreenDimension.height;
    if (oFrameDimension.width > oScreenDimension.width)
      oFrameDimension.width = oScreenDimension.width;
    setLocation((oScreenDimension.width - oFrameDimension.width) / 2, (oScreenDimension.height - oFrameDimension.height) / 2);
  }

  public MsgBox2(Frame frame) {
    this(frame, "Emerald Mail", true);
  }

  public MsgBox2(Frame frame, boolean modal) {
    this(frame, "Emerald Mail", modal);
  }

  public MsgBox2(Frame frame, String title) {
    this(frame, title, true);
  }

  public void jbInit() throws Exception {
    xYLayout1.setWidth(355);
    xYLayout1.setHeight(90);
    setResizable(false);
    labelControl1.setAlignment(0);
    labelControl1.setText("Do you really want to delete this message?");
    button1.setLabel("Ok");
    button1.addActionListener(this);
    imageControl1.setAlignment(17);
    imageControl1.setImageName("icons/question.gif");
    panel1.setLayout(xYLayout1);
    panel1.add(imageControl1, new XYConstraints(8, 10, 34, 34));
    panel1.add(labelControl1, new XYConstraints(51, 16, 297, -1));
    panel1.add(button1, new XYConstraints(142, 56, 70, 24));
  }

  /**
   * Replaces only the label text; the label keeps the width given in jbInit.
   */
  public void setMessage(String message) {
    labelControl1.setText(message);
  }
  public boolean doModal() {
    show();
    return result;
  }

  /**
   * Ok is the only button registered with this listener, and dispose ends the blocking show in
   * doModal.
   */
  public void actionPerformed(ActionEvent e) {
    if (e.getSource() == button1) {
      result = true;
      dispose();
    }
  }
}
