/*
 * Modal dialog that collects one POP account's settings: description, server, port, user id,
 * password, whether to leave mail on the server, UIDL use and a size limit for skipping large
 * messages. The constructor builds and centres it. doModal blocks in show until Ok, Cancel or the
 * window's close box disposes it, then returns whether Ok was chosen. The dialog only lays out and
 * returns its fields; it does not read or check their values.
 */
package emerald;

import borland.jbcl.control.ButtonControl;
import borland.jbcl.control.CheckboxControl;
import borland.jbcl.control.GroupBox;
import borland.jbcl.control.LabelControl;
import borland.jbcl.layout.XYConstraints;
import borland.jbcl.layout.XYLayout;

import java.awt.AWTEvent;
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Label;
import java.awt.Panel;
import java.awt.Rectangle;
import java.awt.TextField;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;

public class MultipopAccount extends Dialog
                       implements ActionListener {
  GroupBox groupBox1 = new GroupBox();
  XYLayout xYLayout1 = new XYLayout();
  Panel panel1 = new Panel();
  XYLayout xYLayout2 = new XYLayout();
  LabelControl labelControl1 = new LabelControl();
  TextField serverName = new TextField();
  LabelControl labelControl2 = new LabelControl();
  TextField port = new TextField();
  LabelControl labelControl3 = new LabelControl();
  TextField userID = new TextField();
  LabelControl labelControl4 = new LabelControl();
  TextField password = new TextField();
  CheckboxControl leaveAllOnServer = new CheckboxControl();
  ButtonControl reset = new ButtonControl();
  Checkbox useUidl = new Checkbox();
  Checkbox skipBigger = new Checkbox();
  TextField skipSize = new TextField();
  Label label2 = new Label();
  CheckboxGroup checkboxGroup1 = new CheckboxGroup();
  Button ok = new Button();
  Button cancel = new Button();
  /**
   * True only after Ok; doModal resets it first, so a reused dialog cannot return an earlier Ok.
   */
  private boolean result = false;
  LabelControl labelControl5 = new LabelControl();
  TextField description = new TextField();

  public MultipopAccount(Frame frame, String title, boolean modal) {
    super(frame, title, modal);
    // Turns on window events for this dialog, so processWindowEvent receives WINDOW_CLOSING even
    // though no window listener is added.
    enableEvents(AWTEvent.WINDOW_EVENT_MASK);
    try  {
      jbInit();
      add(panel1);
      pack();
    }
    catch(Exception e) {
      e.printStackTrace();
    }
    // Same centring as the other dialogs: the size is clamped to the screen, then the top-left
    // corner is offset by half of the leftover space.
    Dimension oScreenDimension = Toolkit.getDefaultToolkit().getScreenSize();
    Dimension oFrameDimension = getSize();
    if (oFrameDimension.height > oScreenDimension.height)
      oFrameDimension.height = oScreenDimension.height;
    if (oFrameDimension.width > oScreenDimension.width)
      oFrameDimension.width = oScreenDimension.width;
    setLocation((oScreenDimension.width - oFrameDimension.width) / 2, (oScreenDimension.height - oFrameDimension.height) / 2);
  }
  public MultipopAccount(Frame frame) {
    this(frame, "Multipop Account", true);
  }

  /**
   * Sets the defaults a new account starts with: port 110, leave all messages on server checked,
   * and skip size 50 (labelled K bytes). Ok and Cancel are the buttons wired to this listener.
   */
  void jbInit() throws Exception {
    xYLayout1.setWidth(365);
    xYLayout1.setHeight(332);
    panel1.setLayout(xYLayout1);
    groupBox1.setLayout(xYLayout2);
    labelControl1.setText("Server name:");
    labelControl2.setText("Port:");
    port.setText("110");
    port.setBounds(new Rectangle(104, 49, 236, 23));
    labelControl3.setText("User ID:");
    userID.setBounds(new Rectangle(133, 78, 218, 23));
    labelControl4.setText("Password:");
    // Echoes '*' so the password is not shown as it is typed.
    password.setEchoChar('*');
    leaveAllOnServer.setLabel("Leave all messages on server");
    leaveAllOnServer.setState(true);
    reset.setLabel("Reset");
    useUidl.setLabel("Use UIDL");
    skipBigger.setLabel("Skip messages bigger than");
    skipSize.setText("50");
    label2.setText("K bytes");
    ok.setLabel("Ok");
    cancel.setLabel("Cancel");
    labelControl5.setText("Description:");
    setLayout(xYLayout1);
    panel1.add(labelControl5, new XYConstraints(21, 12, -1, -1));
    panel1.add(description, new XYConstraints(110, 12, 232, -1));
    groupBox1.add(labelControl1, new XYConstraints(5, 5, 82, -1));
    groupBox1.add(serverName, new XYConstraints(93, 5, 232, -1));
    groupBox1.add(labelControl2, new XYConstraints(5, 34, 49, -1));
    groupBox1.add(port, new XYConstraints(93, 34, 232, -1));
    groupBox1.add(labelControl3, new XYConstraints(5, 63, 62, -1));
    groupBox1.add(userID, new XYConstraints(93, 63, 232, -1));
    groupBox1.add(labelControl4, new XYConstraints(5, 92, 72, -1));
    groupBox1.add(password, new XYConstraints(93, 92, 232, -1));
    // The group box holds the server, port, user id and password rows at coordinates relative to
    // itself, and sits at (2, 40) inside panel1.
    panel1.add(groupBox1, new XYConstraints(2, 40, 358, 149));
    panel1.add(leaveAllOnServer, new XYConstraints(21, 196, -1, -1));
    panel1.add(reset, new XYConstraints(240, 196, 50, 24));
    panel1.add(useUidl, new XYConstraints(21, 222, 138, -1));
    panel1.add(skipBigger, new XYConstraints(21, 248, 184, -1));
    panel1.add(skipSize, new XYConstraints(210, 248, 50, -1));
    panel1.add(label2, new XYConstraints(272, 248, 72, -1));
    panel1.add(ok, new XYConstraints(195, 296, 70, 24));
    panel1.add(cancel, new XYConstraints(272, 296, 70, 24));
    ok.addActionListener(this);
    cancel.addActionListener(this);
  }
  /**
   * Closing the window counts as Cancel: result is forced to false and the dialog is disposed
   * before normal window processing continues.
   */
  protected void processWindowEvent(WindowEvent e) {
    if (e.getID() == WindowEvent.WINDOW_CLOSING) {
      cancel();
    }
    super.processWindowEvent(e);
  }
  void cancel() {
    result = false;
    dispose();
  }

  public boolean doModal() {
    result = false;
    show();              // Blocks until user exits the dialog box
    return result;
  }

  /**
   * Either button disposes the dialog, which ends the blocking show in doModal; the button that
   * fired decides the returned value.
   */
  public void actionPerformed(ActionEvent e) {
    if (e.getSource() == ok) {
      result = true;
      dispose();
    }
    else if (e.getSource() == cancel) {
      result = false;
      dispose();
    }
  }
}
