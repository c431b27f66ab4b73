/* Stand-in for the borland.jbcl library (no registry serves it), written from this project's callers. */
package borland.jbcl.util;

import java.awt.Component;
import java.awt.Image;
import java.awt.Toolkit;

/** Loads images from files; a missing file gives an Image that reports ERROR, never null. */
public class ImageLoader {
  public static Image load(String path, Component c) {
    Toolkit tk = c != null ? c.getToolkit() : Toolkit.getDefaultToolkit();
    return tk.createImage(path);
  }
}
