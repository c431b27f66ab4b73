/*
 * Tests outgoing mail against a GreenMail SMTP and POP3 server running on dynamic ports. Each test
 * builds an account through TestWork, usually opens and fills a compose window through the compose
 * helper, and drives buttons and menu commands. It then checks the queue, sent and drafts folders
 * on disk and the messages GreenMail received. The client field holds the main window that later
 * menu commands run against.
 */
package emerald;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.function.Consumer;

import jakarta.mail.internet.MimeMessage;
import jakarta.mail.internet.MimeMultipart;
import jclass.bwt.JCActionEvent;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.extension.RegisterExtension;

import com.icegreen.greenmail.junit5.GreenMailExtension;
import com.icegreen.greenmail.util.ServerSetup;
import com.icegreen.greenmail.util.ServerSetupTest;

/** Composes, queues and sends mail over SMTP to GreenMail. */
class SendMailTest {
  /**
   * Static, so the extension manages a single server for the class; the account reads its actual
   * ports back through getPop3 and getSmtp.
   */
  @RegisterExtension
  static GreenMailExtension greenMail =
      new GreenMailExtension(ServerSetup.dynamicPort(ServerSetupTest.SMTP_POP3));

  /**
   * Set by compose or by startClient before any menu command is run on it.
   */
  private MailClient client;

  @BeforeEach
  void setUp() {
    TestWork.clean();
    // These are the credentials each account here is built with, so POP login succeeds unless a
    // test sets another password.
    greenMail.setUser("joe@localhost", "joe", "secret");
  }

  @AfterEach
  void tearDown() {
    TestWork.closeWindowsAndClean();
    // The single-send test creates debug.flg and then reads smtp.log, so both are removed after
    // every test.
    new File("debug.flg").delete();
    new File("smtp.log").delete();
  }

  @Test
  @Timeout(60)
  void queueThenSendQueuedMessages() throws Exception {
    // i * 7 is cut to a byte, so values wrap, for example i = 37 gives 259, stored as 3. 301 is
    // not a multiple of 3, so a base64 form of it ends in padding.
    byte[] attachment = new byte[301];
    for (int i = 0; i < attachment.length; i++)
      attachment[i] = (byte) (i * 7);
    Files.write(new File("attachment.tmp").toPath(), attachment);
    MessageComposeWindow compose = compose(account -> {});
    String path = new File("attachment.tmp").getAbsolutePath();
    EventQueue.invokeAndWait(() -> compose.attachmentList.add(path));
    // The body is encoded in the configured charset, not the platform's.
    client.mailerCfg.defaultEncoding = "ISO8859_2";
    EventQueue.invokeAndWait(() -> compose.body.setText("Hello there\n.\nsecond line \u0142\n"));
    // buttonSend only queues: it writes a .job and a .pop with the same base name into the outbox.
    TestWork.press(compose, "buttonSend");
    File[] jobs = new File("acct0001/outbox").listFiles((dir, name) -> name.endsWith(".job"));
    assertEquals(1, jobs.length);
    // The sender, then To, Cc and Bcc, although Bcc was the list shown last.
    assertEquals(List.of("joe@localhost", "ann@localhost", "bob@localhost", "cy@localhost"),
        Files.readAllLines(jobs[0].toPath()));
    assertTrue(new File(jobs[0].getPath().replace(".job", ".pop")).isFile());

    TestWork.run(client, "menuAccountSend");
    MimeMessage[] received = greenMail.getReceivedMessages();
    // GreenMail keeps one received copy per recipient, so three addresses give three messages.
    assertEquals(3, received.length);
    // One copy in each mailbox, Bcc's too.
    for (String user : new String[] {"ann", "bob", "cy"})
      assertEquals(1, greenMail.getManagers().getImapHostManager()
          .getInbox(greenMail.getUserManager().getUserByEmail(user + "@localhost")).getMessageCount());
    MimeMessage message = received[0];
    assertEquals("Greetings", message.getSubject());
    assertEquals("\"Ann\" <ann@localhost>", message.getHeader("To")[0]);
    // Bcc delivery happens without a Bcc header in what was sent.
    assertNull(message.getHeader("Bcc"));
    // The pattern is a day name, two-digit day, month name, four-digit year, time and numeric zone
    // offset.
    assertTrue(message.getHeader("Date")[0].matches("\\w{3}, \\d\\d \\w{3} \\d{4} \\d\\d:\\d\\d:\\d\\d [+-]\\d{4}"));
    // The attachment makes the message multipart: text first, then the file.
    MimeMultipart parts = (MimeMultipart) message.getContent();
    assertEquals(2, parts.getCount());
    // Line ends arrive as CRLF, and the dot line and the Latin-2 character are intact.
    assertTrue(((String) parts.getBodyPart(0).getContent()).startsWith("Hello there\r\n.\r\nsecond line \u0142"));
    assertEquals("attachment.tmp", parts.getBodyPart(1).getFileName());
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    parts.getBodyPart(1).getDataHandler().writeTo(bytes);
    assertArrayEquals(attachment, bytes.toByteArray());
    // The copy moved from the outbox to sent.
    assertEquals(0, new File("acct0001/outbox").list((dir, name) -> name.endsWith(".pop")).length);
    assertEquals(1, new File("acct0001/sent").list((dir, name) -> name.endsWith(".pop")).length);
    assertEquals(1, new FolderIndex("acct0001/sent").getNumber());
  }

  @Test
  @Timeout(60)
  void singleSendAfterPopLoginSendsOneTransactionPerRecipient() throws Exception {
    // With debug.flg present, the session is logged to smtp.log, read below.
    new File("debug.flg").createNewFile();
    MessageComposeWindow compose = compose(account -> {
      account.singleSendMessages(true);
      account.verifyPop3BeforeSending(true);
      account.saveCopyOfOutgoingMail(false);
    });
    // buttonSendNow sends straight away, with no queued job to send later.
    TestWork.run(compose, "buttonSendNow");
    assertEquals(3, greenMail.getReceivedMessages().length);
    String log = new String(Files.readAllBytes(new File("smtp.log").toPath()), "ISO-8859-1");
    // (?s) lets "." match across lines; the order asserted is a POP login with the password
    // masked, then the SMTP greeting and HELO.
    assertTrue(log.matches("(?s)\\+OK.*USER joe.*PASS \\*\\*\\*\\*.*QUIT.*220 .*HELO localhost.*"));
    // Splitting on a token and subtracting one counts its occurrences, for example "xAyAz" splits
    // into 3 parts, so 2 As; three of each command means one transaction per recipient.
    assertEquals(3, log.split("MAIL FROM:<joe@localhost>").length - 1);
    assertEquals(3, log.split("RCPT TO:").length - 1);
    assertEquals(3, log.split("\nDATA").length - 1);
    // With saving copies off, neither folder keeps a message.
    assertEquals(0, new File("acct0001/outbox").list((dir, name) -> name.endsWith(".pop")).length);
    assertEquals(0, new File("acct0001/sent").list((dir, name) -> name.endsWith(".pop")).length);
  }

  @Test
  @Timeout(60)
  void refusedPopLoginSendsNothingAndEndsTheSend() throws Exception {
    MessageComposeWindow compose = compose(account -> {
      // Differs from the "secret" registered for joe, so the POP check is refused.
      account.setPopReceivePassword("wrong");
      account.verifyPop3BeforeSending(true);
    });
    TestWork.press(compose, "buttonSend");
    TestWork.run(client, "menuAccountSend");
    assertEquals(0, greenMail.getReceivedMessages().length);
    // The status going back to Idle shows the send ended, and the job stays queued.
    assertEquals("Idle", client.fetchStatus.getText());
    assertEquals(1, new File("acct0001/outbox").list((dir, name) -> name.endsWith(".job")).length);
  }

  @Test
  @Timeout(60)
  void failedQueueKeepsTheWindowAndQueuesNothing() throws Exception {
    MessageComposeWindow compose = compose(account -> {});
    // An attached file that is gone by the time of queueing.
    EventQueue.invokeAndWait(() -> compose.attachmentList.add(new File("gone.tmp").getAbsolutePath()));
    TestWork.press(compose, "buttonSend");
    assertTrue(compose.isShowing());
    // Neither half of the job is left behind, and the outbox index stays empty.
    assertEquals(0, new File("acct0001/outbox").list((dir, name) -> name.matches(".*\\.(pop|job)")).length);
    assertEquals(0, new FolderIndex("acct0001/outbox").getNumber());
    // An outbox where no file can be made.
    EventQueue.invokeAndWait(() -> compose.attachmentList.removeAll());
    // A plain file in place of the outbox directory makes writing the queued files fail.
    TestWork.delete(new File("acct0001/outbox"));
    new File("acct0001/outbox").createNewFile();
    TestWork.press(compose, "buttonSend");
    assertTrue(compose.isShowing());
  }

  @Test
  @Timeout(60)
  void draftReopensAndSavesOverItself() throws Exception {
    MessageComposeWindow compose = compose(account -> {});
    // No trailing newline; the reopened draft shows one added.
    EventQueue.invokeAndWait(() -> compose.body.setText("No line end"));
    TestWork.press(compose, "buttonSave");
    TestWork.select(client, "acct0001/drafts");
    EventQueue.invokeAndWait(() -> {
      // Firing an action from the message list with the first row selected opens that draft in a
      // compose window.
      client.messageList.select(0);
      client.actionPerformed(new JCActionEvent(client.messageList, null));
    });
    MessageComposeWindow draft = TestWork.waitForWindow(MessageComposeWindow.class);
    assertEquals("No line end\n", draft.body.getText());
    TestWork.press(draft, "buttonSave");
    // Saving the reopened draft replaces it, so there is still a single file.
    assertEquals(1, new File("acct0001/drafts").list((dir, name) -> name.endsWith(".pop")).length);
    assertEquals(List.of("Greetings"), TestWork.subjects("acct0001/drafts"));

    // A To header that ends in a comma takes no later header into its list.
    TestWork.writeMessage("comma.tmp", "From: Ann <ann@localhost>", "To: bob@localhost,",
      " cy@localhost,", "Subject: Plans", "", "Hi");
    EventQueue.invokeAndWait(() -> draft.readText("comma.tmp"));
    assertEquals(List.of("bob@localhost", "cy@localhost"), draft.toList);
    assertEquals("Plans", draft.subject.getText());
    EventQueue.invokeAndWait(() -> draft.readReplyText("comma.tmp", true, false, false));
    // The reply puts the original sender first and prefixes the subject with "Re: ".
    assertEquals(List.of("Ann <ann@localhost>", "bob@localhost", "cy@localhost"), draft.toList);
    assertEquals("Re: Plans", draft.subject.getText());

    // Without an account directory the sender list is still filled.
    MessageComposeWindow bare = new MessageComposeWindow();
    bare.accountData.setFromEmail("joe@localhost");
    bare.readSignatureList();
    // With no display name, the address is used as the quoted name too.
    assertEquals("\"joe@localhost\" <joe@localhost>", bare.from.getSelectedItem());
    bare.dispose();
  }

  /**
   * A message that fails (its job lists no recipient, so the server refuses DATA) stays queued, and
   * the next goes out on a new session, its lone "." line and what follows it whole.
   */
  @Test
  @Timeout(60)
  void sendGoesOnAfterAFailedMessageAndKeepsALoneDotLine() throws Exception {
    AccountData account = TestWork.mailAccount(true, greenMail.getPop3().getPort(),
        greenMail.getSmtp().getPort(), "joe", "secret");
    account.saveCopyOfOutgoingMail(false);
    account.update();
    // Both jobs list only the sender, and both bodies hold a lone "." line.
    for (String name : new String[] {"a", "b"}) {
      TestWork.writeMessage("acct0001/outbox/" + name + ".job", "joe@localhost");
      TestWork.writeMessage("acct0001/outbox/" + name + ".pop", "Subject: Dots", "", "before", ".", "after");
    }
    // The send takes the jobs in this order; the second gets a recipient.
    String[] jobs = new File("acct0001/outbox").list((dir, name) -> name.endsWith(".job"));
    // Only jobs[1] gets a recipient, so jobs[0] fails and stays queued.
    TestWork.writeMessage("acct0001/outbox/" + jobs[1], "joe@localhost", "ann@localhost");
    client = TestWork.startClient();
    TestWork.select(client, "acct0001/inbox");
    TestWork.run(client, "menuAccountSend");
    MimeMessage[] received = greenMail.getReceivedMessages();
    assertEquals(1, received.length);
    // Without an attachment, the content is a plain string.
    assertTrue(((String) received[0].getContent()).startsWith("before\r\n.\r\nafter\r\n"));
    assertTrue(new File("acct0001/outbox/" + jobs[0]).isFile());
  }

  /**
   * Opens Message > New in the main window of an account with these settings and fills it in: To,
   * Cc and Bcc (left showing), subject and text.
   */
  private MessageComposeWindow compose(Consumer<AccountData> settings) throws Exception {
    AccountData account = TestWork.mailAccount(true, greenMail.getPop3().getPort(),
        greenMail.getSmtp().getPort(), "joe", "secret");
    // Settings are applied before update so that the client started next sees them.
    settings.accept(account);
    account.update();
    client = TestWork.startClient();
    TestWork.select(client, "acct0001/inbox");
    TestWork.press(client, "menuMessageNew");
    MessageComposeWindow compose = null;
    // The last showing compose window found is the one that was just opened.
    for (Frame frame : Frame.getFrames())
      if (frame instanceof MessageComposeWindow && frame.isShowing())
        compose = (MessageComposeWindow) frame;
    // Copied to an effectively final variable for the lambda below.
    MessageComposeWindow window = compose;
    EventQueue.invokeAndWait(() -> {
      for (String address : new String[] {"Ann <ann@localhost>", "bob@localhost", "cy@localhost"}) {
        if (!address.startsWith("Ann"))
          window.actionPerformed(new ActionEvent(window.toggleCc, ActionEvent.ACTION_PERFORMED, ""));
        window.toEntry.setText(address);
        window.actionPerformed(new ActionEvent(window.addTo, ActionEvent.ACTION_PERFORMED, ""));
      }
      window.subject.setText("Greetings");
      window.body.setText("Hello there\nsecond line\n");
    });
    return window;
  }
}
