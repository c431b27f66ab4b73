/* Stand-in for the borland.jbcl library (no registry serves it), written from this project's callers. */
package borland.jbcl.layout;

import java.awt.GridBagConstraints;
import java.awt.Insets;

/** GridBagConstraints filled in one call, in the JDK's own argument order. */
public class GridBagConstraints2 extends GridBagConstraints {
  public GridBagConstraints2(int gridx, int gridy, int gridwidth, int gridheight, double weightx,
      double weighty, int anchor, int fill, Insets insets, int ipadx, int ipady) {
    super(gridx, gridy, gridwidth, gridheight, weightx, weighty, anchor, fill, insets, ipadx, ipady);
  }
}
