/* Stand-in for the borland.jbcl library (no registry serves it), written from this project's callers. */
package borland.jbcl.layout;

/** Position and size of a child in an XYLayout; a width or height of -1 means the preferred one. */
public class XYConstraints {
  public int x, y, width, height;

  public XYConstraints(int x, int y, int width, int height) {
    this.x = x;
    this.y = y;
    this.width = width;
    this.height = height;
  }
}
