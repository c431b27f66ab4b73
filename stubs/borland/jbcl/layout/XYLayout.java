/* Stand-in for the borland.jbcl library (no registry serves it), written from this project's callers. */
package borland.jbcl.layout;

import java.awt.*;
import java.util.HashMap;
import java.util.Map;

/**
 * Absolute layout: each child sits at insets + (x, y) of its XYConstraints; a child added without
 * them sits at (0, 0) in its preferred size.
 */
public class XYLayout implements LayoutManager2 {
  private int width, height;
  private static final XYConstraints UNPLACED = new XYConstraints(0, 0, -1, -1);
  private final Map<Component, XYConstraints> constraints = new HashMap<>();

  public XYLayout() {
  }

  public void setWidth(int width) {
    this.width = width;
  }

  public void setHeight(int height) {
    this.height = height;
  }

  public void addLayoutComponent(Component comp, Object cons) {
    if (cons instanceof XYConstraints)
      constraints.put(comp, (XYConstraints) cons);
  }

  public void addLayoutComponent(String name, Component comp) {
  }

  public void removeLayoutComponent(Component comp) {
    constraints.remove(comp);
  }

  /** The set width and height, or where unset, the extent of the children. */
  public Dimension preferredLayoutSize(Container parent) {
    Insets in = parent.getInsets();
    int w = width, h = height;
    for (Component c : parent.getComponents()) {
      XYConstraints xy = constraints.get(c);
      if (xy == null || width > 0 && height > 0)
        continue;
      Dimension pref = c.getPreferredSize();
      if (width <= 0)
        w = Math.max(w, Math.max(xy.x, 0) + (xy.width < 0 ? pref.width : xy.width));
      if (height <= 0)
        h = Math.max(h, xy.y + (xy.height < 0 ? pref.height : xy.height));
    }
    return new Dimension(w + in.left + in.right, h + in.top + in.bottom);
  }

  public Dimension minimumLayoutSize(Container parent) {
    return preferredLayoutSize(parent);
  }

  public Dimension maximumLayoutSize(Container parent) {
    return new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE);
  }

  public float getLayoutAlignmentX(Container parent) {
    return 0.5f;
  }

  public float getLayoutAlignmentY(Container parent) {
    return 0.5f;
  }

  public void invalidateLayout(Container parent) {
  }

  public void layoutContainer(Container parent) {
    synchronized (parent.getTreeLock()) {
      Insets in = parent.getInsets();
      for (Component c : parent.getComponents()) {
        XYConstraints xy = constraints.getOrDefault(c, UNPLACED);
        Dimension pref = (xy.width < 0 || xy.height < 0) ? c.getPreferredSize() : null;
        int w = xy.width < 0 ? pref.width : xy.width;
        int h = xy.height < 0 ? pref.height : xy.height;
        c.setBounds(in.left + Math.max(xy.x, 0), in.top + xy.y, w, h);
      }
    }
  }
}
