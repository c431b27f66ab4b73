/* Stand-in for the borland.jbcl library (no registry serves it), written from this project's callers. */
package borland.jbcl.control;

import java.awt.*;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

/**
 * Pages with clickable tabs, one page shown at a time. add(page, caption) appends a page whose tab
 * shows the caption; tab indexes follow the add order.
 */
public class TabsetPanel extends Panel {
  private final List<String> captions = new ArrayList<>();
  private int selected = -1;
  private Insets itemMargins = new Insets(2, 8, 2, 8);
  private boolean tabsOnTop = true;
  private boolean readOnly;

  public TabsetPanel() {
    setLayout(null);
    enableEvents(AWTEvent.MOUSE_EVENT_MASK);
  }

  protected void addImpl(Component comp, Object constraints, int index) {
    captions.add(index < 0 ? captions.size() : index, constraints == null ? "" : constraints.toString());
    super.addImpl(comp, null, index);
    if (selected < 0)
      selected = 0;
    comp.setVisible(getComponent(selected) == comp);
  }

  public void setSelectedIndex(int index) {
    selected = index;
    for (int i = 0; i < getComponentCount(); i++)
      getComponent(i).setVisible(i == index);
    validate();
    repaint();
  }

  public int getSelectedIndex() {
    return selected;
  }

  public void setItemMargins(Insets itemMargins) {
    this.itemMargins = (Insets) itemMargins.clone();
    invalidate();
  }

  public void setReadOnly(boolean readOnly) {
    this.readOnly = readOnly;
  }

  public void setTabsOnTop(boolean tabsOnTop) {
    this.tabsOnTop = tabsOnTop;
    invalidate();
    repaint();
  }

  private FontMetrics metrics() {
    return getFontMetrics(getFont() != null ? getFont() : new Font("Dialog", Font.PLAIN, 12));
  }

  private int tabHeight() {
    return metrics().getHeight() + itemMargins.top + itemMargins.bottom + 2;
  }

  /** A tab is its caption plus the item margins, which shrink where all tabs would not fit. */
  private int tabWidth(int i) {
    int text = 0;
    for (String caption : captions)
      text += metrics().stringWidth(caption);
    int margins = itemMargins.left + itemMargins.right;
    if (getWidth() > 0 && text + margins * captions.size() > getWidth() - 4)
      margins = Math.max(4, (getWidth() - 4 - text) / captions.size());
    return metrics().stringWidth(captions.get(i)) + margins;
  }

  public Insets getInsets() {
    int t = tabHeight();
    return tabsOnTop ? new Insets(t + 2, 2, 2, 2) : new Insets(2, 2, t + 2, 2);
  }

  public void doLayout() {
    Insets in = getInsets();
    Dimension d = getSize();
    for (Component c : getComponents())
      c.setBounds(in.left, in.top, d.width - in.left - in.right, d.height - in.top - in.bottom);
  }

  public void paint(Graphics g) {
    Dimension d = getSize();
    FontMetrics fm = metrics();
    g.setFont(fm.getFont());
    Color bg = getBackground() != null ? getBackground() : SystemColor.control;
    Color light = bg.brighter(), dark = bg.darker();
    int th = tabHeight();
    int top = tabsOnTop ? th : 0;
    int bottom = tabsOnTop ? d.height - 1 : d.height - th - 1;
    g.setColor(light);
    g.drawLine(0, top, 0, bottom);
    g.drawLine(0, top, d.width - 1, top);
    g.setColor(dark);
    g.drawLine(d.width - 1, top, d.width - 1, bottom);
    g.drawLine(0, bottom, d.width - 1, bottom);
    int x = 2;
    for (int i = 0; i < captions.size(); i++) {
      int w = tabWidth(i);
      boolean sel = i == selected;
      int x0 = sel ? x - 2 : x, x1 = sel ? x + w + 1 : x + w - 1;
      if (tabsOnTop) {
        int y0 = sel ? 0 : 2;
        g.setColor(bg);
        g.fillRect(x0, y0, x1 - x0, th - y0 + (sel ? 1 : 0));
        g.setColor(light);
        g.drawLine(x0, th, x0, y0);
        g.drawLine(x0, y0, x1, y0);
        g.setColor(dark);
        g.drawLine(x1, y0, x1, th);
      } else {
        int y1 = d.height - 1 - (sel ? 0 : 2);
        int yb = d.height - th - 1;
        g.setColor(bg);
        g.fillRect(x0 + 1, sel ? yb : yb + 1, x1 - x0 - 1, y1 - yb);
        g.setColor(light);
        g.drawLine(x0, yb, x0, y1);
        g.setColor(dark);
        g.drawLine(x0, y1, x1, y1);
        g.drawLine(x1, y1, x1, yb);
      }
      g.setColor(getForeground() != null ? getForeground() : Color.black);
      int ty = (tabsOnTop ? (sel ? 0 : 2) : d.height - th - 1) + 1 + itemMargins.top + fm.getAscent();
      g.drawString(captions.get(i), x + (w - fm.stringWidth(captions.get(i))) / 2, ty);
      x += w;
    }
    super.paint(g);
  }

  protected void processMouseEvent(MouseEvent e) {
    if (e.getID() == MouseEvent.MOUSE_PRESSED) {
      int th = tabHeight();
      int y = e.getY();
      boolean inStrip = tabsOnTop ? y < th : y >= getSize().height - th;
      if (inStrip) {
        int x = 2;
        for (int i = 0; i < captions.size(); i++) {
          int w = tabWidth(i);
          if (e.getX() >= x && e.getX() < x + w) {
            if (i != selected)
              setSelectedIndex(i);
            break;
          }
          x += w;
        }
      }
    }
    super.processMouseEvent(e);
  }
}
