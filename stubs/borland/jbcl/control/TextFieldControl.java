/* Stand-in for the borland.jbcl library (no registry serves it), written from this project's callers. */
package borland.jbcl.control;

import java.awt.TextField;

/** A one-line text field. */
public class TextFieldControl extends TextField {
  public TextFieldControl() {
  }
}
