/*
 * Exercises the IMAP4 account through the main window and the Imap4 and FolderIndex classes,
 * against GreenMail IMAP and SMTP servers on free ports with the user joe and password secret.
 * Most tests call folders to create and subscribe server mailboxes, then open to write the
 * account, start the client, find the IMAP4 account node and expand it, which logs in. They then
 * press menu actions or call the server session directly, and check the results in GreenMail's
 * stored folders, messages and flags through its host manager. Dialogs a step will open are
 * answered beforehand with TestWork.answer. The fields frame, account and node are set by open or
 * the test and read by toggle, labels and select; clean closes windows and clears files before and
 * after each test.
 */
package emerald;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.icegreen.greenmail.configuration.GreenMailConfiguration;
import com.icegreen.greenmail.junit5.GreenMailExtension;
import com.icegreen.greenmail.store.MailFolder;
import com.icegreen.greenmail.store.StoredMessage;
import com.icegreen.greenmail.user.GreenMailUser;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;
import com.icegreen.greenmail.util.ServerSetupTest;
import jakarta.mail.Flags;
import jakarta.mail.internet.MimeMultipart;
import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import jclass.bwt.JCActionEvent;
import jclass.bwt.JCOutlinerEvent;
import jclass.bwt.JCOutlinerFolderNode;
import jclass.bwt.JCOutlinerNode;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.extension.RegisterExtension;

/** The IMAP4 account jobs, run through the main window against GreenMail's IMAP4 and SMTP servers. */
@Timeout(60)
class Imap4Test {
  @RegisterExtension
  static GreenMailExtension gm = new GreenMailExtension(new ServerSetup[] {
      ServerSetupTest.IMAP.dynamicPort(), ServerSetupTest.SMTP.dynamicPort()})
      .withConfiguration(GreenMailConfiguration.aConfig().withUser("joe@localhost", "joe", "secret"));

  /**
   * Set by open or by the test; helpers read them, so a test calls open before any helper that
   * uses node.
   */
  MailClient frame;
  AccountData account;
  JCOutlinerFolderNode node;

  @BeforeEach
  @AfterEach
  void clean() {
    // Runs both before and after each test, so leftover windows and files do not reach the next
    // one.
    TestWork.closeWindowsAndClean();
  }

  @Test
  void createOpenAndCloseAccount() throws Exception {
    // The folders must exist and be subscribed before expanding, since the expanded node lists the
    // subscribed folders.
    folders("INBOX", "Work");
    frame = TestWork.startClient();
    // Account > Create Mail...: the IMAP4 choice and no password.
    TestWork.answer(AccountProperties.class, d -> {
      d.general.description.setText("Server");
      d.receive.imap4.setState(true);
      d.receive.serverName.setText("127.0.0.1");
      d.receive.port.setText(String.valueOf(gm.getImap().getPort()));
      d.receive.userID.setText("joe");
      TestWork.click(d, d.ok);
    });
    // Opens the account properties dialog, which the answer registered above fills and confirms.
    frame.createAccount(false);
    node = (JCOutlinerFolderNode) frame.folderTree.getRootNode().getChildren().elementAt(0);
    account = (AccountData) node.getUserData();
    // Reading the account back from disk shows the IMAP4 choice was stored, not only held in
    // memory.
    assertTrue(new AccountData(account.getLocation()).imap4);
    // Expanding asks for the password, logs in and lists the subscribed folders.
    TestWork.answer(PasswordDialog2.class, d -> {
      d.password.setText("secret");
      TestWork.click(d, d.button1);
    });
    toggle(2);
    assertEquals(List.of("INBOX", "Work"), labels());
    // Collapsing logs out: the server session is dropped, the password typed for the session is
    // cleared and the folder nodes are removed.
    toggle(1);
    assertNull(account.server);
    assertEquals("", account.temporaryPassword);
    assertTrue(labels().isEmpty());
  }

  @Test
  void openFolderPreviewAndReadMessages() throws Exception {
    // Each message goes through GreenMail's SMTP server to joe's INBOX, in delivery order.
    deliver("First");
    deliver("Second");
    open("INBOX");
    select("INBOX");
    assertEquals(2, frame.messageList.countItems());
    // Rows run from the newest message, so row 0 is "Second"; field 2 is the subject.
    assertEquals("Second", frame.folderIndex.getField(0, 2));
    assertEquals(2, frame.folderIndex.getUnreaded());
    // The preview fetches the message into temp.pop; GreenMail keeps no line end after the body.
    frame.messageList.select(1);
    // Row 1 is the older message, "First", whose preview was written to temp.pop.
    String preview = read("temp.pop");
    assertTrue(preview.contains("Subject: First\r\n"), preview);
    assertTrue(preview.endsWith("\r\n\r\none\r\nlast line\r\n"), preview);
    TestWork.press(frame, "menuMessageRead");
    // Read windows are kept in messageWindows; the last one added is the one just opened.
    MessageReadWindow window = (MessageReadWindow) frame.messageWindows.lastElement();
    assertEquals("First", window.subject.getText());
    // A second message goes into the open window.
    frame.messageList.deselect(1);
    frame.messageList.select(0);
    TestWork.press(frame, "menuMessageRead");
    assertEquals("Second", window.subject.getText());
    // Only one read window exists, so the second message replaced the first in it.
    assertEquals(1, frame.messageWindows.size());
  }

  @Test
  void deleteUndeleteAndCompact() throws Exception {
    deliver("First");
    deliver("Second");
    open("INBOX");
    select("INBOX");
    // With this setting off, the delete runs with no dialog answered.
    frame.mailerCfg.messageDeletion = false;
    frame.messageList.select(0);
    TestWork.press(frame, "menuMessageDelete");
    // Row 0 is the newest message, GreenMail's index 1, which now carries \Deleted on the server.
    assertTrue(message("INBOX", 1).isSet(Flags.Flag.DELETED));
    // State 5 is the row state for a deleted message, as flagsBecomeMessageStates shows.
    assertEquals(5, frame.folderIndex.getMessageState(0));
    TestWork.press(frame, "menuMessageUndelete");
    assertFalse(message("INBOX", 1).isSet(Flags.Flag.DELETED));
    TestWork.press(frame, "menuMessageDelete");
    // Purge expunges the flagged message, leaving "First" alone at index 0.
    TestWork.press(frame, "menuFolderPurge");
    assertEquals(1, folder("INBOX").getMessageCount());
    assertEquals("First", message("INBOX", 0).getMimeMessage().getSubject());
    assertEquals(1, frame.messageList.countItems());
  }

  @Test
  void createSubscribeUnsubscribeAndDeleteFolders() throws Exception {
    open("INBOX");
    select("INBOX");
    // Registers the answer for the folder name dialog that the next menu action opens.
    imapDialog("Work");
    TestWork.press(frame, "menuFolderCreateAtRoot");
    assertEquals(List.of("INBOX", "Work"), labels());
    // The new folder exists on the server and is empty.
    assertEquals(0, folder("Work").getMessageCount());
    imapDialog("Work");
    // Unsubscribing removes the folder from the tree.
    TestWork.press(frame, "menuFolderUnSubscribe");
    assertEquals(List.of("INBOX"), labels());
    imapDialog("Work");
    TestWork.press(frame, "menuFolderSubscribe");
    assertEquals(List.of("INBOX", "Work"), labels());
    select("Work");
    // With this setting off, the folder delete runs with no dialog answered.
    frame.mailerCfg.folderDeletion = false;
    TestWork.press(frame, "menuFolderDelete");
    assertEquals(List.of("INBOX"), labels());
    // A null folder means the mailbox is gone from the server, not only from the tree.
    assertNull(folder("Work"));
  }

  @Test
  void setSpecialFolders() throws Exception {
    open("INBOX", "Drafts", "Queue", "Sent");
    String[][] choices = {{"Drafts", "menuFolderSetDrafts"}, {"Queue", "menuFolderSetOutbox"},
      {"Sent", "menuFolderSetSentMail"}};
    // Each folder is selected first, so the menu action applies to it.
    for (String[] choice : choices) {
      select(choice[0]);
      TestWork.press(frame, choice[1]);
    }
    // Reading the account back from disk shows the three choices were saved.
    AccountData stored = new AccountData(account.getLocation());
    assertEquals("Drafts", stored.draftsFolder);
    assertEquals("Queue", stored.outboxFolder);
    assertEquals("Sent", stored.sentMailFolder);
  }

  @Test
  void saveDraftQueueAndSendQueued() throws Exception {
    folders("Drafts", "Outbox", "Sent");
    open("INBOX");
    // These are set on the live account the client uses, without writing them to disk.
    account.draftsFolder = "Drafts";
    account.outboxFolder = "Outbox";
    account.sentMailFolder = "Sent";
    select("INBOX");
    compose("Kept", "buttonSave");
    assertEquals("Kept", message("Drafts", 0).getMimeMessage().getSubject());
    // With an outbox folder set, Send appends the message there instead of sending it.
    compose("Queued", "buttonSend");
    assertEquals("Queued", message("Outbox", 0).getMimeMessage().getSubject());
    // Sending runs off the test thread, hence the waits that follow.
    TestWork.press(frame, "menuAccountSend");
    // To and Cc are written as X-To and X-Cc in the stored form.
    TestWork.waitFor(Imap4Test::deliveredToAll);
    // After sending, the message leaves Outbox and a copy is appended to Sent.
    TestWork.waitFor(() -> folder("Outbox").getMessageCount() == 0 && folder("Sent").getMessageCount() == 1);
    assertEquals("Queued", message("Sent", 0).getMimeMessage().getSubject());
  }

  @Test
  void queuedAttachmentIsAPartAndAFailedStoreKeepsTheWindow() throws Exception {
    folders("Outbox");
    open("INBOX");
    // An outbox folder the server does not have: the append fails.
    account.outboxFolder = "Gone";
    select("INBOX");
    // The append to the missing folder failed, so the window is still showing.
    MessageComposeWindow window = compose("Queued", "buttonSend");
    assertTrue(window.isShowing());
    Files.write(new File("part.tmp").toPath(), "attached".getBytes(StandardCharsets.ISO_8859_1));
    window.attachmentList.add(new File("part.tmp").getAbsolutePath());
    // Points this window's queue at the Outbox that exists, then sends again with the attachment
    // added.
    window.setImapOutboxFolder("Outbox");
    TestWork.press(window, "buttonSend");
    MimeMultipart parts = (MimeMultipart) message("Outbox", 0).getMimeMessage().getContent();
    // Part 0 is the body and part 1 is the attachment, named after the file.
    assertEquals("part.tmp", parts.getBodyPart(1).getFileName());
  }

  @Test
  void moveAndCopyBetweenImapAndLocalFolders() throws Exception {
    deliver("Mail");
    // A second account, with POP3 port 1 and GreenMail's SMTP port, is shown as "Test POP3" and
    // serves as the local target.
    AccountData local = TestWork.mailAccount(true, 1, gm.getSmtp().getPort(), "ann", "pw");
    open("INBOX", "Work");
    select("INBOX");
    List<String> offered = new ArrayList<>();
    // The dialog opens on the IMAP account and offers its server folders.
    pick("Test POP3", "Inbox", offered);
    frame.messageList.select(0);
    TestWork.press(frame, "menuMessageCopy");
    // These are the folders offered before the dialog switched accounts: the IMAP account's
    // subscribed server folders.
    assertEquals(List.of("INBOX", "Work"), offered);
    // The copy above already put one message into the local inbox; this answer serves the move.
    pick("Test POP3", "Inbox", null);
    TestWork.press(frame, "menuMessageMove");
    // The move flags the server message \Deleted.
    assertTrue(message("INBOX", 0).isSet(Flags.Flag.DELETED));
    FolderIndex inbox = new FolderIndex(local.getLocation() + "/inbox");
    // The copy and then the move each add one local message: 0 + 1 + 1 = 2.
    assertEquals(2, inbox.getNumber());
    assertEquals("Mail", inbox.getField(1, 2));
    // From the local inbox to the server folder Work; the local message goes.
    TestWork.select(frame, local.getLocation() + "/inbox");
    frame.messageList.select(0);
    // Field 10 holds the message's file path, checked at 842 after it moves to the server.
    String file = frame.folderIndex.getField(0, 10);
    pick("Test IMAP4", "Work", null);
    TestWork.press(frame, "menuMessageMove");
    assertEquals("Mail", message("Work", 0).getMimeMessage().getSubject());
    // Moving one message out leaves 2 - 1 = 1 in the local inbox.
    assertEquals(1, new FolderIndex(local.getLocation() + "/inbox").getNumber());
    assertFalse(new File(file).exists());
  }

  @Test
  void idleOpenAccountSendsKeepAlive() throws Exception {
    deliver("Mail");
    open("INBOX");
    // lastActivity is set 100 s back, so the run loop sees the session as idle.
    long idle = System.currentTimeMillis() - 100000;
    account.server.lastActivity = idle;
    Thread run = new Thread(frame);
    run.start();
    // lastActivity advancing more than a second past the set value shows the run loop sent the
    // keep-alive.
    TestWork.waitFor(() -> account.server.lastActivity > idle + 1000);
    run.interrupt();
    // The NOOP reply was read, so the session goes on in step.
    assertEquals(1, account.server.select("INBOX"));
  }

  @Test
  void sendSelectsTheFolderAgainWhenTheOutboxIsEmpty() throws Exception {
    deliver("First");
    deliver("Second");
    open("INBOX", "Outbox");
    account.outboxFolder = "Outbox";
    select("INBOX");
    frame.messageList.select(0);
    // Sent at once, while the list still shows INBOX with row 0 selected.
    compose("Sent now", "buttonSendNow");
    TestWork.waitFor(Imap4Test::deliveredToAll);
    // disableButtons turns false once the send job is over, so the next preview is not mixed with
    // the send.
    TestWork.waitFor(() -> !(Boolean) TestWork.field(frame, "disableButtons"));
    // The preview fetch reads from INBOX again.
    frame.messageList.deselect(0);
    // Row 1 is the older message, "First".
    frame.messageList.select(1);
    assertTrue(read("temp.pop").contains("Subject: First\r\n"));
  }

  @Test
  void viewAttachmentsListsThePreviewedMessage() throws Exception {
    // Arguments are recipient, sender, subject, text, attachment bytes, content type, file name
    // and description.
    GreenMailUtil.sendAttachmentEmail("joe@localhost", "ann@localhost", "Photo", "Here it is",
      new byte[] {1, 2, 3}, "application/octet-stream", "data.bin", "Data", gm.getSmtp().getServerSetup());
    open("INBOX");
    select("INBOX");
    frame.messageList.select(0);
    List<Object> names = new ArrayList<>();
    TestWork.answer(Attachments.class, d -> {
      // The private msg field is the message the dialog shows; names are kept only when the list
      // shows one line for each of its attachments.
      Message shown = (Message) TestWork.field(d, "msg");
      if (d.list.countItems() == shown.attach.size())
        names.addAll(shown.attach);
      d.dispose();
    });
    TestWork.press(frame, "menuMessageAttachments");
    // One name means the dialog listed the single attachment of the previewed message.
    assertEquals(1, names.size());
  }

  @Test
  void setAsReadAndUnreadShowOnTheList() throws Exception {
    deliver("Mail");
    open("INBOX");
    select("INBOX");
    frame.messageList.select(0);
    TestWork.press(frame, "menuMessageSetAsReaded");
    // State 1 is read; the summary's unread count follows.
    assertEquals(1, frame.folderIndex.getMessageState(0));
    assertEquals("1 message in folder (0 unread)", frame.folderSummary.getText());
    // The list is drawn anew, so the row is selected again.
    frame.messageList.select(0);
    TestWork.press(frame, "menuMessageSetAsUnreaded");
    assertEquals(0, frame.folderIndex.getMessageState(0));
    assertEquals("1 message in folder (1 unread)", frame.folderSummary.getText());
  }

  @Test
  void printSortAndPreferencesOnTheList() throws Exception {
    deliver("First");
    deliver("Second");
    open("INBOX");
    select("INBOX");
    // Alt+P prints the message the preview fetched.
    frame.messageList.select(1);
    // Alt+P is sent to the list, and the printed output is checked for the text of "First".
    assertTrue(ReadWindowTest.print(() -> ReadWindowTest.key(frame.messageList.getList(),
      KeyEvent.ALT_DOWN_MASK, KeyEvent.VK_P)).contains(ReadWindowTest.ps("First")));
    // A header click sorts the list, and confirming the preferences draws it again.
    EventQueue.invokeAndWait(() -> frame.actionPerformed(new JCActionEvent(frame.messageList, "Subject")));
    assertEquals("First", frame.folderIndex.getField(0, 2));
    // The row reselected after the sort previews and deletes its own server message.
    assertTrue(read("temp.pop").contains("Subject: First\r\n"));
    TestWork.press(frame, "menuMessageRead");
    assertEquals("First", ((MessageReadWindow) frame.messageWindows.lastElement()).subject.getText());
    frame.mailerCfg.messageDeletion = false;
    TestWork.press(frame, "menuMessageDelete");
    assertTrue(message("INBOX", 0).isSet(Flags.Flag.DELETED));
    // The preferences dialog is confirmed through its private ok button.
    TestWork.answer(Preferences.class, d -> d.actionPerformed(new ActionEvent(TestWork.field(d, "ok"), 0, "")));
    TestWork.press(frame, "menuFilePreferences");
    // After redrawing, the list still shows both messages, the deleted one included.
    assertEquals(2, frame.messageList.countItems());
  }

  // The rules the jobs rest on

  @Test
  void flagsBecomeMessageStates() throws Exception {
    // GreenMail indexes these 0 to 3 in delivery order: Plain, Seen, Gone, Read and gone.
    for (String subject : new String[] {"Plain", "Seen", "Gone", "Read and gone"})
      deliver(subject);
    flag(1, Flags.Flag.SEEN);
    flag(2, Flags.Flag.DELETED);
    flag(3, Flags.Flag.SEEN);
    flag(3, Flags.Flag.DELETED);
    open("INBOX");
    FolderIndex index = new FolderIndex(account.server, "INBOX");
    // Rows run from the newest message: \Deleted wins over \Seen, and no flag is unread.
    int[] states = new int[4];
    for (int row = 0; row < 4; row++)
      states[row] = index.getMessageState(row);
    // Newest first: row 0 is "Read and gone" (Seen and Deleted, so 5), row 1 "Gone" (5), row 2
    // "Seen" (1) and row 3 "Plain" (0).
    assertEquals("[5, 5, 1, 0]", java.util.Arrays.toString(states));
    // Only "Plain" has no flag, so one message is unread.
    assertEquals(1, index.getUnreaded());
    // Reading the folder again gives the same count from the server flags.
    index.read("INBOX");
    assertEquals(1, index.getUnreaded());
    // A forced delete expunges at once, with the messages flagged before.
    account.server.delete(1, true);
    assertEquals(1, folder("INBOX").getMessageCount());
    assertEquals("Seen", message("INBOX", 0).getMimeMessage().getSubject());
    // Set as read stores \Seen; a move whose copy the server refuses keeps the message.
    message("INBOX", 0).setFlag(Flags.Flag.SEEN, false);
    account.server.setReaded(1);
    assertTrue(message("INBOX", 0).isSet(Flags.Flag.SEEN));
    // The copy to a folder that does not exist fails, so the move leaves the message in place and
    // unflagged.
    account.server.copy(1, "Missing", true);
    assertEquals(1, folder("INBOX").getMessageCount());
    assertFalse(message("INBOX", 0).isSet(Flags.Flag.DELETED));
    folders("Work");
    account.server.copy(1, "Work", true);
    // Once Work exists, the move copies the message there and removes it from INBOX.
    assertEquals(0, folder("INBOX").getMessageCount());
    assertEquals("Seen", message("Work", 0).getMimeMessage().getSubject());
  }

  @Test
  void draftsOutboxAndSentFoldersRoute() throws Exception {
    // Drafts exists on the server, but the account does not name it as its drafts folder until
    // later.
    folders("Drafts");
    open("INBOX", "Drafts");
    // Without a drafts folder Save stores nothing and the window stays; without an outbox Queue
    // goes through the local outbox and is sent at once.
    select("INBOX");
    MessageComposeWindow kept = compose("Kept", "buttonSave");
    assertTrue(kept.isShowing());
    assertEquals(0, folder("Drafts").getMessageCount());
    compose("Sent now", "buttonSend");
    TestWork.waitFor(Imap4Test::deliveredToAll);
    // The local outbox holds .job files until they are sent; none left means the queued message
    // went out.
    TestWork.waitFor(() -> new File(account.getLocation() + "/outbox").list((d, n) -> n.endsWith(".job")).length == 0);
    // A message of the drafts folder opens for editing, not for reading.
    account.draftsFolder = "Drafts";
    compose("Kept", "buttonSave");
    select("Drafts");
    frame.messageList.select(0);
    // An action event from the list with no command opens the selected message, as a double click
    // would.
    frame.actionPerformed(new JCActionEvent(frame.messageList, null));
    assertEquals("Kept", TestWork.waitForWindow(MessageComposeWindow.class).subject.getText());
    assertTrue(frame.messageWindows.isEmpty());
  }

  @Test
  void queuedDraftRecipientsAreReadBack() throws Exception {
    open("INBOX");
    // The draft carries To and Cc, a folded Cc line, and the X-To, X-Cc and X-Bcc headers that
    // queued messages use.
    String draft = "From: \"Joe\" <joe@localhost>\r\nTo: Ann <ann@localhost>\r\nX-To: bob@localhost\r\n"
      + "Cc: \"Carl\" <carl@localhost>,\r\n dan@localhost,\r\nX-Cc: Eve <eve@localhost>\r\n"
      + "X-Bcc: fay@localhost\r\nSubject: Plan\r\n\r\nHello\r\n";
    Files.write(new File("draft.tmp").toPath(), draft.getBytes(StandardCharsets.ISO_8859_1));
    // Appended to the selected folder, whose untagged replies come before the tagged one.
    account.server.select("INBOX");
    assertTrue(account.server.appendMessage("draft.tmp", "INBOX"));
    // Message 1 is split into the text to send (send.tmp) and the recipient list for the job
    // (job.tmp).
    assertTrue(account.server.readToSend(1, "send.tmp", "job.tmp"));
    // The copy that is sent keeps no Bcc header.
    assertEquals(draft.replace("X-Bcc: fay@localhost\r\n", ""), read("send.tmp"));
    // The sender comes first, then each address in header order: To, X-To, both folded Cc
    // addresses, X-Cc and X-Bcc.
    assertEquals("joe@localhost\r\nann@localhost\r\nbob@localhost\r\ncarl@localhost\r\ndan@localhost\r\n"
      + "eve@localhost\r\nfay@localhost\r\n", read("job.tmp"));
  }

  @Test
  void loginQuotesUserAndPasswordThroughASocks4Firewall() throws Exception {
    // The password holds a space, a double quote and a backslash, which an IMAP quoted string must
    // escape with a backslash.
    gm.getUserManager().createUser("bob@localhost", "bob", "my \"pass\\word");
    AccountData bob = TestWork.mailAccount(false, gm.getImap().getPort(), gm.getSmtp().getPort(), "bob",
      "my \"pass\\word");
    // The session is built with no main window, straight from the account.
    Imap4 imap4 = new Imap4(null, bob);
    // The SOCKS 4 relay from CheckMailTest carries this single connection.
    imap4.useFirewall("127.0.0.1", CheckMailTest.socks4());
    assertTrue(imap4.connect());
    assertTrue(imap4.login());
    imap4.logout();
    imap4.close();
  }

  // Helpers

  /** An IMAP4 account on the GreenMail servers, opened in the main window, with these folders. */
  private void open(String... names) throws Exception {
    // The folders must exist before the client starts, since expanding lists the subscribed ones.
    folders(names);
    // The false first argument gives an IMAP4 account on GreenMail's IMAP and SMTP ports.
    account = TestWork.mailAccount(false, gm.getImap().getPort(), gm.getSmtp().getPort(), "joe", "secret");
    frame = TestWork.startClient();
    // If several account nodes were IMAP4, the last one found would be used.
    for (Object child : frame.folderTree.getRootNode().getChildren())
      if (((AccountData) ((JCOutlinerNode) child).getUserData()).imap4)
        node = (JCOutlinerFolderNode) child;
    // The account is taken from the node, so the test changes the instance the client uses, not
    // the written copy.
    account = (AccountData) node.getUserData();
    // Expanding logs in with the stored password and lists the folders.
    toggle(2);
  }

  /** Expands (2) or collapses (1) the account node, as its box does. */
  private void toggle(int state) {
    node.setState(state);
    // The handler is called directly, as the outliner would call it after a click on the box.
    frame.outlinerFolderStateChangeEnd(new JCOutlinerEvent(frame.folderTree, node));
  }

  private List<String> labels() {
    List<String> labels = new ArrayList<>();
    for (Object child : node.getChildren())
      labels.add(((JCOutlinerNode) child).getLabelString());
    return labels;
  }

  private void select(String label) {
    // A label that matches no child selects nothing.
    for (Object child : node.getChildren())
      if (((JCOutlinerNode) child).getLabelString().equals(label))
        frame.folderTree.selectNode((JCOutlinerNode) child, null);
  }

  /** Answers the next IMAP Manager dialog with a folder name. */
  private void imapDialog(String name) {
    TestWork.answer(UnSubscribeDialog.class, d -> {
      d.folder.setText(name);
      TestWork.click(d, d.button1);
    });
  }

  /** Answers the next Select Folder dialog with an account and a folder, noting what it first offered. */
  private void pick(String accountName, String folder, List<String> offered) {
    TestWork.answer(SelectFolder.class, d -> {
      // The folders are noted before the account changes, so they are those of the account the
      // dialog opened on.
      if (offered != null)
        offered.addAll(List.of(d.folders.getItems()));
      d.accounts.select(accountName);
      // Selecting in code fires no item event in AWT, so the change is passed to the dialog by
      // hand to reload its folder list.
      d.itemStateChanged(new ItemEvent(d.accounts, ItemEvent.ITEM_STATE_CHANGED, accountName,
        ItemEvent.SELECTED));
      // A folder not offered gives index -1.
      d.folders.select(List.of(d.folders.getItems()).indexOf(folder));
      TestWork.click(d, d.ok);
    });
  }

  /** Writes a message to Ann and Carl in a new compose window and presses the button. */
  private MessageComposeWindow compose(String subject, String button) throws Exception {
    TestWork.press(frame, "menuMessageNew");
    MessageComposeWindow window = TestWork.waitForWindow(MessageComposeWindow.class);
    // The To field and the three recipient lists are filled separately; deliveredToAll checks the
    // To, Cc and Bcc addresses.
    window.to.add("ann@localhost");
    window.toList.addElement("ann@localhost");
    window.ccList.addElement("Carl <carl@localhost>");
    window.bccList.addElement("dan@localhost");
    window.subject.setText(subject);
    window.body.setText("Hello\n");
    TestWork.press(window, button);
    return window;
  }

  private static GreenMailUser user() {
    // Looked up by the login joe.
    return gm.getUserManager().getUser("joe");
  }

  /** Creates the folders that are missing on the server and subscribes to all of them. */
  private static void folders(String... names) throws Exception {
    for (String name : names) {
      // Creates only a missing mailbox but subscribes every named one, so folders that already
      // exist still show in the tree.
      if (folder(name) == null)
        gm.getManagers().getImapHostManager().createMailbox(user(), name);
      gm.getManagers().getImapHostManager().subscribe(user(), name);
    }
  }

  private static MailFolder folder(String name) {
    return gm.getManagers().getImapHostManager().getFolder(user(), name);
  }

  private static StoredMessage message(String folder, int i) {
    // GreenMail's message list is 0-based in arrival order, unlike IMAP sequence numbers.
    return folder(folder).getMessages().get(i);
  }

  private static void flag(int i, Flags.Flag flag) {
    message("INBOX", i).setFlag(flag, true);
  }

  private static void deliver(String subject) {
    // The body has two lines and no final line end, the tail checked in
    // openFolderPreviewAndReadMessages.
    GreenMailUtil.sendTextEmail("joe@localhost", "ann@localhost", subject, "one\r\nlast line",
      gm.getSmtp().getServerSetup());
  }

  /** Whether Ann, Carl (Cc) and Dan (Bcc) each got one message. */
  private static boolean deliveredToAll() {
    for (String to : new String[] {"ann@localhost", "carl@localhost", "dan@localhost"}) {
      GreenMailUser user = gm.getUserManager().getUserByEmail(to);
      // An address with no user yet counts as not delivered; each must hold exactly one message.
      if (user == null || gm.getManagers().getImapHostManager().getFolder(user, "INBOX").getMessageCount() != 1)
        return false;
    }
    return true;
  }

  private static String read(String name) throws Exception {
    // Decoded as ISO-8859-1, one character per byte, to compare with the CRLF text exactly.
    return new String(Files.readAllBytes(new File(name).toPath()), StandardCharsets.ISO_8859_1);
  }

}
