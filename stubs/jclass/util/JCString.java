/* Stand-in for the jclass.util library (no registry serves it), written from this project's callers. */
package jclass.util;

import java.awt.Component;
import java.awt.Image;
import java.util.Vector;

/**
 * An icon, a gap and a text drawn in one line. Elements: 0 = the icon Image, 1 = the gap in pixels
 * (Integer), 2 = a zero vertical offset (Integer), 3 = the text (String).
 */
public class JCString extends Vector {
  public JCString(String text, Image icon, int gap) {
    addElement(icon);
    addElement(gap);
    addElement(0);
    addElement(text);
  }

  /** Reads "[IMG=path][HORIZ_SPACE=n]text"; both tags are optional. */
  public static JCString parse(Component c, String markup) {
    Image icon = null;
    int gap = 0;
    String s = markup;
    while (s.startsWith("[")) {
      int end = s.indexOf(']');
      if (end < 0)
        break;
      String tag = s.substring(1, end);
      if (tag.startsWith("IMG="))
        icon = JCUtilConverter.toImage(c, tag.substring(4));
      else if (tag.startsWith("HORIZ_SPACE="))
        gap = Integer.parseInt(tag.substring(12).trim());
      else
        break;
      s = s.substring(end + 1);
    }
    return new JCString(s, icon, gap);
  }
}
