/*
 * Holds the Firewall tab: two radio options in checkboxGroup1, so checking one clears the other,
 * plus host and port fields for a SOCKS server. Preferences maps lanConnection to FW_NONE and
 * useSocks to FW_SOCKS, fills the fields from mailerCfg and reads them back on Ok, where the port
 * must parse as an integer. actionPerformed is empty, so the panel handles no events itself.
 */
package emerald;

import borland.jbcl.control.CheckboxControl;
import borland.jbcl.control.GroupBox;
import borland.jbcl.control.LabelControl;
import borland.jbcl.layout.XYConstraints;
import borland.jbcl.layout.XYLayout;

import java.awt.CheckboxGroup;
import java.awt.Frame;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/** The Firewall tab of the Preferences dialog. */
public final class PreferencesFirewall extends Panel implements ActionListener {
  XYLayout xYLayout1 = new XYLayout();
  Frame frame;
  CheckboxControl useSocks = new CheckboxControl();
  LabelControl labelControl2 = new LabelControl();
  TextField socksName = new TextField();
  GroupBox groupBox2 = new GroupBox();
  XYLayout xYLayout3 = new XYLayout();
  CheckboxGroup checkboxGroup1 = new CheckboxGroup();
  CheckboxControl lanConnection = new CheckboxControl();
  LabelControl labelControl3 = new LabelControl();
  TextField socksPort = new TextField();

  public PreferencesFirewall(Frame parent) {
    try {
      jbInit();
    } catch(Exception ex) {
      ex.printStackTrace();
    }
    frame=parent;
  }

  public void jbInit() throws Exception {
    xYLayout1.setWidth(435);
    xYLayout1.setHeight(323);
    useSocks.setCheckboxGroup(checkboxGroup1);
    useSocks.setLabel("Use SOCKS server");
    lanConnection.setCheckboxGroup(checkboxGroup1);
    lanConnection.setLabel("DialUp or LAN connection");
    labelControl3.setText("Port:");
    labelControl2.setText("Host or IP address:");
    groupBox2.setLayout(xYLayout3);
    groupBox2.setLabel("SOCKS Server:");
    setLayout(xYLayout1);
    // lanConnection sits above the group box at y 9, while useSocks and both fields are placed
    // inside groupBox2 using its own coordinates. The host and port fields stay editable whichever
    // option is checked.
    add(groupBox2, new XYConstraints(4, 37, 425, 92));
    groupBox2.add(useSocks, new XYConstraints(4, 6, -1, -1));
    groupBox2.add(labelControl2, new XYConstraints(10, 33, 115, -1));
    groupBox2.add(socksName, new XYConstraints(132, 33, 150, -1));
    groupBox2.add(labelControl3, new XYConstraints(294, 33, 32, -1));
    groupBox2.add(socksPort, new XYConstraints(329, 33, 57, -1));
    add(lanConnection, new XYConstraints(23, 9, -1, -1));
  }

  public void actionPerformed(ActionEvent ae) {
  }
}
