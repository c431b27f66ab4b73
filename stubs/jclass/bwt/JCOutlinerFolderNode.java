/* Stand-in for the jclass.bwt library (no registry serves it), written from this project's callers. */
package jclass.bwt;

import java.util.Vector;

/** A node with children, collapsed (state 1) or expanded (any other state); new ones are expanded. */
public class JCOutlinerFolderNode extends JCOutlinerNode {
  static final int COLLAPSED = 1, EXPANDED = 2;
  private final Vector<JCOutlinerNode> children = new Vector<>();
  private int state = EXPANDED;

  public JCOutlinerFolderNode(String label) {
    super(label);
  }

  /** The first argument is unused (callers pass null). */
  public JCOutlinerFolderNode(Object unused, String label) {
    super(label);
  }

  public JCOutlinerFolderNode(Object unused, int state, String label) {
    super(label);
    this.state = state;
  }

  public void addNode(JCOutlinerNode node) {
    node.parent = this;
    children.addElement(node);
  }

  public void addNode(JCOutlinerNode node, int index) {
    node.parent = this;
    children.insertElementAt(node, index);
  }

  public void removeChildren() {
    children.removeAllElements();
  }

  public Vector getChildren() {
    return children;
  }

  public int getState() {
    return state;
  }

  /** Only sets the state; the outliner shows it on its next layout. */
  public void setState(int state) {
    this.state = state;
  }
}
