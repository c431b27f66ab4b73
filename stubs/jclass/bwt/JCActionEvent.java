/* Stand-in for the jclass.bwt library (no registry serves it), written from this project's callers. */
package jclass.bwt;

/** An action in a jclass widget: a double-click or Enter on a row (command null), or a header click. */
public class JCActionEvent extends java.util.EventObject {
  private final String command;

  public JCActionEvent(Object source, String command) {
    super(source);
    this.command = command;
  }

  public String getActionCommand() {
    return command;
  }
}
