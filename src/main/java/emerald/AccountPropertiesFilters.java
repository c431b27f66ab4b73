/*
 * Lays out a list with New, Edit, Delete, Up and Down buttons at fixed positions. For a New or
 * Edit action event it opens an EditFilter dialog modally over the stored frame. The frame is
 * assigned after jbInit returns and before any event can be handled.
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

public final class AccountPropertiesFilters extends Panel implements ActionListener {
  private XYLayout xYLayout1 = new XYLayout();
  List list = new List();
  Button newFilter = new Button();
  Button edit = new Button();
  Button delete = new Button();
  Button up = new Button();
  Button down = new Button();

  private Frame frame;

  public AccountPropertiesFilters(Frame f) {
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

    newFilter.setLabel("New");
    edit.setLabel("Edit");
    delete.setLabel("Delete");
    up.setLabel("Up");
    down.setLabel("Down");

    setLayout(xYLayout1);
    // The list is only 272 high so that the Up and Down buttons fit below it at y 288, inside the
    // 319-high layout.
    add(list, new XYConstraints(9, 8, 278, 272));
    add(newFilter, new XYConstraints(296, 8, 60, 22));
    add(edit, new XYConstraints(296, 37, 60, 22));
    add(delete, new XYConstraints(296, 66, 60, 24));
    add(up, new XYConstraints(81, 288, 60, 24));
    add(down, new XYConstraints(152, 288, 60, 24));
  }

  public void actionPerformed(ActionEvent e) {
    if (e.getSource() == newFilter) {
      // A new dialog is built on every click, so no dialog state carries over between uses.
      // doModal returns a boolean that this test reads.
      if (new EditFilter(frame).doModal()) {

      }
    }
    else if (e.getSource() == edit) {
      if (new EditFilter(frame).doModal()) {

      }
    }
  }
}
