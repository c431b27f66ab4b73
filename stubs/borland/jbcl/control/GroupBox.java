/* Stand-in for the borland.jbcl library (no registry serves it), written from this project's callers. */
package borland.jbcl.control;

import java.awt.*;

/** A Panel framed by an etched line with a title in its top edge; insets cover frame and title. */
public class GroupBox extends Panel {
  private String label = "";

  public GroupBox() {
  }

  public void setLabel(String label) {
    this.label = label;
    repaint();
  }

  private int titleHeight() {
    Font f = getFont();
    return f != null ? getFontMetrics(f).getHeight() : 16;
  }

  public Insets getInsets() {
    return new Insets(titleHeight() + 4, 10, 8, 10);
  }

  public void paint(Graphics g) {
    Dimension d = getSize();
    FontMetrics fm = g.getFontMetrics();
    int top = fm.getHeight() / 2;
    Color bg = getBackground() != null ? getBackground() : SystemColor.control;
    g.setColor(bg.darker());
    g.drawRect(0, top, d.width - 2, d.height - top - 2);
    g.setColor(bg.brighter());
    g.drawRect(1, top + 1, d.width - 2, d.height - top - 2);
    if (label != null && label.length() > 0) {
      int w = fm.stringWidth(label);
      g.setColor(bg);
      g.fillRect(6, 0, w + 6, fm.getHeight());
      g.setColor(getForeground() != null ? getForeground() : Color.black);
      g.drawString(label, 9, fm.getAscent());
    }
    super.paint(g);
  }
}
