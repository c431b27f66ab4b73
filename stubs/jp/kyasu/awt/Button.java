/* Stand-in for the jp.kyasu library (no registry serves it), written from this project's callers. */
package jp.kyasu.awt;

import java.awt.*;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import javax.swing.GrayFilter;
import jp.kyasu.graphics.VImage;

/**
 * A lightweight button showing an image. It looks flat, raised under the mouse and sunk while
 * pressed (or while down, for a toggle), with a greyed image when disabled. A click fires an
 * ActionEvent from the button; its command is "" unless set.
 */
public class Button extends Component {
  private static final int PAD = 3;
  private final VImage face;
  private Image grayed;
  private String command = "";
  private ActionListener listener;
  private String tip;
  private Window tipWindow;
  private javax.swing.Timer tipTimer;
  private boolean inside, pressed;

  public Button() {
    this(null);
  }

  public Button(VImage face) {
    this.face = face;
    enableEvents(AWTEvent.MOUSE_EVENT_MASK);
  }

  public synchronized void addActionListener(ActionListener l) {
    listener = AWTEventMulticaster.add(listener, l);
  }

  public void setActionCommand(String command) {
    this.command = command;
  }

  public String getActionCommand() {
    return command;
  }

  public void setToolTipText(String text) {
    tip = text;
  }

  public void setEnabled(boolean b) {
    super.setEnabled(b);
    repaint();
  }

  public Dimension getPreferredSize() {
    int w = face == null ? 0 : face.getWidth();
    int h = face == null ? 0 : face.getHeight();
    return new Dimension(Math.max(w, 16) + 2 * PAD, Math.max(h, 16) + 2 * PAD);
  }

  public Dimension getMinimumSize() {
    return getPreferredSize();
  }

  /** Whether the face is drawn sunk while the mouse is not pressing it. */
  boolean isDown() {
    return false;
  }

  /** A full click by the user. */
  void clicked() {
    ActionListener l = listener;
    if (l != null)
      l.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, command));
  }

  public void paint(Graphics g) {
    int w = getWidth(), h = getHeight();
    g.setColor(getBackground());
    g.fillRect(0, 0, w, h);
    boolean sunk = isDown() || (pressed && inside);
    Image img = face == null ? null : face.getImage();
    if (img != null) {
      if (!isEnabled()) {
        if (grayed == null)
          grayed = GrayFilter.createDisabledImage(img);
        img = grayed;
      }
      int off = sunk ? 1 : 0;
      g.drawImage(img, (w - face.getWidth()) / 2 + off, (h - face.getHeight()) / 2 + off, this);
    }
    if (sunk || (inside && isEnabled())) {
      g.setColor(getBackground());
      g.draw3DRect(0, 0, w - 1, h - 1, !sunk);
    }
  }

  protected void processMouseEvent(MouseEvent e) {
    switch (e.getID()) {
      case MouseEvent.MOUSE_ENTERED:
        inside = true;
        startTip();
        break;
      case MouseEvent.MOUSE_EXITED:
        inside = false;
        hideTip();
        break;
      case MouseEvent.MOUSE_PRESSED:
        hideTip();
        pressed = isEnabled() && e.getButton() == MouseEvent.BUTTON1;
        break;
      case MouseEvent.MOUSE_RELEASED:
        boolean click = pressed && inside && isEnabled();
        pressed = false;
        if (click)
          clicked();
        break;
    }
    repaint();
    super.processMouseEvent(e);
  }

  private void startTip() {
    if (tip == null || tip.length() == 0)
      return;
    if (tipTimer == null) {
      tipTimer = new javax.swing.Timer(700, e -> showTip());
      tipTimer.setRepeats(false);
    }
    tipTimer.restart();
  }

  private void showTip() {
    Container c = getParent();
    while (c != null && !(c instanceof Window))
      c = c.getParent();
    if (!inside || c == null || !isShowing())
      return;
    tipWindow = new Window((Window) c);
    Label label = new Label(tip);
    label.setBackground(new Color(255, 255, 225));
    tipWindow.add(label);
    tipWindow.pack();
    Point p = getLocationOnScreen();
    tipWindow.setLocation(p.x, p.y + getHeight() + 2);
    tipWindow.setVisible(true);
  }

  private void hideTip() {
    if (tipTimer != null)
      tipTimer.stop();
    if (tipWindow != null) {
      tipWindow.dispose();
      tipWindow = null;
    }
  }
}
