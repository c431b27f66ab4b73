/*
 * Builds a fixed-position panel that holds a list beside New, Edit and Delete buttons. It routes
 * action events by comparing the event source with each button, and it keeps the frame passed to
 * the constructor.
 */
package emerald;

import borland.jbcl.layout.XYConstraints;
import borland.jbcl.layout.XYLayout;

import java.awt.Button;
import java.awt.Frame;
import java.awt.List;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

public final class AccountPropertiesAlias extends Panel implements ActionListener {
  XYLayout xYLayout1 = new XYLayout();
  List list = new List();
  Button newAlias = new Button();
  Button edit = new Button();
  Button delete = new Button();

  String
    signatureFile = new String(),
    signatureDescription = new String();

  private Frame frame;

  private Vector items = new Vector();
  private String location = new String();

  /**
   * Any error from jbInit is printed, not thrown, so the panel is still built and the frame is
   * stored even if setup stops partway through.
   */
  public AccountPropertiesAlias(Frame f) {
    try {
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

    newAlias.setLabel("New");
    edit.setLabel("Edit");
    delete.setLabel("Delete");

    setLayout(xYLayout1);
    add(list, new XYConstraints(9, 8, 278, 301));
    add(newAlias, new XYConstraints(296, 8, 60, 22));
    add(edit, new XYConstraints(296, 37, 60, 22));
    add(delete, new XYConstraints(296, 66, 60, 24));
  }

  /**
   * The source is compared by identity with the three button fields, so only events raised by
   * those exact instances match a branch.
   */
  public void actionPerformed(ActionEvent e) {
    if (e.getSource() == newAlias) {
    }
    else if (e.getSource() == edit) {
    }
    else if (e.getSource() == delete) {
    }
  }
}
