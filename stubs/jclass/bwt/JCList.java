/* Stand-in for the jclass.bwt library (no registry serves it), written from this project's callers. */
package jclass.bwt;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.SystemColor;
import java.util.Vector;
import jclass.util.JCString;

/**
 * A scrolling single-column list with single selection by click. A JCString item is drawn as its
 * icon, its gap and its text (element 3); any other item by its toString().
 */
public class JCList extends RowPanel {
  private static final int ICON = 16;
  private final Vector<Object> items = new Vector<>();
  private int selected = -1;

  public JCList() {
    super(new View());
  }

  public void addItem(Object item) {
    items.addElement(item);
    relayout();
  }

  public void replaceItem(Object item, int index) {
    items.setElementAt(item, index);
    relayout();
  }

  /** Removes all items (the list keeps its own parts). */
  public void removeAll() {
    items.removeAllElements();
    selected = -1;
    relayout();
  }

  public void setBatched(boolean batched) {
    this.batched = batched;
    if (!batched)
      relayout();
  }

  public int getSelectedIndex() {
    return selected;
  }

  public Object getSelectedItem() {
    return selected < 0 ? null : items.elementAt(selected);
  }

  Object[] rows() {
    return items.toArray();
  }

  private static String text(Object item) {
    return item instanceof JCString ? (String) ((JCString) item).elementAt(3) : item.toString();
  }

  /** Where the text starts: after the icon and gap of a JCString. */
  private static int textX(Object item) {
    if (!(item instanceof JCString))
      return 2;
    JCString s = (JCString) item;
    return 2 + (s.elementAt(0) != null ? ICON : 0) + (Integer) s.elementAt(1);
  }

  int rowWidth(Object item, FontMetrics fm) {
    return textX(item) + fm.stringWidth(text(item)) + 4;
  }

  void paintRow(Graphics g, Object[] rows, int i, int x, int y, int h, FontMetrics fm) {
    Object item = rows[i];
    if (i == selected) {
      g.setColor(SystemColor.textHighlight);
      g.fillRect(0, y, view.getWidth(), h);
      g.setColor(SystemColor.textHighlightText);
    }
    else
      g.setColor(Color.black);
    if (item instanceof JCString && ((JCString) item).elementAt(0) != null)
      g.drawImage((Image) ((JCString) item).elementAt(0), x + 2, y + (h - ICON) / 2, view);
    g.drawString(text(item), x + textX(item), y + (h - fm.getHeight()) / 2 + fm.getAscent());
  }

  void pressed(Object[] rows, int i, int x, int clicks) {
    selectRow(rows, i);
  }

  int selectedRow(Object[] rows) {
    return selected;
  }

  void selectRow(Object[] rows, int i) {
    selected = i;
    view.repaint();
  }
}
