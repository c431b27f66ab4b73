/*
 * Places a list beside New, Edit and Delete buttons at fixed positions inside a 365 by 319 panel,
 * and keeps the frame passed to the constructor.
 */
package emerald;

import borland.jbcl.layout.XYConstraints;
import borland.jbcl.layout.XYLayout;

import java.awt.Button;
import java.awt.Frame;
import java.awt.List;
import java.awt.Panel;

public final class AccountPropertiesMultipop extends Panel {
  XYLayout xYLayout1 = new XYLayout();
  List list = new List();
  Button newAccount = new Button();
  Button edit = new Button();
  Button delete = new Button();

  String
    signatureFile = new String(),
    signatureDescription = new String();

  private Frame frame;

  public AccountPropertiesMultipop(Frame f) {
    try {
      // Errors from jbInit are printed and swallowed, so construction still finishes and the frame
      // is stored.
      jbInit();
    }
    catch(Exception e) {
      e.printStackTrace();
    }
    frame = f;
  }

  public void jbInit() throws Exception {
    xYLayout1.setWidth(365);
    xYLayout1.setHeight(319);

    newAccount.setLabel("New");
    edit.setLabel("Edit");
    delete.setLabel("Delete");

    setLayout(xYLayout1);
    // The list's right edge at 287 (9 + 278) leaves a 9-pixel gap before the button column at x
    // 296.
    add(list, new XYConstraints(9, 8, 278, 301));
    add(newAccount, new XYConstraints(296, 8, 60, 22));
    add(edit, new XYConstraints(296, 37, 60, 22));
    add(delete, new XYConstraints(296, 66, 60, 24));
  }
}
