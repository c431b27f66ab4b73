/* Stand-in for the jp.kyasu library (no registry serves it), written from this project's callers. */
package jp.kyasu.graphics;

import java.awt.AWTEventMulticaster;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/** The action of a clickable run of text: a click sends an ActionEvent with this command, from this object. */
public class ClickableTextAction {
  private final String command;
  private ActionListener listener;

  public ClickableTextAction(String command) {
    this.command = command;
  }

  public synchronized void addActionListener(ActionListener l) {
    listener = AWTEventMulticaster.add(listener, l);
  }

  /** Called by the viewer when its run is clicked. */
  public void perform() {
    ActionListener l = listener;
    if (l != null)
      l.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, command));
  }
}
