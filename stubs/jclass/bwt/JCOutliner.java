/* Stand-in for the jclass.bwt library (no registry serves it), written from this project's callers. */
package jclass.bwt;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.SystemColor;
import java.util.Vector;

/**
 * A scrolling tree of labelled nodes with icons. A click on a folder's box, or a double-click on a
 * folder, opens or closes it. Item listeners that are JCOutlinerListeners hear of every selection
 * change and of folders the user opens or closes.
 */
public class JCOutliner extends RowPanel {
  private static final int INDENT = 16, BOX = 14, ICON = 16;
  private static final JCOutlinerNodeStyle PLAIN = new JCOutlinerNodeStyle();
  private final Vector<JCItemListener> listeners = new Vector<>();
  private JCOutlinerFolderNode root;
  private JCOutlinerNode selected;
  private boolean rootVisible = true;

  public JCOutliner() {
    super(new JCOutlinerComponent());
  }

  public void addItemListener(JCItemListener listener) {
    listeners.addElement(listener);
  }

  /** Shows a new tree; the selection is cleared. */
  public void setRootNode(JCOutlinerFolderNode root) {
    this.root = root;
    selected = null;
    relayout();
  }

  public JCOutlinerFolderNode getRootNode() {
    return root;
  }

  public JCOutlinerNode getSelectedNode() {
    return selected;
  }

  public void selectNode(JCOutlinerNode node, Event event) {
    select(node);
  }

  /** Nothing to do: the keyboard moves from the selected node. */
  public void setFocusNode(JCOutlinerNode node, Event event) {
  }

  /** Lays out again after labels, styles or children under the folder changed. */
  public void folderChanged(JCOutlinerFolderNode folder) {
    relayout();
  }

  public void setBatched(boolean batched) {
    this.batched = batched;
    if (!batched)
      relayout();
  }

  public void setRootVisible(boolean rootVisible) {
    this.rootVisible = rootVisible;
    relayout();
  }

  /** Nothing to do: a click or a key always selects. */
  public void setAutoSelect(boolean autoSelect) {
  }

  public void setPreferredSize(int width, int height) {
    setPreferredSize(new Dimension(width, height));
  }

  public void setFont(Font font) {
    super.setFont(font);
    relayout();
  }

  private void select(JCOutlinerNode node) {
    JCOutlinerEvent event = new JCOutlinerEvent(this, node);
    for (JCOutlinerListener l : outlinerListeners())
      l.outlinerNodeSelectBegin(event);
    selected = node;
    view.repaint();
    for (JCOutlinerListener l : outlinerListeners())
      l.outlinerNodeSelectEnd(event);
  }

  private void toggle(JCOutlinerFolderNode folder) {
    JCOutlinerEvent event = new JCOutlinerEvent(this, folder);
    for (JCOutlinerListener l : outlinerListeners())
      l.outlinerFolderStateChangeBegin(event);
    folder.setState(folder.getState() == JCOutlinerFolderNode.COLLAPSED
      ? JCOutlinerFolderNode.EXPANDED : JCOutlinerFolderNode.COLLAPSED);
    for (JCOutlinerListener l : outlinerListeners())
      l.outlinerFolderStateChangeEnd(event);
    relayout();
  }

  private Vector<JCOutlinerListener> outlinerListeners() {
    Vector<JCOutlinerListener> v = new Vector<>();
    for (Object l : listeners.toArray())
      if (l instanceof JCOutlinerListener)
        v.addElement((JCOutlinerListener) l);
    return v;
  }

  Object[] rows() {
    Vector<JCOutlinerNode> rows = new Vector<>();
    if (root != null) {
      if (rootVisible)
        addRow(rows, root);
      else
        addChildren(rows, root);
    }
    return rows.toArray();
  }

  private void addRow(Vector<JCOutlinerNode> rows, JCOutlinerNode node) {
    rows.addElement(node);
    if (node instanceof JCOutlinerFolderNode && ((JCOutlinerFolderNode) node).getState() != JCOutlinerFolderNode.COLLAPSED)
      addChildren(rows, (JCOutlinerFolderNode) node);
  }

  private void addChildren(Vector<JCOutlinerNode> rows, JCOutlinerFolderNode folder) {
    for (Object child : folder.getChildren().toArray())
      addRow(rows, (JCOutlinerNode) child);
  }

  private int depth(JCOutlinerNode node) {
    if (node == root)
      return 0;
    int depth = rootVisible ? 1 : 0;
    for (JCOutlinerNode p = node.getParent(); p != root; p = p.getParent())
      depth ++;
    return depth;
  }

  private static JCOutlinerNodeStyle style(JCOutlinerNode node) {
    return node.style != null ? node.style : PLAIN;
  }

  int rowWidth(Object row, FontMetrics fm) {
    JCOutlinerNode node = (JCOutlinerNode) row;
    return 4 + depth(node) * INDENT + BOX + ICON + 4 + fm.stringWidth(node.getLabelString()) + 4;
  }

  void paintRow(Graphics g, Object[] rows, int i, int x, int y, int h, FontMetrics fm) {
    JCOutlinerNode node = (JCOutlinerNode) rows[i];
    JCOutlinerNodeStyle style = style(node);
    boolean isSelected = node == selected;
    boolean folder = node instanceof JCOutlinerFolderNode;
    boolean open = folder && ((JCOutlinerFolderNode) node).getState() != JCOutlinerFolderNode.COLLAPSED;
    x += 4 + depth(node) * INDENT;
    if (folder && style.shortcut) {
      int by = y + (h - 9) / 2;
      g.setColor(Color.gray);
      g.drawRect(x, by, 8, 8);
      g.setColor(Color.black);
      g.drawLine(x + 2, by + 4, x + 6, by + 4);
      if (!open)
        g.drawLine(x + 4, by + 2, x + 4, by + 6);
    }
    Image icon = style.icon(folder, open, isSelected);
    if (icon != null)
      g.drawImage(icon, x + BOX, y + (h - ICON) / 2, view);
    x += BOX + ICON + 4;
    String label = node.getLabelString();
    if (isSelected) {
      g.setColor(SystemColor.textHighlight);
      g.fillRect(x - 2, y, fm.stringWidth(label) + 4, h);
      g.setColor(SystemColor.textHighlightText);
    }
    else
      g.setColor(Color.black);
    g.drawString(label, x, y + (h - fm.getHeight()) / 2 + fm.getAscent());
  }

  void pressed(Object[] rows, int i, int x, int clicks) {
    JCOutlinerNode node = (JCOutlinerNode) rows[i];
    int box = 4 + depth(node) * INDENT;
    boolean folder = node instanceof JCOutlinerFolderNode;
    if (folder && style(node).shortcut && x >= box - 2 && x < box + BOX - 2) {
      toggle((JCOutlinerFolderNode) node);
      return;
    }
    if (node != selected)
      select(node);
    if (folder && clicks == 2)
      toggle((JCOutlinerFolderNode) node);
  }

  int selectedRow(Object[] rows) {
    for (int i = 0; i < rows.length; i ++)
      if (rows[i] == selected)
        return i;
    return -1;
  }

  void selectRow(Object[] rows, int i) {
    select((JCOutlinerNode) rows[i]);
  }
}
