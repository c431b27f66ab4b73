/* Stand-in for the jclass.bwt library (no registry serves it), written from this project's callers. */
package jclass.bwt;

/** A selection or folder-state change of one node; the source is the JCOutliner. */
public class JCOutlinerEvent extends JCItemEvent {
  private final JCOutlinerNode node;

  public JCOutlinerEvent(Object source, JCOutlinerNode node) {
    super(source);
    this.node = node;
  }

  public JCOutlinerNode getNode() {
    return node;
  }
}
