/* Stand-in for the jclass.bwt library (no registry serves it), written from this project's callers. */
package jclass.bwt;

import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.Panel;
import java.awt.Scrollbar;
import java.awt.event.KeyListener;
import java.util.ArrayList;
import java.util.Vector;

/**
 * A list of rows under a header of column buttons, with scrollbars shown as needed. Each row is a
 * Vector with one cell per column, a String or a java.awt.Image. Mutators may run on any thread:
 * the data is kept under {@code lock} and the screen is brought up to date on the event thread.
 */
public class JCMultiColumnList extends Panel {
  static final int BAR = 16;

  static class Row {
    Vector cells;
    boolean selected;

    Row(Vector cells) {
      this.cells = cells;
    }
  }

  final Object lock = new Object();
  final ArrayList<Row> rows = new ArrayList<>();
  String[] labels = new String[0];
  int[] widths = new int[0];
  /** First row shown and horizontal scroll offset in pixels. */
  int top, xOff;
  /** Row last clicked or selected: the start of shift ranges and of keyboard moves. */
  int anchor = -1;
  private boolean multiple, batched, refreshPending;
  private int spacing;

  private final JCMultiColumnListHeader header = new JCMultiColumnListHeader(this);
  private final JCMultiColumnListComponent list = new JCMultiColumnListComponent(this);
  private final Scrollbar vbar = new Scrollbar(Scrollbar.VERTICAL);
  private final Scrollbar hbar = new Scrollbar(Scrollbar.HORIZONTAL);
  private final Vector<JCItemListener> itemListeners = new Vector<>();
  private final Vector<JCActionListener> actionListeners = new Vector<>();

  public JCMultiColumnList() {
    setLayout(null);
    add(header);
    add(list);
    add(vbar);
    add(hbar);
    vbar.addAdjustmentListener(e -> {
      synchronized (lock) {
        top = e.getValue();
      }
      list.repaint();
    });
    hbar.addAdjustmentListener(e -> {
      synchronized (lock) {
        xOff = e.getValue();
      }
      header.repaint();
      list.repaint();
    });
  }

  public JCMultiColumnListHeader getHeader() {
    return header;
  }

  public JCMultiColumnListComponent getList() {
    return list;
  }

  /** Sets the column labels; the column count may change, widths of columns kept stay. */
  public void setColumnButtons(String[] labels) {
    synchronized (lock) {
      int[] w = new int[labels.length];
      for (int c = 0; c < w.length; c++)
        w[c] = c < widths.length ? widths[c] : 100;
      this.labels = labels.clone();
      widths = w;
    }
    refresh();
  }

  public void setColumnWidth(int column, int width) {
    synchronized (lock) {
      widths[column] = width;
    }
    refresh();
  }

  public int getColumnWidth(int column) {
    synchronized (lock) {
      return widths[column];
    }
  }

  public void addItem(Vector row) {
    synchronized (lock) {
      rows.add(new Row(row));
    }
    refresh();
  }

  /** Puts new cells into row i; its selection stays. */
  public void replaceItem(Vector row, int i) {
    synchronized (lock) {
      rows.get(i).cells = row;
    }
    refresh();
  }

  public void deleteItem(int i) {
    synchronized (lock) {
      rows.remove(i);
      if (anchor == i)
        anchor = -1;
      else if (anchor > i)
        anchor--;
    }
    refresh();
  }

  public void clear() {
    synchronized (lock) {
      rows.clear();
      top = 0;
      anchor = -1;
    }
    refresh();
  }

  public int countItems() {
    synchronized (lock) {
      return rows.size();
    }
  }

  /** Adds row i to the selection (replaces it when only one row may be selected) and tells the item listeners. */
  public void select(int i) {
    synchronized (lock) {
      if (!multiple)
        clearSelection();
      rows.get(i).selected = true;
      anchor = i;
    }
    refresh();
    fireItem();
  }

  public void deselect(int i) {
    synchronized (lock) {
      rows.get(i).selected = false;
    }
    refresh();
  }

  public int getSelectedIndex() {
    synchronized (lock) {
      for (int i = 0; i < rows.size(); i++)
        if (rows.get(i).selected)
          return i;
      return -1;
    }
  }

  /** The selected rows in ascending order, or null when none is selected. */
  public int[] getSelectedIndexes() {
    synchronized (lock) {
      int n = 0;
      for (Row r : rows)
        if (r.selected)
          n++;
      if (n == 0)
        return null;
      int[] result = new int[n];
      n = 0;
      for (int i = 0; i < rows.size(); i++)
        if (rows.get(i).selected)
          result[n++] = i;
      return result;
    }
  }

  /** Scrolls so that row i is shown. */
  public void makeVisible(int i) {
    int visible = Math.max(1, list.getHeight() / rowHeight());
    synchronized (lock) {
      if (i < top)
        top = i;
      else if (i >= top + visible)
        top = i - visible + 1;
    }
    refresh();
  }

  public void setAllowMultipleSelections(boolean multiple) {
    synchronized (lock) {
      this.multiple = multiple;
    }
  }

  /** Selection always follows clicks and keys here; kept for callers. */
  public void setAutoSelect(boolean autoSelect) {
  }

  /** The list never sorts itself; header clicks only reach the header's action listeners. */
  public void setColumnLabelSort(boolean sort) {
  }

  /** Scrollbars are always shown as needed; kept for callers. */
  public void setScrollbarDisplay(int display) {
  }

  /** Extra pixels between rows. */
  public void setSpacing(int spacing) {
    this.spacing = spacing;
    refresh();
  }

  /** While batched, changes are not drawn; setBatched(false) draws them all at once. */
  public void setBatched(boolean batched) {
    synchronized (lock) {
      this.batched = batched;
    }
    refresh();
  }

  public void setPreferredSize(int width, int height) {
    setPreferredSize(new Dimension(width, height));
  }

  public Dimension getPreferredSize() {
    if (isPreferredSizeSet())
      return super.getPreferredSize();
    return new Dimension(totalWidth() + BAR, header.getPreferredSize().height + 10 * rowHeight());
  }

  public void setFont(Font f) {
    super.setFont(f);
    refresh();
  }

  /** Key listeners get the rows component's key events (the source is that component). */
  public void addKeyListener(KeyListener l) {
    list.addKeyListener(l);
  }

  public void addItemListener(JCItemListener l) {
    itemListeners.addElement(l);
  }

  public void addActionListener(JCActionListener l) {
    actionListeners.addElement(l);
  }

  void fireItem() {
    JCItemEvent e = new JCItemEvent(this);
    for (Object l : itemListeners.toArray())
      ((JCItemListener) l).itemStateChanged(e);
  }

  void fireAction() {
    JCActionEvent e = new JCActionEvent(this, null);
    for (Object l : actionListeners.toArray())
      ((JCActionListener) l).actionPerformed(e);
  }

  void clearSelection() {
    for (Row r : rows)
      r.selected = false;
  }

  boolean isMultiple() {
    synchronized (lock) {
      return multiple;
    }
  }

  int rowHeight() {
    Font f = list.getFont();
    if (f == null)
      f = new Font("Dialog", Font.PLAIN, 12);
    return Math.max(list.getFontMetrics(f).getHeight(), 16) + spacing;
  }

  int totalWidth() {
    synchronized (lock) {
      int w = 0;
      for (int x : widths)
        w += x;
      return w;
    }
  }

  /** Sets the first row shown, kept within the rows. */
  void scrollTo(int row) {
    synchronized (lock) {
      top = Math.max(0, row);
    }
    refresh();
  }

  /** Brings layout, scrollbars and drawing up to date on the event thread, unless batched. */
  void refresh() {
    synchronized (lock) {
      if (batched || refreshPending)
        return;
      refreshPending = true;
    }
    EventQueue.invokeLater(() -> {
      synchronized (lock) {
        refreshPending = false;
      }
      doLayout();
      header.repaint();
      list.repaint();
    });
  }

  /** Header on top, rows below, scrollbars at the right and bottom when the rows do not fit. */
  public void doLayout() {
    int w = getWidth(), h = getHeight();
    int hh = header.getPreferredSize().height;
    int rh = rowHeight();
    int count, total = totalWidth();
    synchronized (lock) {
      count = rows.size();
    }
    boolean needV = count * rh > h - hh;
    boolean needH = total > w - (needV ? BAR : 0);
    if (needH && !needV)
      needV = count * rh > h - hh - BAR;
    int rowsW = Math.max(0, w - (needV ? BAR : 0));
    int rowsH = Math.max(0, h - hh - (needH ? BAR : 0));
    header.setBounds(0, 0, rowsW, hh);
    list.setBounds(0, hh, rowsW, rowsH);
    vbar.setBounds(rowsW, 0, BAR, h - (needH ? BAR : 0));
    hbar.setBounds(0, h - BAR, rowsW, BAR);
    if (vbar.isVisible() != needV)
      vbar.setVisible(needV);
    if (hbar.isVisible() != needH)
      hbar.setVisible(needH);

    int visible = rowsH / rh;
    int t, x;
    synchronized (lock) {
      top = Math.max(0, Math.min(top, count - visible));
      xOff = Math.max(0, Math.min(xOff, total - rowsW));
      t = top;
      x = xOff;
    }
    vbar.setValues(t, Math.max(1, visible), 0, Math.max(count, visible));
    vbar.setBlockIncrement(Math.max(1, visible - 1));
    hbar.setValues(x, Math.max(1, rowsW), 0, Math.max(total, rowsW));
    hbar.setBlockIncrement(Math.max(1, rowsW - 20));
    hbar.setUnitIncrement(10);
  }

  int pageRows() {
    return Math.max(1, list.getHeight() / rowHeight() - 1);
  }
}
