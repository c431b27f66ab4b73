/* Stand-in for the jp.kyasu library (no registry serves it), written from this project's callers. */
package jp.kyasu.graphics;

import java.awt.Color;
import java.awt.Font;

/** The look of a run of text: font, colour, underline, and an optional click action. */
public class TextStyle {
  private final Font font;
  private final Color color;
  private final boolean underline;
  private ClickableTextAction action;

  public TextStyle(String fontName, int style, int size, Color color) {
    this(fontName, style, size, color, false);
  }

  public TextStyle(String fontName, int style, int size, Color color, boolean underline) {
    this.font = new Font(fontName, style, size);
    this.color = color;
    this.underline = underline;
  }

  public TextStyle setClickableTextAction(ClickableTextAction action) {
    this.action = action;
    return this;
  }

  public Font getFont() {
    return font;
  }

  public Color getColor() {
    return color;
  }

  public boolean isUnderline() {
    return underline;
  }

  /** The click action, or null. */
  public ClickableTextAction getClickableTextAction() {
    return action;
  }
}
