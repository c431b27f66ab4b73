/* Stand-in for the borland.jbcl library (no registry serves it), written from this project's callers. */
package borland.jbcl.control;

import java.awt.Frame;
import java.awt.event.WindowEvent;

/** A Frame that, unless told to exit on close, leaves closing to its subclasses and listeners. */
public class DecoratedFrame extends Frame {
  private boolean exitOnClose;

  public DecoratedFrame() {
  }

  public void setExitOnClose(boolean exitOnClose) {
    this.exitOnClose = exitOnClose;
  }

  protected void processWindowEvent(WindowEvent e) {
    super.processWindowEvent(e);
    if (e.getID() == WindowEvent.WINDOW_CLOSING && exitOnClose)
      System.exit(0);
  }
}
