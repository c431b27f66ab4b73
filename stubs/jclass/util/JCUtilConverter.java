/* Stand-in for the jclass.util library (no registry serves it), written from this project's callers. */
package jclass.util;

import java.awt.Canvas;
import java.awt.Component;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.util.StringTokenizer;

/** Conversions from strings: image files and comma-separated lists. */
public class JCUtilConverter {
  private static final Component tracker = new Canvas();

  /** Loads the image file at path fully before returning it; c may be null. */
  public static Image toImage(Component c, String path) {
    Image image = Toolkit.getDefaultToolkit().getImage(path);
    MediaTracker mt = new MediaTracker(c != null ? c : tracker);
    mt.addImage(image, 0);
    try {
      mt.waitForID(0);
    } catch (InterruptedException e) {
      Thread.currentThread().interrupt();
    }
    return image;
  }

  /** Splits csv at commas. */
  public static String[] toStringList(String csv) {
    StringTokenizer st = new StringTokenizer(csv, ",");
    String[] list = new String[st.countTokens()];
    for (int i = 0; i < list.length; i++)
      list[i] = st.nextToken();
    return list;
  }
}
