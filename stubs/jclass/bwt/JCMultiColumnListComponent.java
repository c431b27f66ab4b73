/* Stand-in for the jclass.bwt library (no registry serves it), written from this project's callers. */
package jclass.bwt;

import java.awt.Canvas;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.SystemColor;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * The rows of a JCMultiColumnList: draws them, selects with the mouse (ctrl and shift when multiple
 * selections are allowed) and with Up, Down, PgUp and PgDn, and opens a row on double-click or Enter.
 */
public class JCMultiColumnListComponent extends Canvas {
  private final JCMultiColumnList list;
  private Image buffer;

  JCMultiColumnListComponent(JCMultiColumnList list) {
    this.list = list;
    addMouseListener(new MouseAdapter() {
      public void mousePressed(MouseEvent e) {
        requestFocus();
        pressed(e);
      }
    });
    addMouseWheelListener(e -> list.scrollTo(list.top + 3 * e.getWheelRotation()));
    addKeyListener(new KeyAdapter() {
      public void keyPressed(KeyEvent e) {
        switch (e.getKeyCode()) {
          case KeyEvent.VK_UP:
            move(-1);
            break;
          case KeyEvent.VK_DOWN:
            move(1);
            break;
          case KeyEvent.VK_PAGE_UP:
            move(-list.pageRows());
            break;
          case KeyEvent.VK_PAGE_DOWN:
            move(list.pageRows());
            break;
          case KeyEvent.VK_ENTER:
            if (list.getSelectedIndex() != -1)
              list.fireAction();
            break;
        }
      }
    });
  }

  private void pressed(MouseEvent e) {
    boolean open = false;
    boolean multiple = list.isMultiple();
    synchronized (list.lock) {
      int r = list.top + e.getY() / list.rowHeight();
      if (r >= list.rows.size())
        return;
      JCMultiColumnList.Row row = list.rows.get(r);
      if (e.getClickCount() >= 2 && row.selected) {
        open = true;
      } else if (multiple && e.isControlDown()) {
        row.selected = !row.selected;
        list.anchor = r;
      } else if (multiple && e.isShiftDown() && list.anchor >= 0) {
        list.clearSelection();
        for (int i = Math.min(r, list.anchor); i <= Math.max(r, list.anchor); i++)
          list.rows.get(i).selected = true;
      } else {
        list.clearSelection();
        row.selected = true;
        list.anchor = r;
      }
    }
    list.refresh();
    if (open)
      list.fireAction();
    else
      list.fireItem();
  }

  /** Selects only the row delta rows away from the last one selected. */
  private void move(int delta) {
    int to;
    synchronized (list.lock) {
      int n = list.rows.size();
      if (n == 0)
        return;
      int from = list.anchor;
      if (from < 0 || from >= n)
        from = list.getSelectedIndex();
      to = from < 0 ? 0 : Math.max(0, Math.min(n - 1, from + delta));
      list.clearSelection();
      list.rows.get(to).selected = true;
      list.anchor = to;
    }
    list.makeVisible(to);
    list.fireItem();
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
    int rh = list.rowHeight();
    int baseline = (rh - fm.getHeight()) / 2 + fm.getAscent();
    synchronized (list.lock) {
      for (int r = list.top, y = 0; r < list.rows.size() && y < h; r++, y += rh) {
        JCMultiColumnList.Row row = list.rows.get(r);
        if (row.selected) {
          b.setColor(SystemColor.textHighlight);
          b.fillRect(0, y, w, rh);
        }
        int x = -list.xOff;
        for (int c = 0; c < list.widths.length && c < row.cells.size(); x += list.widths[c], c++) {
          Object cell = row.cells.elementAt(c);
          Graphics cg = b.create(x, y, Math.max(0, list.widths[c] - 2), rh);
          cg.setColor(row.selected ? SystemColor.textHighlightText : getForeground());
          if (cell instanceof Image) {
            Image icon = (Image) cell;
            cg.drawImage(icon, 3, Math.max(0, (rh - icon.getHeight(this)) / 2), this);
          } else {
            cg.drawString(String.valueOf(cell), 3, baseline);
          }
          cg.dispose();
        }
      }
    }
    b.dispose();
    g.drawImage(buffer, 0, 0, this);
  }
}
