/* Stand-in for the borland.jbcl library (no registry serves it), written from this project's callers. */
package borland.jbcl.control;

import java.awt.*;

/** A Panel with a lowered bevel border inside its margins. */
public class BevelPanel extends Panel {
  private static final int BORDER = 2;
  private Insets margins = new Insets(0, 0, 0, 0);
  private int bevelInner = 1;

  public BevelPanel() {
  }

  public void setBevelInner(int bevelInner) {
    this.bevelInner = bevelInner;
    repaint();
  }

  public void setMargins(Insets margins) {
    this.margins = (Insets) margins.clone();
    invalidate();
  }

  public Insets getInsets() {
    return new Insets(margins.top + BORDER, margins.left + BORDER, margins.bottom + BORDER,
        margins.right + BORDER);
  }

  public void paint(Graphics g) {
    Dimension d = getSize();
    Color bg = getBackground() != null ? getBackground() : SystemColor.control;
    g.setColor(bg.darker());
    g.drawLine(0, 0, d.width - 1, 0);
    g.drawLine(0, 0, 0, d.height - 1);
    g.setColor(bg.brighter());
    g.drawLine(0, d.height - 1, d.width - 1, d.height - 1);
    g.drawLine(d.width - 1, 0, d.width - 1, d.height - 1);
    if (bevelInner != 0) {
      g.setColor(bg.darker().darker());
      g.drawLine(1, 1, d.width - 2, 1);
      g.drawLine(1, 1, 1, d.height - 2);
    }
    super.paint(g);
  }
}
