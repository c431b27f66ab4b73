/* Stand-in for the jclass.bwt library (no registry serves it), written from this project's callers. */
package jclass.bwt;

import java.awt.*;

/** A bar filled to the value within [minimum, maximum], with a text label centred on it. */
public class JCProgressMeter extends Canvas {
  private int minimum = 0, maximum = 100, value;
  private String label = "";
  private int labelPosition;
  private Color barColor = Color.blue;

  public JCProgressMeter() {
  }

  public void setMinimum(int minimum) {
    this.minimum = minimum;
    repaint();
  }

  public void setMaximum(int maximum) {
    this.maximum = maximum;
    repaint();
  }

  public void setValue(int value) {
    this.value = value;
    repaint();
  }

  public void setLabel(String label) {
    this.label = label;
    repaint();
  }

  public void setLabelPosition(int labelPosition) {
    this.labelPosition = labelPosition;
    repaint();
  }

  public void setBarColor(Color barColor) {
    this.barColor = barColor;
    repaint();
  }

  public void update(Graphics g) {
    paint(g);
  }

  public void paint(Graphics g) {
    Dimension d = getSize();
    Color bg = getBackground() != null ? getBackground() : SystemColor.control;
    g.setColor(bg);
    g.fillRect(0, 0, d.width, d.height);
    g.setColor(bg.darker());
    g.drawLine(0, 0, d.width - 1, 0);
    g.drawLine(0, 0, 0, d.height - 1);
    g.setColor(bg.brighter());
    g.drawLine(d.width - 1, 0, d.width - 1, d.height - 1);
    g.drawLine(0, d.height - 1, d.width - 1, d.height - 1);
    int range = maximum - minimum;
    int v = Math.max(minimum, Math.min(maximum, value)) - minimum;
    int w = range > 0 ? (int) ((long) (d.width - 4) * v / range) : 0;
    g.setColor(barColor);
    g.fillRect(2, 2, w, d.height - 4);
    if (label != null && label.length() > 0) {
      FontMetrics fm = g.getFontMetrics();
      g.setColor(getForeground() != null ? getForeground() : Color.black);
      g.drawString(label, (d.width - fm.stringWidth(label)) / 2,
          (d.height - fm.getHeight()) / 2 + fm.getAscent());
    }
  }
}
