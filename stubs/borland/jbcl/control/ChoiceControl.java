/* Stand-in for the borland.jbcl library (no registry serves it), written from this project's callers. */
package borland.jbcl.control;

import java.awt.Choice;

/** A drop-down choice; indexes follow the add order. */
public class ChoiceControl extends Choice {
  public ChoiceControl() {
  }
}
