/* Stand-in for the jclass.bwt library (no registry serves it), written from this project's callers. */
package jclass.bwt;

/** Told of node selections and of folders opened or closed; added through JCOutliner.addItemListener. */
public interface JCOutlinerListener extends JCItemListener {
  void outlinerNodeSelectBegin(JCOutlinerEvent e);
  void outlinerNodeSelectEnd(JCOutlinerEvent e);
  void outlinerFolderStateChangeBegin(JCOutlinerEvent e);
  void outlinerFolderStateChangeEnd(JCOutlinerEvent e);
}
