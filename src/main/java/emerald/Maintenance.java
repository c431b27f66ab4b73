/*
 * For action 1, deletes each message in the folder index or moves it to the account's trash, last
 * message first, removing its list row and advancing the progress dialog, then updates the index
 * and closes the dialog; the package fields must be assigned before the thread starts.
 */
package emerald;

import jclass.bwt.JCMultiColumnList;

public class Maintenance extends Thread {
  FolderIndex folderIndex = null;
  JCMultiColumnList messageList = null;
  AccountData currentAccount = null;
  ProgressDialog dlg = null;
  private int action = 0;
  private MailClient mailClient=null;

  public Maintenance(MailClient mc, int action) {
    mailClient = mc;
    this.action = action;
  }

  public void run() {

    // move messages to the trash or delete them
    if (action == 1) {
      messageList.setBatched(true);
      // Going backwards keeps the indices of unprocessed rows valid while rows are deleted.
      for (int i = folderIndex.getNumber()-1; i >=0; i--) {
        dlg.setValue(folderIndex.getNumber()-i);
        if (currentAccount.newsAccount || folderIndex.getLocation().equalsIgnoreCase(currentAccount.getLocation()+"/trash")) {
          if (!folderIndex.delete(i)) {
            // A failed delete or move leaves the row in the list.
            continue;
          }
        } else {
          if (!folderIndex.move(i, currentAccount.getLocation()+"/trash")) {
            continue;
          }
          mailClient.setFolderMessages(currentAccount.getLocation()+"/trash", -1, -2);
        }
        messageList.deleteItem(i);
      }
      messageList.setBatched(false);
      folderIndex.update();
    }

    if (dlg != null) {
      dlg.dispose();
    }
  }
}
