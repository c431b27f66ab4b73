/* Stand-in for the jclass.bwt library (no registry serves it), written from this project's callers. */
package jclass.bwt;

public interface JCActionListener extends java.util.EventListener {
  void actionPerformed(JCActionEvent e);
}
