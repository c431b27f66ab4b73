package emerald;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.io.File;
import java.lang.reflect.Method;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * File > Exit and closing the main window run MailClient.closingWindow and then end the program;
 * the test runs the part before System.exit.
 */
class ExitTest {
  private static final long DAY = 24 * 3600 * 1000L;

  @BeforeEach
  @AfterEach
  void clean() {
    TestWork.clean();
    new File("temp.pop").delete();
  }

  @Test
  @Timeout(60)
  void exitAsksSavesWindowAndDeletesOldReadMail() throws Exception {
    AccountData account = TestWork.mailAccount(true, 110, 25, "joe", "secret");
    FolderData archive = folder(account, "Archive", true);
    FolderData keep = folder(account, "Keep", false);
    String oldRead = message(archive, 1, 1, 3);
    String newRead = message(archive, 2, 1, 1);
    String oldUnread = message(archive, 3, 0, 3);
    String keptRead = message(keep, 4, 1, 3);
    new TextFile("temp.pop").close();

    MailClient frame = TestWork.startClient();
    Method closing = MailClient.class.getDeclaredMethod("closingWindow");
    closing.setAccessible(true);
    try {
      frame.setBounds(30, 40, 700, 500);
      frame.messageList.setColumnWidth(2, 250);
      // With Confirmations > Program close set, the program asks; No keeps it running untouched.
      frame.mailerCfg.programClose = true;
      TestWork.answer(MsgBox1.class, box -> box.actionPerformed(new ActionEvent(box.button2, 0, "")));
      assertFalse((Boolean) closing.invoke(frame));
      assertTrue(new File(oldRead).exists());
      assertEquals(new Point(20, 20), new MailerConfiguration("mailer.INI").getMainWindowLocation());

      frame.mailerCfg.programClose = false;
      assertTrue((Boolean) closing.invoke(frame));
    } finally {
      frame.dispose();
    }
    MailerConfiguration cfg = new MailerConfiguration("mailer.INI");
    assertEquals(new Point(30, 40), cfg.getMainWindowLocation());
    assertEquals(new Dimension(700, 500), cfg.getMainWindowSize());
    assertEquals(250, cfg.getColumnWidth(2));
    assertFalse(new File("temp.pop").exists());
    // Only read mail older than the folder's days goes, and only where the folder asks for it.
    assertFalse(new File(oldRead).exists());
    assertTrue(new File(newRead).exists() && new File(oldUnread).exists() && new File(keptRead).exists());
    assertEquals(2, new FolderIndex(archive.getLocation()).getNumber());
    assertEquals(2, new FolderData(archive.getLocation()).messages);
  }

  /** A folder as Folder > Create Folder... makes it, deleting read mail after two days or not. */
  private static FolderData folder(AccountData account, String name, boolean deleteReaded) {
    FolderData folder = new FolderData(account.getLocation());
    folder.create();
    folder.setDescription(name);
    folder.deleteReaded = deleteReaded;
    folder.afterDays = 2;
    folder.update();
    return folder;
  }

  /** A message in the folder's index, in the state given, received the given days ago. */
  private static String message(FolderData folder, int n, int state, int daysAgo) throws Exception {
    String name = folder.getLocation() + "/0000000" + n + ".pop";
    TestWork.writeMessage(name, "From: Ann <ann@example.org>", "Subject: Message " + n, "", "Body");
    new File(name).setLastModified(System.currentTimeMillis() - daysAgo * DAY - 60000);
    new FolderIndex().appendToIndex(name, folder.getLocation(), state);
    return name;
  }
}
