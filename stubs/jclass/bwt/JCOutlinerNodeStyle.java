/* Stand-in for the jclass.bwt library (no registry serves it), written from this project's callers. */
package jclass.bwt;

import java.awt.Image;

/** Icons of a node by kind (folder or item), open or closed, selected or not; shared by many nodes. */
public class JCOutlinerNodeStyle {
  private Image folderClosed, folderOpen, folderClosedSelected, folderOpenSelected, item, itemSelected;
  /** Whether folders draw the expand/collapse box. */
  boolean shortcut = true;

  public void setFolderClosedIcon(Image icon) {
    folderClosed = icon;
  }

  public void setFolderOpenIcon(Image icon) {
    folderOpen = icon;
  }

  public void setFolderClosedSelectedIcon(Image icon) {
    folderClosedSelected = icon;
  }

  public void setFolderOpenSelectedIcon(Image icon) {
    folderOpenSelected = icon;
  }

  public void setItemIcon(Image icon) {
    item = icon;
  }

  public void setItemSelectedIcon(Image icon) {
    itemSelected = icon;
  }

  public void setShortcut(boolean shortcut) {
    this.shortcut = shortcut;
  }

  Image icon(boolean folder, boolean open, boolean selected) {
    if (!folder)
      return selected ? itemSelected : item;
    if (open)
      return selected ? folderOpenSelected : folderOpen;
    return selected ? folderClosedSelected : folderClosed;
  }
}
