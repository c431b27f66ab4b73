/* Stand-in for the borland.jbcl library (no registry serves it), written from this project's callers. */
package borland.jbcl.control;

import java.awt.Button;

/** A push button firing ActionEvents with itself as source. */
public class ButtonControl extends Button {
  public ButtonControl() {
  }

  public ButtonControl(String label) {
    super(label);
  }
}
