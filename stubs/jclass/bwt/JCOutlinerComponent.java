/* Stand-in for the jclass.bwt library (no registry serves it), written from this project's callers. */
package jclass.bwt;

/** The outliner's inner component, which draws the rows; JCOutliner handles its mouse and keys. */
public class JCOutlinerComponent extends RowPanel.View {
}
