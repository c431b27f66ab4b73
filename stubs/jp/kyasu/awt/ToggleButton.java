/* Stand-in for the jp.kyasu library (no registry serves it), written from this project's callers. */
package jp.kyasu.awt;

import java.awt.AWTEventMulticaster;
import java.awt.ItemSelectable;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import jp.kyasu.graphics.VImage;

/**
 * An image button that stays down while its state is on. A user click flips the state and fires
 * an ItemEvent (SELECTED or DESELECTED); setState does not fire.
 */
public class ToggleButton extends Button implements ItemSelectable {
  private boolean state;
  private ItemListener itemListener;

  public ToggleButton() {
    this(null);
  }

  public ToggleButton(VImage face) {
    super(face);
  }

  public void setState(boolean state) {
    this.state = state;
    repaint();
  }

  public boolean getState() {
    return state;
  }

  public synchronized void addItemListener(ItemListener l) {
    itemListener = AWTEventMulticaster.add(itemListener, l);
  }

  public synchronized void removeItemListener(ItemListener l) {
    itemListener = AWTEventMulticaster.remove(itemListener, l);
  }

  public Object[] getSelectedObjects() {
    return state ? new Object[] {this} : null;
  }

  boolean isDown() {
    return state;
  }

  void clicked() {
    setState(!state);
    ItemListener l = itemListener;
    if (l != null)
      l.itemStateChanged(new ItemEvent(this, ItemEvent.ITEM_STATE_CHANGED, this,
        state ? ItemEvent.SELECTED : ItemEvent.DESELECTED));
  }
}
