/*
 * Builds the outgoing-server panel: an SMTP group box with server name and port fields, then
 * option checkboxes below it. The newsAccount flag, set before jbInit runs, decides which
 * checkboxes appear: singleSend appears for every account, while saveCopy and verifyPop3 appear
 * only when the flag is false.
 */
package emerald;

import borland.jbcl.control.CheckboxControl;
import borland.jbcl.control.GroupBox;
import borland.jbcl.control.LabelControl;
import borland.jbcl.layout.XYConstraints;
import borland.jbcl.layout.XYLayout;

import java.awt.Panel;
import java.awt.Rectangle;
import java.awt.TextField;

public final class AccountPropertiesSend extends Panel {
  XYLayout xYLayout1 = new XYLayout();
  GroupBox groupBox1 = new GroupBox();

  XYLayout
    xYLayout2 = new XYLayout();

  LabelControl labelControl1 = new LabelControl();
  TextField serverName = new TextField();
  LabelControl labelControl2 = new LabelControl();
  TextField port = new TextField();
  CheckboxControl saveCopy = new CheckboxControl();
  CheckboxControl verifyPop3 = new CheckboxControl();
  CheckboxControl singleSend = new CheckboxControl();

  private boolean newsAccount = false;

  public AccountPropertiesSend(boolean newsAccount) {
    this.newsAccount = newsAccount;
    try {
      jbInit();
    }
    catch(Exception e) {
      e.printStackTrace();
    }
  }

  public void jbInit() throws Exception {
    setLayout(xYLayout1);
    xYLayout1.setWidth(365);
    xYLayout1.setHeight(298);

    groupBox1.setLayout(xYLayout2);
    groupBox1.setLabel("SMTP:");
    labelControl1.setText("Server name:");
    labelControl2.setText("Port:");
    // Once port is added to groupBox1 with constraints at x 93, y 34, the box's XYLayout places it
    // by those constraints rather than by these bounds.
    port.setBounds(new Rectangle(104, 49, 236, 23));

    groupBox1.add(labelControl1, new XYConstraints(5, 5, 82, -1));
    groupBox1.add(serverName, new XYConstraints(93, 5, 232, -1));
    groupBox1.add(labelControl2, new XYConstraints(5, 34, 49, -1));
    groupBox1.add(port, new XYConstraints(93, 34, 232, -1));

    // The box ends at y 99 (7 + 92), so the first checkbox goes at 102 and each following one 24
    // pixels lower.
    add(groupBox1, new XYConstraints(2, 7, 358, 92));

    saveCopy.setLabel("Save copy of outgoing mail");
    verifyPop3.setLabel("Verify POP3 account before sending");
    singleSend.setLabel("Send CC/BCC messages one at a time");

    add(singleSend, new XYConstraints(22, 102, -1, -1));

    // For a news account these two checkboxes still get labels but are not added to the panel.
    if (!newsAccount) {
      add(saveCopy, new XYConstraints(22, 126, -1, -1));
      add(verifyPop3, new XYConstraints(22, 150, -1, -1));
    }
  }
}
