/* Stand-in for the jclass.bwt library (no registry serves it), written from this project's callers. */
package jclass.bwt;

import java.awt.Canvas;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Panel;
import java.awt.Scrollbar;
import java.awt.event.AdjustmentListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Shared by JCOutliner and JCList: a drawing view with scrollbars shown as needed. The vertical bar
 * counts rows, the horizontal one pixels. Subclasses give the rows, draw them and select them.
 */
abstract class RowPanel extends Panel {
  static final int BAR = 16;
  final View view;
  final Scrollbar vbar = new Scrollbar(Scrollbar.VERTICAL);
  final Scrollbar hbar = new Scrollbar(Scrollbar.HORIZONTAL);
  boolean batched;

  /** The drawing component; it paints through its panel. */
  static class View extends Canvas {
    RowPanel owner;

    public void paint(Graphics g) {
      owner.paintView(g);
    }

    public void update(Graphics g) {
      paint(g);
    }
  }

  RowPanel(View view) {
    super(null);
    this.view = view;
    view.owner = this;
    add(view);
    add(vbar);
    add(hbar);
    AdjustmentListener scrolled = e -> view.repaint();
    vbar.addAdjustmentListener(scrolled);
    hbar.addAdjustmentListener(scrolled);
    hbar.setUnitIncrement(10);
    view.addMouseListener(new MouseAdapter() {
      public void mousePressed(MouseEvent e) {
        view.requestFocus();
        Object[] rows = rows();
        int i = vbar.getValue() + e.getY() / rowHeight();
        if (i < rows.length)
          pressed(rows, i, e.getX() + hbar.getValue(), e.getClickCount());
      }
    });
    view.addMouseWheelListener(e -> {
      vbar.setValue(vbar.getValue() + 3 * e.getWheelRotation());
      view.repaint();
    });
    view.addKeyListener(new KeyAdapter() {
      public void keyPressed(KeyEvent e) {
        if (e.getKeyCode() == KeyEvent.VK_UP)
          move(-1);
        else if (e.getKeyCode() == KeyEvent.VK_DOWN)
          move(1);
      }
    });
  }

  /** The rows shown now, top to bottom. */
  abstract Object[] rows();

  /** Width in pixels that the row needs. */
  abstract int rowWidth(Object row, FontMetrics fm);

  /** Draws row i with its content starting at x (already shifted by the horizontal scroll). */
  abstract void paintRow(Graphics g, Object[] rows, int i, int x, int y, int h, FontMetrics fm);

  /** A mouse press on row i, at content x. */
  abstract void pressed(Object[] rows, int i, int x, int clicks);

  /** Index of the selected row, -1 if none. */
  abstract int selectedRow(Object[] rows);

  abstract void selectRow(Object[] rows, int i);

  int rowHeight() {
    return Math.max(view.getFontMetrics(getFont()).getHeight(), 16) + 2;
  }

  /** Lays out again and repaints, unless batched. */
  void relayout() {
    if (batched)
      return;
    if (isDisplayable())
      doLayout();
    view.repaint();
  }

  public void doLayout() {
    FontMetrics fm = view.getFontMetrics(getFont());
    Object[] rows = rows();
    int rh = rowHeight(), w = getWidth(), h = getHeight(), cw = 0;
    for (Object row : rows)
      cw = Math.max(cw, rowWidth(row, fm));
    boolean vs = rows.length * rh > h;
    boolean hs = cw > w - (vs ? BAR : 0);
    if (hs && !vs)
      vs = rows.length * rh > h - BAR;
    int vw = w - (vs ? BAR : 0), vh = h - (hs ? BAR : 0);
    view.setBounds(0, 0, vw, vh);
    vbar.setBounds(vw, 0, BAR, vh);
    hbar.setBounds(0, vh, vw, BAR);
    vbar.setVisible(vs);
    hbar.setVisible(hs);
    int page = Math.max(1, vh / rh);
    vbar.setValues(vbar.getValue(), page, 0, Math.max(rows.length, page));
    vbar.setBlockIncrement(page);
    hbar.setValues(hbar.getValue(), vw, 0, Math.max(cw, vw));
    hbar.setBlockIncrement(Math.max(1, vw / 2));
  }

  void paintView(Graphics g) {
    int w = view.getWidth(), h = view.getHeight();
    if (w <= 0 || h <= 0)
      return;
    Image buffer = view.createImage(w, h);
    Graphics b = buffer.getGraphics();
    b.setColor(getBackground());
    b.fillRect(0, 0, w, h);
    b.setFont(getFont());
    FontMetrics fm = b.getFontMetrics();
    Object[] rows = rows();
    int rh = rowHeight();
    for (int i = vbar.getValue(), y = 0; i < rows.length && y < h; i ++, y += rh)
      paintRow(b, rows, i, -hbar.getValue(), y, rh, fm);
    b.dispose();
    g.drawImage(buffer, 0, 0, null);
  }

  /** Up/Down: selects the row above or below and scrolls it into view. */
  void move(int step) {
    Object[] rows = rows();
    int i = selectedRow(rows) + step;
    if (i < 0 || i >= rows.length)
      return;
    selectRow(rows, i);
    int first = vbar.getValue(), page = vbar.getVisibleAmount();
    if (i < first)
      vbar.setValue(i);
    else if (i >= first + page)
      vbar.setValue(i - page + 1);
    view.repaint();
  }
}
