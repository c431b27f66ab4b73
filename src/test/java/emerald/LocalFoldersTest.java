package emerald;

import static emerald.TestWork.pick;
import static emerald.TestWork.row;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.EventQueue;
import java.awt.FileDialog;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import jclass.bwt.JCActionEvent;
import jclass.bwt.JCOutlinerNode;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * The folder and message jobs of a local (POP3) account, run from the main window's menus on
 * .pop files that Folder > Reindex has indexed: three in the Inbox and an empty folder Work.
 */
@Timeout(60)
class LocalFoldersTest {
  static final String ACCOUNT = "acct0001", INBOX = ACCOUNT + "/inbox", TRASH = ACCOUNT + "/trash",
    OUTBOX = ACCOUNT + "/outbox", WORK = ACCOUNT + "/fold0001";
  MailClient client;

  @BeforeEach
  void setUp() throws Exception {
    TestWork.clean();
    TestWork.mailAccount(true, 1, 1, "joe", "pw");
    FolderData work = new FolderData();
    work.setLocation(ACCOUNT);
    work.create();
    work.setDescription("Work");
    work.update();
    mail(INBOX, "10000001", "Alpha", "Ann <ann@example.org>");
    mail(INBOX, "10000002", "Beta", "Bob <bob@example.org>");
    mail(INBOX, "10000003", "Gamma", "Carol <carol@example.org>");
    EventQueue.invokeAndWait(() -> client = TestWork.startClient());
    client.mailerCfg.messageDeletion = false;
    client.mailerCfg.folderDeletion = false;
    TestWork.select(client, INBOX);
    TestWork.press(client, "menuFolderReindex");
  }

  @AfterEach
  void tearDown() {
    TestWork.closeWindowsAndClean();
  }

  static void mail(String folder, String name, String subject, String from) throws Exception {
    TestWork.writeMessage(folder + "/" + name + ".pop", "From: " + from, "To: joe@localhost",
      "Subject: " + subject, "Date: Mon, 14 Dec 2026 10:00:00 +0000", "", "About " + subject);
  }

  /** The tree label of the folder at location, or null when the tree has no such folder. */
  String label(String location) {
    for (Object node : client.folderNodes)
      if (((FolderData) ((JCOutlinerNode) node).getUserData()).getLocation().equals(location))
        return ((JCOutlinerNode) node).getLabelString();
    return null;
  }

  /** Answers the next SelectFolder by choosing the folder shown with this description. */
  static void chooseFolder(String description) {
    TestWork.answer(SelectFolder.class, dialog -> {
      for (int i = 0; i < dialog.folders.getItemCount(); i++)
        if (dialog.folders.getItem(i).trim().equals(description))
          dialog.folders.select(i);
      dialog.actionPerformed(new ActionEvent(dialog.ok, ActionEvent.ACTION_PERFORMED, "Ok"));
    });
  }

  /** Answers the next FolderSettings dialog with a description, delete-read days and icon choice. */
  static void settings(String description, String days, boolean anyMail) {
    TestWork.answer(FolderSettings.class, dialog -> {
      dialog.description.setText(description);
      dialog.deleteReaded.setState(true);
      dialog.deleteDays.setText(days);
      dialog.unreadMail.setState(!anyMail);
      dialog.anyMail.setState(anyMail);
      dialog.actionPerformed(new ActionEvent(dialog.ok, ActionEvent.ACTION_PERFORMED, "Ok"));
    });
  }

  @Test
  void createReindexSetPropertiesAndDeleteFolders() throws Exception {
    String projects = ACCOUNT + "/fold0002";
    // Ok is refused while the days are no number; the folder is made once they are.
    TestWork.answer(FolderSettings.class, dialog -> {
      dialog.deleteDays.setText("ten");
      try {
        TestWork.click(dialog, dialog.ok);
      } catch (NumberFormatException e) {
        settings("Projects", "7", false);
      }
    });
    TestWork.press(client, "menuFolderCreateAtRoot");
    FolderData data = new FolderData(projects);
    assertEquals("Projects", data.getDescription());
    assertTrue(data.deleteReaded);
    assertEquals(7, data.afterDays);
    assertFalse(data.isSystemFolder());
    assertEquals("Projects", label(projects));

    // Files put into the folder are listed and counted once it is reindexed.
    mail(projects, "20000001", "One", "x@example.org");
    mail(projects, "20000002", "Two", "y@example.org");
    TestWork.select(client, projects);
    TestWork.press(client, "menuFolderReindex");
    assertEquals(2, client.messageList.countItems());
    assertEquals("Projects (2)", label(projects));

    settings("Old Projects", "3", true);
    TestWork.press(client, "menuFolderProperties");
    data = new FolderData(projects);
    assertEquals("Old Projects", data.getDescription());
    assertTrue(data.getAnyMailIcon());
    assertFalse(data.getUnreadMailIcon());
    assertEquals(3, data.afterDays);
    assertEquals("Old Projects (2)", label(projects));
    // The dialog's own read and update carry the delete-after days too.
    FolderSettings dialog = new FolderSettings(client);
    dialog.setLocation(projects);
    dialog.read();
    assertEquals("3", dialog.deleteDays.getText());
    dialog.deleteDays.setText("4");
    dialog.update();
    dialog.dispose();
    assertEquals(4, new FolderData(projects).afterDays);

    // A subfolder of the Inbox starts empty and is no system folder like its parent.
    TestWork.select(client, INBOX);
    settings("Archive", "5", false);
    TestWork.press(client, "menuFolderCreateAsChild");
    data = new FolderData(INBOX + "/fold0001");
    assertEquals("Archive", data.getDescription());
    assertFalse(data.isSystemFolder());
    assertEquals(0, data.messages);
    assertEquals("Archive", label(INBOX + "/fold0001"));

    TestWork.select(client, projects);
    TestWork.press(client, "menuFolderDelete");
    assertFalse(new File(projects).exists());
    assertNull(label(projects));
  }

  @Test
  void selectFolderCreatesInTheListedAccount() throws Exception {
    // After a folder is made in an IMAP4 account, the list is read from its server (none answers).
    TestWork.mailAccount(false, 1, 1, "joe", "pw");
    List<String> shown = new ArrayList<>();
    TestWork.answer(SelectFolder.class, dialog -> {
      settings("Projects", "5", false);
      TestWork.click(dialog, dialog.createAsRoot);
      shown.addAll(List.of(dialog.folders.getItems()));
      TestWork.click(dialog, dialog.cancel);
    });
    SelectFolder select = new SelectFolder(client);
    select.currentAccount = "Test IMAP4";
    assertNull(select.doModal());
    assertEquals(List.of(), shown);

    // With no mail account it opens nothing and returns null.
    TestWork.clean();
    assertNull(new SelectFolder(client).doModal());
  }

  /** The progress dialog of a folder job closes on Cancel as on its close box. */
  @Test
  void progressDialogCancels() throws Exception {
    ProgressDialog dialog = new ProgressDialog(client);
    EventQueue.invokeAndWait(() -> {
      dialog.setVisible(true);
      dialog.cancel.dispatchEvent(new ActionEvent(dialog.cancel, ActionEvent.ACTION_PERFORMED, ""));
    });
    assertFalse(dialog.isDisplayable());
  }

  @Test
  void moveCopyDeleteAndEmptyTrash() throws Exception {
    pick(client, "Alpha");
    chooseFolder("Work");
    TestWork.press(client, "menuMessageMove");
    FolderIndex work = new FolderIndex(WORK);
    assertEquals(1, work.getNumber());
    assertTrue(new File(work.getField(row(work, "Alpha"), FolderIndex.FILE)).isFile());
    assertFalse(new File(INBOX, "10000001.pop").exists());
    assertEquals(-1, row(new FolderIndex(INBOX), "Alpha"));
    assertEquals("Work (1)", label(WORK));
    assertEquals("Inbox (2)", label(INBOX));

    pick(client, "Beta");
    chooseFolder("Work");
    TestWork.press(client, "menuMessageCopy");
    assertEquals(2, new FolderIndex(WORK).getNumber());
    assertEquals(2, new FolderIndex(INBOX).getNumber());
    assertEquals("Work (2)", label(WORK));

    pick(client, "Beta");
    TestWork.press(client, "menuMessageDelete");
    assertEquals(1, client.messageList.countItems());
    FolderIndex trash = new FolderIndex(TRASH);
    assertEquals(0, row(trash, "Beta"));
    assertFalse(new File(INBOX, "10000002.pop").exists());

    TestWork.press(client, "menuAccountEmptyTrash");
    assertEquals(0, new FolderIndex(TRASH).getNumber());
    assertFalse(new File(trash.getField(0, FolderIndex.FILE)).exists());

    // Delete All Messages sends a folder's mail to the trash.
    TestWork.select(client, WORK);
    TestWork.press(client, "menuFolderDeleteAll");
    assertEquals(0, new FolderIndex(WORK).getNumber());
    assertEquals(2, new FolderIndex(TRASH).getNumber());
    assertEquals(0, client.messageList.countItems());
  }

  @Test
  void deletesToTrashKeepTheListAndIndexInStep() throws Exception {
    // A move that fails (the middle row's file is a directory) stops the delete; the row moved
    // before it leaves the list and the saved index, the others stay.
    String middle = client.folderIndex.getField(1, FolderIndex.FILE);
    String last = client.folderIndex.getField(2, FolderIndex.SUBJECT);
    new File(middle).delete();
    new File(middle).mkdir();
    EventQueue.invokeAndWait(() -> {
      for (int row = 0; row < 3; row++)
        client.messageList.select(row);
    });
    TestWork.press(client, "menuMessageDelete");
    assertEquals(2, client.messageList.countItems());
    assertEquals(-1, row(new FolderIndex(INBOX), last));
    assertEquals(2, new FolderIndex(INBOX).getNumber());
    assertEquals(0, row(new FolderIndex(TRASH), last));

    // The delete/move maintenance job empties the folder into the trash, saves the index and
    // draws the list again.
    new File(middle).delete();
    mail(INBOX, middle.substring(INBOX.length() + 1, middle.length() - 4), "Beta", "bob@example.org");
    Maintenance job = new Maintenance(client, 1);
    job.folderIndex = client.folderIndex;
    job.messageList = client.messageList;
    job.currentAccount = client.currentAccount;
    job.dlg = new ProgressDialog(client);
    job.run();
    assertEquals(0, client.messageList.countItems());
    assertFalse((Boolean) TestWork.field(client.messageList, "batched"));
    assertEquals(0, new FolderIndex(INBOX).getNumber());
    assertEquals(3, new FolderIndex(TRASH).getNumber());
  }

  @Test
  void upOnTheFirstRowJumpsToTheLastUnreadMessage() throws Exception {
    EventQueue.invokeAndWait(() -> {
      client.folderIndex.setReaded(0, true);
      client.folderIndex.setReaded(1, true);
      client.messageList.select(0);
      client.keyPressed(new KeyEvent(client, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_UP,
        KeyEvent.CHAR_UNDEFINED));
    });
    assertArrayEquals(new int[] {2}, client.messageList.getSelectedIndexes());
  }

  @Test
  void markReadAndUnread() throws Exception {
    pick(client, "Alpha");
    TestWork.press(client, "menuMessageSetAsReaded");
    FolderIndex inbox = new FolderIndex(INBOX);
    assertTrue(inbox.isReaded(row(inbox, "Alpha")));
    assertEquals("Inbox (2)", label(INBOX));
    pick(client, "Alpha");
    TestWork.press(client, "menuMessageSetAsUnreaded");
    assertEquals(3, new FolderIndex(INBOX).getUnreaded());
    assertEquals("Inbox (3)", label(INBOX));

    // A previewed message is marked read once it stayed selected for the configured seconds.
    client.mailerCfg.seconds = 1;
    Thread background = new Thread(client);
    background.start();
    pick(client, "Beta");
    TestWork.waitFor(() -> {
      FolderIndex index = new FolderIndex(INBOX);
      return index.isReaded(row(index, "Beta"));
    });
    background.interrupt();
    background.join();
    assertEquals(2, new FolderIndex(INBOX).getUnreaded());
    assertEquals("Inbox (2)", label(INBOX));
  }

  @Test
  void findAndOpenAMessage() throws Exception {
    TestWork.press(client, "menuToolsFind");
    FindMessages find = TestWork.waitForWindow(FindMessages.class);
    EventQueue.invokeAndWait(() -> {
      find.search.select(3);
      find.text.setText("CAROL");
      find.actionPerformed(new ActionEvent(find.start, ActionEvent.ACTION_PERFORMED, "Start"));
    });
    assertEquals(1, find.messageList.countItems());
    EventQueue.invokeAndWait(() -> {
      find.messageList.select(0);
      find.actionPerformed(new JCActionEvent(find.messageList, null));
    });
    assertTrue(Arrays.stream(Window.getWindows())
      .anyMatch(w -> w instanceof MessageReadWindow && w.isShowing()));
    // The read window writes the index when it closes; the list and counters show it at once.
    assertTrue(client.folderIndex.isReaded(row(client.folderIndex, "Gamma")));
    assertEquals("Inbox (2)", label(INBOX));
  }

  @Test
  void saveAsCopiesTheSelectedMessage() throws Exception {
    pick(client, "Beta");
    TestWork.answer(FileDialog.class, dialog -> {
      dialog.setDirectory(new File(".").getAbsolutePath());
      dialog.setFile("saved.tmp");
      dialog.setVisible(false);
    });
    TestWork.press(client, "menuFileSaveAs");
    assertArrayEquals(Files.readAllBytes(Path.of(INBOX, "10000002.pop")),
      Files.readAllBytes(Path.of("saved.tmp")));
  }

  @Test
  void indexCountsFollowTheFiles() throws Exception {
    FolderIndex inbox = new FolderIndex(INBOX);
    assertEquals(3, inbox.getUnreaded());
    inbox.read(INBOX);
    assertEquals(3, inbox.getUnreaded());
    mail(INBOX, "10000004", "Delta", "dan@example.org");
    new File(INBOX, "10000001.pop").delete();
    inbox.reindex();
    assertEquals(3, inbox.getNumber());
    assertEquals(3, inbox.getUnreaded());
    assertEquals(-1, row(inbox, "Alpha"));
    // Deleting a read message leaves the unread count; undeleting brings it back read.
    inbox.setReaded(0, true);
    inbox.setDeleted(0, true);
    assertEquals(2, inbox.getUnreaded());
    inbox.setDeleted(0, false);
    assertEquals(2, inbox.getUnreaded());
    inbox.setDeleted(1, true);
    assertEquals(1, inbox.getUnreaded());

    // Queueing into the Outbox while it is on screen appends to the shown index: one line each.
    TestWork.select(client, OUTBOX);
    for (String name : new String[] {"30000001", "30000002"}) {
      mail(OUTBOX, name, "Out " + name, "joe@localhost");
      client.folderIndex.appendToIndex(OUTBOX + "/" + name + ".pop", OUTBOX, FolderIndex.OUTGOING);
    }
    assertEquals(2, new FolderIndex(OUTBOX).getNumber());
    assertEquals(FolderIndex.OUTGOING, new FolderIndex(OUTBOX).getMessageState(0));
  }

  @Test
  void textWriterReplacesWhatTheFileHeld() throws Exception {
    Files.writeString(Path.of("written.tmp"), "a longer old content");
    TextWriter writer = new TextWriter("written.tmp");
    writer.writeLine("new");
    writer.close();
    assertEquals("new\r\n", Files.readString(Path.of("written.tmp")));
  }

  @Test
  void trashDeletesForGoodAndTakesNoMovedMail() throws Exception {
    pick(client, "Alpha");
    TestWork.press(client, "menuMessageDelete");
    String file = new FolderIndex(TRASH).getField(0, FolderIndex.FILE);
    TestWork.select(client, TRASH);
    pick(client, "Alpha");
    TestWork.press(client, "menuMessageDelete");
    assertEquals(0, new FolderIndex(TRASH).getNumber());
    assertFalse(new File(file).exists());

    // Outbox, Trash and Drafts are offered neither as targets of a move nor as parents.
    Set<String> offered = new TreeSet<>();
    TestWork.select(client, INBOX);
    pick(client, "Beta");
    TestWork.answer(SelectFolder.class, dialog -> {
      for (String item : dialog.folders.getItems())
        offered.add(item.trim());
      dialog.actionPerformed(new ActionEvent(dialog.cancel, ActionEvent.ACTION_PERFORMED, ""));
    });
    TestWork.press(client, "menuMessageMove");
    assertEquals(Set.of("Inbox", "Sent Mail", "Work"), offered);
    TestWork.select(client, OUTBOX);
    TestWork.answer(MsgBox2.class, box ->
      box.actionPerformed(new ActionEvent(box.button1, ActionEvent.ACTION_PERFORMED, "Ok")));
    TestWork.press(client, "menuFolderCreateAsChild");
    assertFalse(new File(OUTBOX, "fold0001").exists());
  }

  @Test
  void linksOpenComposeOrTheBrowserCommand() throws Exception {
    // The browser command's %f takes the link; here the command copies a file to the link's name.
    client.mailerCfg.browserCommand = "cp " + INBOX + "/10000001.pop %f";
    EventQueue.invokeAndWait(() -> client.actionPerformed(
      new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "link.tmp")));
    TestWork.waitFor(() -> new File("link.tmp").length() > 0);
    EventQueue.invokeAndWait(() -> client.actionPerformed(
      new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "friend@example.net")));
    MessageComposeWindow compose = TestWork.waitForWindow(MessageComposeWindow.class);
    assertEquals("friend@example.net", compose.toList.elementAt(0));
  }
}
