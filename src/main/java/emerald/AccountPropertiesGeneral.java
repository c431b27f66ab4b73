/*
 * Builds the general account form: a description field sits above two group boxes, one for the
 * From address and real name and one for the Reply-To address and real name. Each group box has
 * its own XYLayout, so the constraints of its children are relative to the box, not to the panel.
 * The text controls are package-visible fields, so other classes in the package can read and fill
 * them.
 */
package emerald;

import borland.jbcl.control.GroupBox;
import borland.jbcl.control.LabelControl;
import borland.jbcl.control.TextFieldControl;
import borland.jbcl.layout.XYConstraints;
import borland.jbcl.layout.XYLayout;

import java.awt.CheckboxGroup;
import java.awt.Panel;

public final class AccountPropertiesGeneral extends Panel {
  XYLayout xYLayout1 = new XYLayout();
  GroupBox groupBox1 = new GroupBox();
  GroupBox groupBox2 = new GroupBox();

  XYLayout
    xYLayout2 = new XYLayout(),
    xYLayout3 = new XYLayout();

  LabelControl labelControl1 = new LabelControl();
  TextFieldControl fromEmail = new TextFieldControl();
  TextFieldControl replyToEmail = new TextFieldControl();
  LabelControl labelControl2 = new LabelControl();
  LabelControl labelControl4 = new LabelControl();
  TextFieldControl fromRealName = new TextFieldControl();
  TextFieldControl replyToRealName = new TextFieldControl();
  LabelControl labelControl3 = new LabelControl();
  LabelControl labelControl5 = new LabelControl();
  TextFieldControl description = new TextFieldControl();
  CheckboxGroup checkboxGroup1 = new CheckboxGroup();

  public AccountPropertiesGeneral() {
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
    groupBox1.setLabel("From information:");
    groupBox2.setLayout(xYLayout3);
    groupBox2.setLabel("Reply-To information:");

    labelControl1.setText("E-mail address:");
    labelControl2.setText("Real name:");
    labelControl3.setText("Description:");
    labelControl4.setText("E-mail address:");
    labelControl5.setText("Real name:");

    // Both boxes use the same x offsets, 5 for labels and 107 for fields, and the same row
    // offsets, 5 and 34, so their rows line up. The second row sits 29 pixels below the first, and
    // a height of -1 leaves that dimension to the control.
    groupBox1.add(labelControl1, new XYConstraints(5, 5, 99, -1));
    groupBox1.add(fromEmail, new XYConstraints(107, 5, 218, -1));
    groupBox1.add(labelControl2, new XYConstraints(5, 34, 87, -1));
    groupBox1.add(fromRealName, new XYConstraints(107, 34, 218, -1));

    groupBox2.add(labelControl4, new XYConstraints(5, 5, 99, -1));
    groupBox2.add(replyToEmail, new XYConstraints(107, 5, 218, -1));
    groupBox2.add(labelControl5, new XYConstraints(5, 34, 87, -1));
    groupBox2.add(replyToRealName, new XYConstraints(107, 34, 218, -1));

    setLayout(xYLayout1);
    add(labelControl3, new XYConstraints(21, 10, 75, -1));
    add(description, new XYConstraints(124, 10, 218, -1));
    // Box 1 spans y 39 to 130 (39 + 91), and box 2 starts at 130, so the two stack with no gap. If
    // one height changes, the other box's y must move to match.
    add(groupBox1, new XYConstraints(2, 39, 358, 91));
    add(groupBox2, new XYConstraints(2, 130, 358, 91));
  }
}
