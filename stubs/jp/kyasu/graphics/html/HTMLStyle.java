/* Stand-in for the jp.kyasu library (no registry serves it), written from this project's callers. */
package jp.kyasu.graphics.html;

/** How HTML pages are rendered: the base font name and size. */
public class HTMLStyle {
  final String fontName = "SansSerif";
  final int fontSize = 12;

  public HTMLStyle() {
  }
}
