/* Stand-in for the jp.kyasu library (no registry serves it), written from this project's callers. */
package jp.kyasu.awt;

import java.awt.*;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.util.ArrayList;
import jp.kyasu.graphics.ClickableTextAction;
import jp.kyasu.graphics.Text;
import jp.kyasu.graphics.TextStyle;
import jp.kyasu.graphics.html.HTMLText;

/**
 * A read-only viewer of styled text with a vertical scrollbar. Lines wrap at the width
 * (setLineWrap(1)). A click on a run whose style has a ClickableTextAction performs that action
 * (when clickable). The viewer takes the keyboard focus when clicked, so its key listeners hear
 * the keys.
 */
public class TextArea extends Panel {
  private static final int MARGIN = 4;

  private static final class Frag {
    String s;
    TextStyle style;
    int x, w;
  }

  private static final class Line {
    final ArrayList<Frag> frags = new ArrayList<>();
    int y, ascent, height;

    void fit(FontMetrics fm) {
      ascent = Math.max(ascent, fm.getAscent());
      height = Math.max(height, fm.getHeight());
    }
  }

  /** The lines of one text laid out for one width. */
  private static final class Layout {
    Text text;
    int width, height;
    final ArrayList<Line> lines = new ArrayList<>();
  }

  private final Scrollbar bar = new Scrollbar(Scrollbar.VERTICAL);
  private volatile Text text = new Text();
  private volatile Layout laid;
  private volatile int top;
  private boolean clickable, editable = true;
  private int lineWrap;
  private Color caretColor, selectionForeground, selectionBackground;
  private Image buffer;

  public TextArea() {
    super(new BorderLayout());
    bar.setFocusable(false);
    bar.setUnitIncrement(16);
    bar.addAdjustmentListener(e -> {
      top = e.getValue();
      repaint();
    });
    add(bar, BorderLayout.EAST);
    setFocusable(true);
    enableEvents(AWTEvent.MOUSE_EVENT_MASK | AWTEvent.MOUSE_MOTION_EVENT_MASK
      | AWTEvent.MOUSE_WHEEL_EVENT_MASK);
  }

  public void setTEXT(Text t) {
    text = t;
    top = 0;
    repaint();
  }

  public void setText(String s) {
    setTEXT(new Text(s, new TextStyle("Dialog", Font.PLAIN, 12, Color.black)));
  }

  public void setRichText(HTMLText t) {
    setTEXT(t);
  }

  /**
   * Editing is not supported: this flag is stored but never read, so the text can't be changed by
   * typing, unlike the library's TextArea, which accepts typed input when editable.
   */
  public void setEditable(boolean b) {
    editable = b;
  }

  public void setClickable(boolean b) {
    clickable = b;
  }

  public void setLineWrap(int wrap) {
    lineWrap = wrap;
    laid = null;
    repaint();
  }

  /**
   * No caret or selection is drawn, so this colour and the two selection colours below are stored
   * but never used, unlike the library's TextArea, which draws a caret and selected text.
   */
  public void setCaretColor(Color c) {
    caretColor = c;
  }

  public void setSelectionForeground(Color c) {
    selectionForeground = c;
  }

  public void setSelectionBackground(Color c) {
    selectionBackground = c;
  }

  /** Scrolls one page down. */
  public void next_page() {
    scrollTo(top + bar.getBlockIncrement());
  }

  public Dimension getPreferredSize() {
    return new Dimension(300, 150);
  }

  private void scrollTo(int y) {
    top = Math.max(0, y);
    repaint();
  }

  private Layout layout(int width) {
    Text t = text;
    Layout l = laid;
    if (l == null || l.text != t || l.width != width)
      laid = l = lay(t, width);
    return l;
  }

  private Layout lay(Text t, int width) {
    Layout l = new Layout();
    l.text = t;
    l.width = width;
    int maxW = lineWrap == 1 ? Math.max(1, width - 2 * MARGIN) : Integer.MAX_VALUE;
    Line line = new Line();
    FontMetrics fm = null;
    int x = 0;
    for (int i = 0; i < t.getRunCount(); i++) {
      String s = t.getRunString(i);
      TextStyle st = t.getRunStyle(i);
      fm = getFontMetrics(st.getFont());
      int tab = 8 * fm.charWidth(' ');
      int p = 0;
      while (p < s.length()) {
        char c = s.charAt(p);
        if (c == '\n') {
          if (line.frags.isEmpty())
            line.fit(fm);
          l.height = endLine(l, line);
          line = new Line();
          x = 0;
          p++;
          continue;
        }
        int q = p + 1;
        if (c == ' ')
          while (q < s.length() && s.charAt(q) == ' ')
            q++;
        else if (c != '\t')
          while (q < s.length() && " \t\n".indexOf(s.charAt(q)) < 0)
            q++;
        String tok = c == '\t' ? "" : s.substring(p, q);
        int w = c == '\t' ? tab - x % tab : fm.stringWidth(tok);
        if (x > 0 && x + w > maxW && c != ' ' && c != '\t') {
          l.height = endLine(l, line);
          line = new Line();
          x = 0;
        }
        // A word wider than the whole line is cut where it reaches the edge.
        while (w > maxW && tok.length() > 1) {
          int n = 1;
          while (n < tok.length() && fm.stringWidth(tok.substring(0, n + 1)) <= maxW)
            n++;
          addFrag(line, tok.substring(0, n), st, fm, x);
          l.height = endLine(l, line);
          line = new Line();
          x = 0;
          tok = tok.substring(n);
          w = fm.stringWidth(tok);
        }
        addFrag(line, tok, st, fm, x).w = w;
        x += w;
        p = q;
      }
    }
    if (line.frags.isEmpty() && fm != null)
      line.fit(fm);
    l.height = endLine(l, line);
    return l;
  }

  private Frag addFrag(Line line, String s, TextStyle st, FontMetrics fm, int x) {
    Frag f = new Frag();
    f.s = s;
    f.style = st;
    f.x = x;
    f.w = fm.stringWidth(s);
    line.frags.add(f);
    line.fit(fm);
    return f;
  }

  /** Places the line below the others and gives the new text height. */
  private int endLine(Layout l, Line line) {
    line.y = l.height;
    l.lines.add(line);
    return l.height + line.height;
  }

  private void updateBar(Layout l, int h) {
    int max = Math.max(l.height + 2 * MARGIN, h);
    top = Math.max(0, Math.min(top, max - h));
    if (bar.getValue() != top || bar.getVisibleAmount() != h || bar.getMaximum() != max)
      bar.setValues(top, h, 0, max);
    bar.setBlockIncrement(Math.max(16, h - 16));
  }

  public void update(Graphics g) {
    paint(g);
  }

  public void paint(Graphics g) {
    int w = getWidth() - bar.getWidth(), h = getHeight();
    if (w <= 0 || h <= 0)
      return;
    Layout l = layout(w);
    updateBar(l, h);
    if (buffer == null || buffer.getWidth(null) != w || buffer.getHeight(null) != h)
      buffer = createImage(w, h);
    Graphics bg = buffer.getGraphics();
    bg.setColor(getBackground());
    bg.fillRect(0, 0, w, h);
    int y0 = MARGIN - top;
    for (Line line : l.lines) {
      if (y0 + line.y + line.height < 0)
        continue;
      if (y0 + line.y > h)
        break;
      int base = y0 + line.y + line.ascent;
      for (Frag f : line.frags) {
        bg.setFont(f.style.getFont());
        bg.setColor(f.style.getColor());
        bg.drawString(f.s, MARGIN + f.x, base);
        if (f.style.isUnderline())
          bg.drawLine(MARGIN + f.x, base + 1, MARGIN + f.x + f.w - 1, base + 1);
      }
    }
    bg.dispose();
    g.drawImage(buffer, 0, 0, this);
  }

  /** The click action of the run at a point, or null. */
  private ClickableTextAction actionAt(int x, int y) {
    Layout l = laid;
    if (l == null || !clickable)
      return null;
    int dx = x - MARGIN, dy = y - MARGIN + top;
    for (Line line : l.lines)
      if (dy >= line.y && dy < line.y + line.height)
        for (Frag f : line.frags)
          if (dx >= f.x && dx < f.x + f.w)
            return f.style.getClickableTextAction();
    return null;
  }

  protected void processMouseEvent(MouseEvent e) {
    if (e.getID() == MouseEvent.MOUSE_PRESSED)
      requestFocus();
    super.processMouseEvent(e);
    if (e.getID() == MouseEvent.MOUSE_CLICKED && e.getButton() == MouseEvent.BUTTON1) {
      ClickableTextAction a = actionAt(e.getX(), e.getY());
      if (a != null)
        a.perform();
    }
  }

  protected void processMouseMotionEvent(MouseEvent e) {
    if (e.getID() == MouseEvent.MOUSE_MOVED) {
      int type = actionAt(e.getX(), e.getY()) != null ? Cursor.HAND_CURSOR : Cursor.DEFAULT_CURSOR;
      if (getCursor().getType() != type)
        setCursor(Cursor.getPredefinedCursor(type));
    }
    super.processMouseMotionEvent(e);
  }

  protected void processMouseWheelEvent(MouseWheelEvent e) {
    scrollTo(top + e.getUnitsToScroll() * bar.getUnitIncrement());
    super.processMouseWheelEvent(e);
  }
}
