/*
 * Builds the incoming-server settings panel and picks one of two layouts from the newsAccount flag
 * given to the constructor. A mail account gets server, port, user ID and password fields,
 * leave-on-server options, a POP3/IMAP4 radio pair and the scheduling checks. A news account gets
 * only server and port, with the scheduling checks moved up to fill the space. Choosing a server
 * type fills the port field with that protocol's usual port through itemStateChanged.
 */
package emerald;

import borland.jbcl.control.ButtonControl;
import borland.jbcl.control.CheckboxControl;
import borland.jbcl.control.GroupBox;
import borland.jbcl.control.LabelControl;
import borland.jbcl.layout.XYConstraints;
import borland.jbcl.layout.XYLayout;

import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.Label;
import java.awt.Panel;
import java.awt.Rectangle;
import java.awt.TextField;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

public final class AccountPropertiesReceive extends Panel implements ItemListener {
  XYLayout xYLayout1 = new XYLayout();
  GroupBox groupBox1 = new GroupBox();

  XYLayout
    xYLayout2 = new XYLayout();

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
  Checkbox checkMail = new Checkbox();
  TextField minutes = new TextField();
  Label label1 = new Label();
  Checkbox skipBigger = new Checkbox();
  TextField skipSize = new TextField();
  Label label2 = new Label();
  LabelControl labelControl5 = new LabelControl();
  Checkbox pop3 = new Checkbox();
  Checkbox imap4 = new Checkbox();
  CheckboxGroup checkboxGroup1 = new CheckboxGroup();
  Checkbox checkAtStartup = new Checkbox();

  private boolean newsAccount = false;

  public AccountPropertiesReceive(boolean newsAccount) {
    // The flag has to be set before jbInit runs, because jbInit reads it to decide which controls
    // to add and where to place them.
    this.newsAccount = newsAccount;
    try {
      jbInit();
    }
    catch(Exception e) {
      e.printStackTrace();
    }
  }

  public void jbInit() throws Exception {
    xYLayout1.setWidth(365);
    xYLayout1.setHeight(298);

    groupBox1.setLayout(xYLayout2);

    labelControl1.setText("Server name:");
    labelControl2.setText("Port:");
    // These bounds do not decide where port and userID finally appear. Once the fields are added
    // to groupBox1 with XYConstraints, the box's XYLayout places them.
    port.setBounds(new Rectangle(104, 49, 236, 23));
    labelControl3.setText("User ID:");
    userID.setBounds(new Rectangle(133, 78, 218, 23));
    labelControl4.setText("Password:");
    // Each typed character is shown as an asterisk, while getText still returns the real text.
    password.setEchoChar('*');
    leaveAllOnServer.setLabel("Leave all messages on server");
    reset.setLabel("Reset");
    useUidl.setLabel("Use UIDL");
    checkMail.setLabel("Check mail every");
    label1.setText("minute(s)");
    skipBigger.setLabel("Skip messages bigger than");
    label2.setText("K bytes");
    checkAtStartup.setLabel("Check account at program startup");

    labelControl5.setText("Server type:");
    pop3.setLabel("POP3");
    pop3.setCheckboxGroup(checkboxGroup1);
    imap4.setLabel("IMAP4");
    imap4.setCheckboxGroup(checkboxGroup1);

    setLayout(xYLayout1);
    // The mail box starts at y 28 to leave room for the server-type row at y 6, and it is 149 high
    // to hold four rows at 5, 34, 63 and 92. The news box starts at y 8 and is 91 high for two
    // rows.
    if (!newsAccount) {
      add(groupBox1, new XYConstraints(2, 28, 358, 149));
    }
    else {
      add(groupBox1, new XYConstraints(2, 8, 358, 91));
    }
    groupBox1.add(labelControl1, new XYConstraints(5, 5, 82, -1));
    groupBox1.add(serverName, new XYConstraints(93, 5, 232, -1));
    groupBox1.add(labelControl2, new XYConstraints(5, 34, 49, -1));
    groupBox1.add(port, new XYConstraints(93, 34, 232, -1));

    // In the mail layout the controls below the box start at y 184, just under its bottom edge at
    // 177 (28 + 149), and each following row is 26 pixels lower.
    if (!newsAccount) {
      groupBox1.add(labelControl3, new XYConstraints(5, 63, 62, -1));
      groupBox1.add(userID, new XYConstraints(93, 63, 232, -1));
      groupBox1.add(labelControl4, new XYConstraints(5, 92, 72, -1));
      groupBox1.add(password, new XYConstraints(93, 92, 232, -1));
      add(leaveAllOnServer, new XYConstraints(21, 184, -1, -1));
      add(reset, new XYConstraints(240, 184, 50, 24));
      add(useUidl, new XYConstraints(21, 210, 138, -1));
      add(labelControl5, new XYConstraints(22, 6, 81, -1));
      add(pop3, new XYConstraints(108, 6, -1, -1));
      add(imap4, new XYConstraints(175, 6, -1, -1));
      // setState runs before the listeners are registered, so it never reaches itemStateChanged,
      // and this line does not fill the port field.
      pop3.setState(true);
      pop3.addItemListener(this);
      imap4.addItemListener(this);
      add(checkMail, new XYConstraints(21, 236, 125, -1));
      add(minutes, new XYConstraints(153, 236, 50, -1));
      add(label1, new XYConstraints(216, 236, 94, -1));
      add(skipBigger, new XYConstraints(21, 262, 184, -1));
      add(skipSize, new XYConstraints(210, 262, 50, -1));
      add(label2, new XYConstraints(272, 262, 72, -1));
      add(checkAtStartup, new XYConstraints(21, 288, 210, -1));
    }
    else {
      // In the news layout the same rows start at y 110, 11 pixels under the box's bottom edge at
      // 99 (8 + 91), and keep the 26-pixel step.
      add(checkMail, new XYConstraints(21, 110, 125, -1));
      add(minutes, new XYConstraints(153, 110, 50, -1));
      add(label1, new XYConstraints(216, 110, 94, -1));
      add(skipBigger, new XYConstraints(21, 136, 184, -1));
      add(skipSize, new XYConstraints(210, 136, 50, -1));
      add(label2, new XYConstraints(272, 136, 72, -1));
      add(checkAtStartup, new XYConstraints(21, 162, 210, -1));
    }
  }

  /**
   * A port is written only when a checkbox becomes selected, so the event for the deselected half
   * of the group does nothing. For example, choosing IMAP4 sets "143" and switching back to POP3
   * sets "110", overwriting any port the user typed.
   */
  public void itemStateChanged(ItemEvent e) {
    if (e.getSource() == imap4) {
      if (imap4.getState()) {
        port.setText("143");
      }
    }
    else if (e.getSource() == pop3) {
      if (pop3.getState()) {
        port.setText("110");
      }
    }
  }
}
