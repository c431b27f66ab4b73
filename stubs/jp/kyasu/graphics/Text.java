/* Stand-in for the jp.kyasu library (no registry serves it), written from this project's callers. */
package jp.kyasu.graphics;

import java.util.ArrayList;

/** A list of styled runs; a "\n" in a run ends a line. */
public class Text {
  private final ArrayList<String> strings = new ArrayList<>();
  private final ArrayList<TextStyle> styles = new ArrayList<>();

  public Text() {
  }

  public Text(String s, TextStyle style) {
    strings.add(s);
    styles.add(style);
  }

  public Text append(Text t) {
    strings.addAll(t.strings);
    styles.addAll(t.styles);
    return this;
  }

  public int getRunCount() {
    return strings.size();
  }

  public String getRunString(int i) {
    return strings.get(i);
  }

  public TextStyle getRunStyle(int i) {
    return styles.get(i);
  }
}
