/* Stand-in for the jclass.bwt library (no registry serves it), written from this project's callers. */
package jclass.bwt;

/** A labelled node of a JCOutliner tree, with opaque user data and a style for its icons. */
public class JCOutlinerNode {
  private String label;
  private Object userData;
  JCOutlinerNodeStyle style;
  JCOutlinerFolderNode parent;

  public JCOutlinerNode(String label) {
    this.label = label;
  }

  public String getLabelString() {
    return label;
  }

  public void setLabel(String label) {
    this.label = label;
  }

  public JCOutlinerFolderNode getParent() {
    return parent;
  }

  public Object getUserData() {
    return userData;
  }

  public void setUserData(Object userData) {
    this.userData = userData;
  }

  public void setStyle(JCOutlinerNodeStyle style) {
    this.style = style;
  }
}
