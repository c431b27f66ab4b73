/* Stand-in for the jclass.bwt library (no registry serves it), written from this project's callers. */
package jclass.bwt;

import java.awt.*;
import java.awt.event.MouseEvent;

/**
 * Two children split by a draggable divider: orientation 0 puts them side by side, 1 stacks them.
 * The first divider position comes from the first child's preferred size.
 */
public class JCSplitterWindow extends Panel {
  private static final int GAP = 5;
  private final boolean vertical;
  private int divider = -1;
  private int dragOffset = -1;

  public JCSplitterWindow(int orientation) {
    vertical = orientation == 1;
    setLayout(null);
    enableEvents(AWTEvent.MOUSE_EVENT_MASK | AWTEvent.MOUSE_MOTION_EVENT_MASK);
  }

  public void removeAll() {
    super.removeAll();
    divider = -1;
  }

  private int along(Dimension d) {
    return vertical ? d.height : d.width;
  }

  public Dimension getPreferredSize() {
    int a = 0, b = 0;
    for (Component c : getComponents()) {
      Dimension p = c.getPreferredSize();
      a += along(p);
      b = Math.max(b, vertical ? p.width : p.height);
    }
    a += GAP;
    return vertical ? new Dimension(b, a) : new Dimension(a, b);
  }

  public Dimension getMinimumSize() {
    return new Dimension(GAP, GAP);
  }

  public void doLayout() {
    Dimension d = getSize();
    int total = along(d);
    int across = vertical ? d.width : d.height;
    if (getComponentCount() == 0)
      return;
    if (divider < 0)
      divider = along(getComponent(0).getPreferredSize());
    divider = Math.max(0, Math.min(divider, total - GAP));
    if (getComponentCount() == 1) {
      getComponent(0).setBounds(0, 0, d.width, d.height);
      return;
    }
    int rest = Math.max(0, total - divider - GAP);
    if (vertical) {
      getComponent(0).setBounds(0, 0, across, divider);
      getComponent(1).setBounds(0, divider + GAP, across, rest);
    } else {
      getComponent(0).setBounds(0, 0, divider, across);
      getComponent(1).setBounds(divider + GAP, 0, rest, across);
    }
  }

  protected void processMouseEvent(MouseEvent e) {
    int pos = vertical ? e.getY() : e.getX();
    switch (e.getID()) {
      case MouseEvent.MOUSE_ENTERED:
        setCursor(Cursor.getPredefinedCursor(vertical ? Cursor.N_RESIZE_CURSOR : Cursor.E_RESIZE_CURSOR));
        break;
      case MouseEvent.MOUSE_EXITED:
        if (dragOffset < 0)
          setCursor(null);
        break;
      case MouseEvent.MOUSE_PRESSED:
        if (pos >= divider && pos < divider + GAP)
          dragOffset = pos - divider;
        break;
      case MouseEvent.MOUSE_RELEASED:
        dragOffset = -1;
        break;
    }
    super.processMouseEvent(e);
  }

  protected void processMouseMotionEvent(MouseEvent e) {
    if (e.getID() == MouseEvent.MOUSE_DRAGGED && dragOffset >= 0) {
      divider = (vertical ? e.getY() : e.getX()) - dragOffset;
      invalidate();
      validate();
    }
    super.processMouseMotionEvent(e);
  }
}
