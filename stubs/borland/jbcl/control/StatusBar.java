/* Stand-in for the borland.jbcl library (no registry serves it), written from this project's callers. */
package borland.jbcl.control;

import java.awt.Label;

/** A single status line. */
public class StatusBar extends Label {
  public StatusBar() {
  }
}
