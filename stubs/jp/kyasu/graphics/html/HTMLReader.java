/* Stand-in for the jp.kyasu library (no registry serves it), written from this project's callers. */
package jp.kyasu.graphics.html;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.parser.ParserDelegator;
import jp.kyasu.graphics.ClickableTextAction;
import jp.kyasu.graphics.Text;
import jp.kyasu.graphics.TextStyle;

/**
 * Reads an HTML page into styled text with the JDK's HTML parser. Headings are bold and larger,
 * b/strong bold, i/em italic; paragraphs, headings, lists and br break lines. A link becomes a
 * blue underlined run whose click sends an ActionEvent, with the href as command, to the target.
 */
public class HTMLReader {
  private final HTMLStyle style;
  private final ActionListener target;

  public HTMLReader(HTMLStyle style, ActionListener target) {
    this.style = style;
    this.target = target;
  }

  public HTMLText readFrom(URL url) throws IOException {
    HTMLText result = new HTMLText();
    try (Reader in = new InputStreamReader(url.openStream(), "ISO-8859-1")) {
      new ParserDelegator().parse(in, new Builder(result), true);
    }
    return result;
  }

  private class Builder extends HTMLEditorKit.ParserCallback {
    private final HTMLText out;
    private int bold, italic, hidden, newlines = 2;
    private int heading;
    private String href;

    Builder(HTMLText out) {
      this.out = out;
    }

    private TextStyle current() {
      int size = style.fontSize + (heading == 0 ? 0 : Math.max(0, 2 * (4 - heading)));
      int s = (bold > 0 || heading > 0 ? Font.BOLD : 0) | (italic > 0 ? Font.ITALIC : 0);
      if (href == null)
        return new TextStyle(style.fontName, s, size, Color.black);
      TextStyle link = new TextStyle(style.fontName, s, size, Color.blue, true);
      ClickableTextAction action = new ClickableTextAction(href);
      action.addActionListener(target);
      return link.setClickableTextAction(action);
    }

    /** Ends lines until the text ends with n line breaks (none at the very start). */
    private void breakLines(int n) {
      while (newlines < n) {
        out.append(new Text("\n", current()));
        newlines++;
      }
    }

    public void handleText(char[] data, int pos) {
      if (hidden > 0)
        return;
      String s = new String(data);
      out.append(new Text(s, current()));
      newlines = s.endsWith("\n") ? 1 : 0;
    }

    private int headingLevel(HTML.Tag t) {
      HTML.Tag[] h = {HTML.Tag.H1, HTML.Tag.H2, HTML.Tag.H3, HTML.Tag.H4, HTML.Tag.H5, HTML.Tag.H6};
      for (int i = 0; i < h.length; i++)
        if (t == h[i])
          return i + 1;
      return 0;
    }

    public void handleStartTag(HTML.Tag t, MutableAttributeSet a, int pos) {
      if (t == HTML.Tag.TITLE || t == HTML.Tag.SCRIPT || t == HTML.Tag.STYLE)
        hidden++;
      else if (t == HTML.Tag.B || t == HTML.Tag.STRONG)
        bold++;
      else if (t == HTML.Tag.I || t == HTML.Tag.EM)
        italic++;
      else if (t == HTML.Tag.A)
        href = (String) a.getAttribute(HTML.Attribute.HREF);
      else if (headingLevel(t) > 0) {
        breakLines(2);
        heading = headingLevel(t);
      }
      else if (t == HTML.Tag.P || t == HTML.Tag.UL || t == HTML.Tag.OL || t == HTML.Tag.PRE
        || t == HTML.Tag.TABLE || t == HTML.Tag.DL)
        breakLines(2);
      else if (t == HTML.Tag.LI) {
        breakLines(1);
        out.append(new Text("  * ", current()));
        newlines = 0;
      }
      else if (t == HTML.Tag.DIV || t == HTML.Tag.TR || t == HTML.Tag.DT || t == HTML.Tag.DD
        || t == HTML.Tag.BLOCKQUOTE)
        breakLines(1);
    }

    public void handleEndTag(HTML.Tag t, int pos) {
      if (t == HTML.Tag.TITLE || t == HTML.Tag.SCRIPT || t == HTML.Tag.STYLE)
        hidden--;
      else if (t == HTML.Tag.B || t == HTML.Tag.STRONG)
        bold--;
      else if (t == HTML.Tag.I || t == HTML.Tag.EM)
        italic--;
      else if (t == HTML.Tag.A)
        href = null;
      else if (headingLevel(t) > 0) {
        heading = 0;
        breakLines(2);
      }
      else if (t == HTML.Tag.P || t == HTML.Tag.UL || t == HTML.Tag.OL || t == HTML.Tag.PRE
        || t == HTML.Tag.TABLE || t == HTML.Tag.DL)
        breakLines(2);
      else if (t == HTML.Tag.DIV || t == HTML.Tag.TR || t == HTML.Tag.LI)
        breakLines(1);
    }

    public void handleSimpleTag(HTML.Tag t, MutableAttributeSet a, int pos) {
      if (t == HTML.Tag.BR) {
        out.append(new Text("\n", current()));
        newlines++;
      }
      else if (t == HTML.Tag.HR)
        breakLines(2);
    }
  }
}
