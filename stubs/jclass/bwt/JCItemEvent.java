/* Stand-in for the jclass.bwt library (no registry serves it), written from this project's callers. */
package jclass.bwt;

/** A selection change in a jclass widget; the source is the widget itself. */
public class JCItemEvent extends java.util.EventObject {
  public JCItemEvent(Object source) {
    super(source);
  }
}
