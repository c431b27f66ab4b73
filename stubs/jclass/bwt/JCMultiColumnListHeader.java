/* Stand-in for the jclass.bwt library (no registry serves it), written from this project's callers. */
package jclass.bwt;

import java.awt.Canvas;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

/**
 * The header of a JCMultiColumnList: one label button per column. Clicking a button tells the
 * action listeners, with the column's label as command; dragging the edge between buttons
 * resizes the column to its left.
 */
public class JCMultiColumnListHeader extends Canvas {
  private static final int EDGE = 3;
  private final JCMultiColumnList list;
  private final Vector<JCActionListener> listeners = new Vector<>();
  private int prefWidth = -999, prefHeight = -999;
  private int pressedColumn = -1, dragColumn = -1, dragX, dragWidth;
  private Image buffer;

  JCMultiColumnListHeader(JCMultiColumnList list) {
    this.list = list;
    MouseAdapter mouse = new MouseAdapter() {
      public void mouseMoved(MouseEvent e) {
        setCursor(edgeAt(e.getX()) >= 0 ? Cursor.getPredefinedCursor(Cursor.E_RESIZE_CURSOR) : null);
      }

      public void mousePressed(MouseEvent e) {
        dragColumn = edgeAt(e.getX());
        if (dragColumn >= 0) {
          dragX = e.getX();
          dragWidth = list.getColumnWidth(dragColumn);
        } else {
          pressedColumn = columnAt(e.getX());
          repaint();
        }
      }

      public void mouseDragged(MouseEvent e) {
        if (dragColumn >= 0)
          list.setColumnWidth(dragColumn, Math.max(EDGE * 2, dragWidth + e.getX() - dragX));
      }

      public void mouseReleased(MouseEvent e) {
        int column = pressedColumn;
        pressedColumn = -1;
        dragColumn = -1;
        repaint();
        if (column >= 0 && column == columnAt(e.getX()) && e.getY() >= 0 && e.getY() < getHeight()) {
          String label;
          synchronized (list.lock) {
            label = list.labels[column];
          }
          JCActionEvent event = new JCActionEvent(JCMultiColumnListHeader.this, label);
          for (Object l : listeners.toArray())
            ((JCActionListener) l).actionPerformed(event);
        }
      }
    };
    addMouseListener(mouse);
    addMouseMotionListener(mouse);
  }

  /** Tells l of button clicks, with the column label as command. */
  public void addActionListener(JCActionListener l) {
    listeners.addElement(l);
  }

  /** -999 leaves that dimension to the header itself. */
  public void setPreferredSize(int width, int height) {
    prefWidth = width;
    prefHeight = height;
    list.refresh();
  }

  public Dimension getPreferredSize() {
    Font f = getFont();
    int h = f == null ? 20 : getFontMetrics(f).getHeight() + 6;
    return new Dimension(prefWidth == -999 ? list.totalWidth() : prefWidth,
      prefHeight == -999 ? h : prefHeight);
  }

  /** The column whose right edge is within a few pixels of x, or -1. */
  private int edgeAt(int x) {
    synchronized (list.lock) {
      int right = -list.xOff;
      for (int c = 0; c < list.widths.length; c++) {
        right += list.widths[c];
        if (Math.abs(x - right) <= EDGE)
          return c;
      }
      return -1;
    }
  }

  private int columnAt(int x) {
    synchronized (list.lock) {
      int left = -list.xOff;
      for (int c = 0; c < list.widths.length; c++) {
        if (x >= left && x < left + list.widths[c])
          return c;
        left += list.widths[c];
      }
      return -1;
    }
  }

  public void update(Graphics g) {
    paint(g);
  }

  public void paint(Graphics g) {
    int w = getWidth(), h = getHeight();
    if (w <= 0 || h <= 0)
      return;
    if (buffer == null || buffer.getWidth(null) != w || buffer.getHeight(null) != h)
      buffer = createImage(w, h);
    Graphics b = buffer.getGraphics();
    b.setColor(getBackground());
    b.fillRect(0, 0, w, h);
    b.setFont(getFont());
    FontMetrics fm = b.getFontMetrics();
    int baseline = (h - fm.getHeight()) / 2 + fm.getAscent();
    synchronized (list.lock) {
      int x = -list.xOff;
      for (int c = 0; c < list.widths.length; x += list.widths[c], c++) {
        int cw = list.widths[c];
        b.setColor(getBackground());
        b.fill3DRect(x, 0, cw, h, c != pressedColumn);
        Graphics cg = b.create(x + 1, 1, Math.max(0, cw - 3), h - 2);
        cg.setColor(getForeground());
        cg.drawString(list.labels[c], 3, baseline - 1);
        cg.dispose();
      }
    }
    b.dispose();
    g.drawImage(buffer, 0, 0, this);
  }
}
