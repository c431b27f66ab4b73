/*
 * Modal dialog that asks for a name and whether the new item should be an address book, centred on
 * the screen when it is built. doModal blocks in show and returns true only when Ok was pressed
 * with a non-empty name. The entered values stay in the name and addressBook fields.
 */
package emerald;

import borland.jbcl.control.ButtonControl;
import borland.jbcl.control.LabelControl;
import borland.jbcl.layout.XYConstraints;
import borland.jbcl.layout.XYLayout;

import java.awt.Checkbox;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class NewAddress extends Dialog
                       implements ActionListener {
  XYLayout xYLayout1 = new XYLayout();
  Panel panel1 = new Panel();
  LabelControl labelControl1 = new LabelControl();
  TextField name = new TextField();
  Checkbox addressBook = new Checkbox();
  ButtonControl ok = new ButtonControl();
  ButtonControl cancel = new ButtonControl();
  /**
   * Set true only by Ok with a name entered; doModal does not reset it.
   */
  private boolean result = false;

  public NewAddress(Frame frame, String title, boolean modal) {
    super(frame, title, modal);
    try  {
      jbInit();
      add(panel1);
      pack();
    }
    catch(Exception e) {
      e.printStackTrace();
    }
    // Centring as in the other dialogs: the size is clamped to the screen, then half the spare
    // width and height become the offsets.
    Dimension oScreenDimension = Toolkit.getDefaultToolkit().getScreenSize();
    Dimension oFrameDimension = getSize();
    if (oFrameDimension.height > oScreenDimension.height)
      oFrameDimension.height = oScreenDimension.height;
    if (oFrameDimension.width > oScreenDimension.width)
      oFrameDimension.width = oScreenDimension.width;
    setLocation((oScreenDimension.width - oFrameDimension.width) / 2, (oScreenDimension.height - oFrameDimension.height) / 2);
  }

  public NewAddress(Frame frame) {
    this(frame, "New Address", true);
  }

  public NewAddress(Frame frame, boolean modal) {
    this(frame, "New Address", modal);
  }

  public NewAddress(Frame frame, String title) {
    this(frame, title, true);
  }

  private void jbInit() throws Exception {
    xYLayout1.setWidth(233);
    xYLayout1.setHeight(185);
    labelControl1.setText("How do you want to call it?");
    addressBook.setLabel("Make it an address book");
    ok.setLabel("Ok");
    cancel.setLabel("Cancel");
    panel1.setLayout(xYLayout1);
    panel1.add(labelControl1, new XYConstraints(10, 6, 159, -1));
    panel1.add(name, new XYConstraints(10, 30, 209, -1));
    panel1.add(addressBook, new XYConstraints(14, 82, -1, -1));
    panel1.add(ok, new XYConstraints(93, 149, 60, 24));
    panel1.add(cancel, new XYConstraints(160, 149, 60, 24));
    ok.addActionListener(this);
    cancel.addActionListener(this);
  }
  boolean doModal() {
    show();
    return result;
  }

  /**
   * Ok with an empty name returns without closing, so the dialog stays open until a name is typed
   * or Cancel is pressed. A single space counts as a name, because the text is not trimmed.
   */
  public void actionPerformed(ActionEvent e) {
    if (e.getSource() == ok) {
      if (name.getText().length() == 0)
        return;
      result = true;
      dispose();
    }
    else if (e.getSource() == cancel) {
      result = false;
      dispose();
    }
  }
}
