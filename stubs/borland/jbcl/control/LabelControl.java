/* Stand-in for the borland.jbcl library (no registry serves it), written from this project's callers. */
package borland.jbcl.control;

import java.awt.Label;

/** A text label; getText returns exactly what was set. */
public class LabelControl extends Label {
  public LabelControl() {
  }
}
