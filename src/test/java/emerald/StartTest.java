package emerald;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.EventQueue;
import java.awt.Window;
import java.util.List;
import java.util.Vector;

import jclass.bwt.JCOutlinerFolderNode;
import jclass.bwt.JCOutlinerNode;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * Starts the main window as mailer does, in a working directory that holds one account with two
 * messages in its Inbox.
 */
class StartTest {

  @BeforeEach
  @AfterEach
  void clean() {
    TestWork.closeWindowsAndClean();
  }

  @Test
  @Timeout(60)
  void treeShowsAccountAndInboxListsMessages() throws Exception {
    AccountData account = TestWork.mailAccount(true, 110, 25, "joe", "secret");
    String inbox = account.getLocation() + "/inbox";
    for (int i = 1; i <= 2; i++)
      TestWork.writeMessage(inbox + "/0000000" + i + ".pop", "From: Ann <ann@example.org>",
          "To: joe@localhost", "Subject: Hello " + i, "Date: Thu, 17 Dec 2026 10:0" + i + ":00 +0000", "", "Body " + i);
    // As Folder > Reindex does, the folder's index is built from its message files.
    new FolderIndex(inbox).reindex();

    MailClient frame = TestWork.startClient();
    try {
      Vector accounts = frame.folderTree.getRootNode().getChildren();
      assertEquals(1, accounts.size());
      JCOutlinerFolderNode accountNode = (JCOutlinerFolderNode) accounts.elementAt(0);
      assertEquals("Test POP3", accountNode.getLabelString());
      Vector<String> folders = new Vector<>();
      JCOutlinerNode inboxNode = null;
      for (Object child : accountNode.getChildren()) {
        FolderData folder = (FolderData) ((JCOutlinerNode) child).getUserData();
        folders.addElement(folder.getDescription());
        if (folder.getLocation().equals(inbox))
          inboxNode = (JCOutlinerNode) child;
      }
      assertEquals(List.of("Drafts", "Inbox", "Outbox", "Sent Mail", "Trash"), folders);

      // A click on the Inbox selects its node, and the selection event lists its messages.
      JCOutlinerNode node = inboxNode;
      EventQueue.invokeAndWait(() -> frame.folderTree.selectNode(node, null));
      assertListsInbox(frame, inbox);
    } finally {
      frame.dispose();
    }

    // A later start reselects the folder selected last.
    MailClient again = TestWork.startClient();
    try {
      assertListsInbox(again, inbox);
    } finally {
      again.dispose();
    }
  }

  @Test
  @Timeout(60)
  void firstStartWithAnImapAccountAndLaterStarts() throws Exception {
    // The first start asks for an account; an IMAP4 one is enough to go on.
    TestWork.answer(AccountProperties.class, d -> {
      d.general.description.setText("Server");
      d.receive.imap4.setState(true);
      d.receive.serverName.setText("127.0.0.1");
      d.receive.userID.setText("joe");
      TestWork.click(d, d.ok);
    });
    start();
    for (Window window : Window.getWindows())
      window.dispose();
    // A later start shows the main window and no dialog.
    start();
    assertTrue(TestWork.waitForWindow(MailClient.class).isShowing());
    for (Window window : Window.getWindows())
      assertFalse(window instanceof AccountProperties && window.isShowing());
  }

  /** Starts the program as its main method does and waits until that returns. */
  private static void start() throws Exception {
    Thread main = new Thread(() -> mailer.main(new String[0]));
    main.start();
    main.join();
  }

  private static void assertListsInbox(MailClient frame, String inbox) {
    assertEquals(inbox, ((FolderData) frame.folderTree.getSelectedNode().getUserData()).getLocation());
    assertEquals(2, frame.messageList.countItems());
    Vector<String> subjects = new Vector<>();
    for (int i = 0; i < frame.folderIndex.getNumber(); i++)
      subjects.addElement(frame.folderIndex.getField(i, 2));
    subjects.sort(null);
    assertEquals(List.of("Hello 1", "Hello 2"), subjects);
  }
}
