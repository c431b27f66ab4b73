/* Stand-in for the borland.jbcl library (no registry serves it), written from this project's callers. */
package borland.jbcl.control;

import java.awt.Checkbox;

/** A check box or, in a CheckboxGroup, a radio button; checked = state. */
public class CheckboxControl extends Checkbox {
  public CheckboxControl() {
  }

  public boolean isChecked() {
    return getState();
  }

  public void setChecked(boolean checked) {
    setState(checked);
  }
}
