/*
 * Drives the read window, reply, forward, attachments and printing of a local account through
 * synthetic events, reflection and answered dialogs. setUp writes three messages into the Inbox,
 * starts the client and reindexes, so every test starts from the same indexed folder. Helpers open
 * a message as a double-click would, click menu items held in private fields, type keys, and
 * collect buttons or components from a window tree. Several tests go past the windows to call
 * Message and MessageComposeWindow directly on files they write, covering MIME parts, charsets,
 * encodings and line wrapping. Printing is checked by capturing the PostScript the test printer
 * receives.
 */
package emerald;

import static emerald.TestWork.pick;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.MenuItem;
import java.awt.Point;
import java.awt.Robot;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.Reader;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HexFormat;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;

import jclass.bwt.JCActionEvent;
import jp.kyasu.awt.Button;
import jp.kyasu.graphics.Text;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * The read window, reply, forward, attachments and print of a local (POP3) account, on .pop files
 * that Folder > Reindex has indexed: a plain message, one with a GIF attachment and a third.
 */
@Timeout(60)
class ReadWindowTest {
  /**
   * Paths are relative to the working directory. The tests rely on the account made in setUp
   * living in acct0001.
   */
  static final String ACCOUNT = "acct0001", INBOX = ACCOUNT + "/inbox";
  /** A 1x1 GIF of 43 bytes: its base64 form ends in "==" padding. */
  static final byte[] GIF = Base64.getDecoder().decode(
    "R0lGODlhAQABAIAAAP8AAP///yH5BAAAAAAALAAAAAABAAEAAAICRAEAOw==");
  /**
   * Started on the event thread in setUp and closed by closeWindowsAndClean.
   */
  MailClient client;

  @BeforeEach
  void setUp() throws Exception {
    TestWork.clean();
    // No test here fetches or sends mail, so these ports are never connected to.
    TestWork.mailAccount(true, 1, 1, "joe", "pw");
    // Cc and Reply-To feed the reply and reply-all tests. The Message-ID appears only when full
    // headers are shown.
    write("10000001", "From: Alice Example <alice@example.org>", "To: joe@localhost",
      "Cc: carol@example.org", "Reply-To: alice@example.org", "Subject: Lunch plans",
      "Date: Mon, 07 Dec 2026 10:00:00 +0000", "Message-ID: <1@example.org>", "",
      "Hello Joe,", "shall we meet at noon?");
    // The GIF part is encoded from GIF itself, so bytes saved or forwarded later can be compared
    // with the array.
    write("10000002", "From: Bob <bob@example.org>", "To: joe@localhost", "Subject: Photo",
      "MIME-Version: 1.0", "Content-Type: multipart/mixed; boundary=\"XYZ\"", "", "--XYZ",
      "Content-Type: text/plain", "", "Here is the photo.", "", "--XYZ",
      "Content-Type: image/gif; name=\"dot.gif\"", "Content-Transfer-Encoding: base64", "",
      Base64.getEncoder().encodeToString(GIF), "", "--XYZ--");
    write("10000003", "From: Dave <dave@example.org>", "To: joe@localhost", "Subject: Third", "",
      "Third body.");
    // The client is built on the event thread, as its AWT components expect.
    EventQueue.invokeAndWait(() -> client = TestWork.startClient());
    client.mailerCfg.messageDeletion = false;
    TestWork.select(client, INBOX);
    // The index that pick(), open() and folderIndex rows read exists only after this reindex of
    // the written files.
    TestWork.press(client, "menuFolderReindex");
  }

  @AfterEach
  void tearDown() {
    TestWork.closeWindowsAndClean();
  }

  /** Writes a message file of these lines into the Inbox. */
  static void write(String name, String... lines) throws Exception {
    TestWork.writeMessage(INBOX + "/" + name + ".pop", lines);
  }

  /** Opens the message with this subject in a read window, as a double-click on its row does. */
  MessageReadWindow open(String subject) throws Exception {
    pick(client, subject);
    // A JCActionEvent from messageList is what a double-click on a row sends. The window it opens
    // is added last to messageWindows.
    EventQueue.invokeAndWait(() -> client.actionPerformed(new JCActionEvent(client.messageList, null)));
    return (MessageReadWindow) client.messageWindows.lastElement();
  }

  /** Clicks the menu item in the window's (maybe private) field: its own listeners hear it. */
  static void click(Object window, String field) throws Exception {
    // getDeclaredField looks only in the runtime class itself, not its superclasses, so the field
    // must be declared there.
    Field f = window.getClass().getDeclaredField(field);
    f.setAccessible(true);
    MenuItem item = (MenuItem) f.get(window);
    // Dispatching through the item reaches the listeners added to it, with the item's own action
    // command.
    EventQueue.invokeAndWait(() -> item.dispatchEvent(
      new ActionEvent(item, ActionEvent.ACTION_PERFORMED, item.getActionCommand())));
  }

  /** Types a key with modifiers into the component, as the keyboard does. */
  static void key(Component target, int modifiers, int code) throws Exception {
    // Only KEY_PRESSED is sent, with no typed or released event.
    EventQueue.invokeAndWait(() -> target.dispatchEvent(new KeyEvent(target, KeyEvent.KEY_PRESSED,
      System.currentTimeMillis(), modifiers, code, KeyEvent.CHAR_UNDEFINED)));
  }

  /** The compose window the last action opened; it is closed, so the next one is found alone. */
  static MessageComposeWindow compose() throws Exception {
    MessageComposeWindow found = TestWork.waitForWindow(MessageComposeWindow.class);
    // invokeAndWait makes sure the window is hidden before the next waitForWindow looks.
    EventQueue.invokeAndWait(() -> found.setVisible(false));
    return found;
  }

  static List<String> items(java.awt.List list) {
    return List.of(list.getItems());
  }

  /** The image buttons in the container, in the order they were added. */
  static List<Button> buttons(Container container, List<Button> found) {
    // Depth first: buttons inside nested containers are added where their container sits.
    for (Component c : container.getComponents())
      if (c instanceof Button)
        found.add((Button) c);
      else if (c instanceof Container)
        buttons((Container) c, found);
    // The same list goes through the recursion and is returned filled.
    return found;
  }

  /** What the read window shows in its body. */
  static String shown(MessageReadWindow window) throws Exception {
    // The body's private text field is read from its runtime class, and each run's string is
    // joined into one.
    Field f = window.body.getClass().getDeclaredField("text");
    f.setAccessible(true);
    Text text = (Text) f.get(window.body);
    StringBuilder s = new StringBuilder();
    for (int i = 0; i < text.getRunCount(); i++)
      s.append(text.getRunString(i));
    return s.toString();
  }

  @Test
  void readWindowRepliesAndForwards() throws Exception {
    MessageReadWindow window = open("Lunch plans");
    click(window, "menuMessageReplyQuote");
    MessageComposeWindow reply = compose();
    assertEquals("Re: Lunch plans", reply.subject.getText());
    assertEquals(List.of("alice@example.org"), items(reply.to));
    // The quote is a blank line, the From line plus " wrote:", a blank line, and each body line
    // with " > " in front.
    assertEquals("\nAlice Example <alice@example.org> wrote:\n\n > Hello Joe,\n > shall we meet at noon?\n",
      reply.body.getText());
    // After a quoted reply the message's state in the index is 2.
    assertEquals(2, window.folderIndex.getMessageState(window.messageNumber));

    click(window, "menuMessageReplyNoQuote");
    assertEquals("", compose().body.getText());

    click(window, "menuMessageReplyAllNoQuote");
    reply = compose();
    // Reply All puts From, then To, then Reply-To in the To list. Cc goes to ccList.
    assertEquals(List.of("Alice Example <alice@example.org>", "joe@localhost", "alice@example.org"),
      items(reply.to));
    assertEquals(List.of("carol@example.org"), reply.ccList);
    assertEquals("", reply.body.getText());

    // Forward from the toolbar after a message with an attachment was shown.
    window = open("Photo");
    MessageReadWindow shown = window;
    Container toolbar = (Container) ((BorderLayout) window.getLayout()).getLayoutComponent(BorderLayout.NORTH);
    // The third image button of the toolbar, in the order added, is the one pressed here as
    // Forward.
    Button forward = buttons(toolbar, new ArrayList<>()).get(2);
    EventQueue.invokeAndWait(() ->
      shown.actionPerformed(new ActionEvent(forward, ActionEvent.ACTION_PERFORMED, "")));
    MessageComposeWindow forwarded = compose();
    assertEquals("Fwd: Photo", forwarded.subject.getText());
    assertTrue(forwarded.body.getText().contains("Here is the photo.\n"));
    // The forwarded attachment is listed as a file path whose bytes equal the GIF.
    assertArrayEquals(GIF, Files.readAllBytes(Path.of(forwarded.attachmentList.getItem(0))));
  }

  @Test
  void readWindowStepsDeletesMovesAndCloses() throws Exception {
    // The subjects are read from rows 0 and 1, so the test does not depend on how the list is
    // sorted.
    String first = client.folderIndex.getField(0, FolderIndex.SUBJECT);
    String second = client.folderIndex.getField(1, FolderIndex.SUBJECT);
    MessageReadWindow window = open(first);
    click(window, "menuMessageDown");
    assertEquals(second, window.subject.getText());
    // Ctrl+PageUp in the body steps back to the previous message.
    key(window.body, KeyEvent.CTRL_DOWN_MASK, KeyEvent.VK_PAGE_UP);
    assertEquals(first, window.subject.getText());

    // Delete and Down puts the message into the trash and shows the one that took its row.
    click(window, "menuMessageDeleteDown");
    assertEquals(1, new FolderIndex(ACCOUNT + "/trash").getNumber());
    // The Inbox index drops from 3 to 2, and the window shows the message that moved up into the
    // deleted row.
    assertEquals(2, window.folderIndex.getNumber());
    assertEquals(second, window.subject.getText());

    // Sent Mail is chosen as the answer for when Move and Close asks for a target folder.
    LocalFoldersTest.chooseFolder("Sent Mail");
    click(window, "menuMessageMoveClose");
    assertEquals(1, new FolderIndex(ACCOUNT + "/sent").getNumber());
    assertFalse(window.isShowing());
    // Of the three messages, one went to trash and one to Sent Mail, so one is left.
    assertEquals(1, new FolderIndex(INBOX).getNumber());

    window = open(client.folderIndex.getField(0, FolderIndex.SUBJECT));
    // Alt+F in the body forwards. Escape closes the window and drops it from messageWindows.
    key(window.body, KeyEvent.ALT_DOWN_MASK, KeyEvent.VK_F);
    assertTrue(compose().subject.getText().startsWith("Fwd: "));
    key(window.body, 0, KeyEvent.VK_ESCAPE);
    assertFalse(window.isShowing());
    assertTrue(client.messageWindows.isEmpty());
  }

  @Test
  void fullHeaderAndSenderToAddressBook() throws Exception {
    // A To line ending in a comma takes its continuation, not the headers after it.
    write("20000004", "From: Ann <ann@example.org>", "To: joe@localhost,", " ann@example.org,",
      "Subject: Folded", "Date: Mon, 07 Dec 2026 10:00:00 +0000", "", "Body.");
    // The new file must be reindexed before open() can find it by subject.
    TestWork.press(client, "menuFolderReindex");
    MessageReadWindow folded = open("Folded");
    assertEquals(List.of("joe@localhost", "ann@example.org"), items(folded.to));
    assertEquals("Folded", folded.subject.getText());
    assertEquals("Mon, 07 Dec 2026 10:00:00 +0000", folded.date.getText());

    MessageReadWindow window = open("Lunch plans");
    assertFalse(shown(window).contains("Message-ID:"));
    click(window, "menuWindowFullHeader");
    assertTrue(shown(window).contains("Message-ID: <1@example.org>\n"));

    // The name dialog is answered before Add Sender opens it.
    TestWork.answer(NewAddress.class, dialog -> {
      dialog.name.setText("alice");
      dialog.actionPerformed(new ActionEvent(dialog.ok, ActionEvent.ACTION_PERFORMED, ""));
    });
    click(window, "menuToolsAddSender");
    List<String> book = Files.readAllLines(Path.of("address.dat"), StandardCharsets.ISO_8859_1);
    // address.dat holds the nickname, the real name and the address from the From line, each on
    // its own prefixed line.
    assertTrue(book.containsAll(List.of("N:alice", "R:Alice Example", "A:alice@example.org")));
  }

  @Test
  void attachmentSavedFromItsIcon() throws Exception {
    MessageReadWindow window = open("Photo");
    Button icon = (Button) window.iconContainer.getComponent(0);
    // The icon's action command carries the attachment index, 0 here.
    assertEquals("AttachButton0", icon.getActionCommand());
    // Setting the file and hiding the dialog returns that choice to the code that showed it.
    TestWork.answer(FileDialog.class, dialog -> {
      dialog.setDirectory(new File(".").getAbsolutePath());
      dialog.setFile("saved.tmp");
      dialog.setVisible(false);
    });
    EventQueue.invokeAndWait(() -> window.actionPerformed(
      new ActionEvent(icon, ActionEvent.ACTION_PERFORMED, icon.getActionCommand())));
    assertArrayEquals(GIF, Files.readAllBytes(Path.of("saved.tmp")));
  }

  @Test
  void mainWindowRepliesForwardsAndEditsADraft() throws Exception {
    pick(client, "Lunch plans");
    click(client, "menuMessageReplyAllQuote");
    MessageComposeWindow reply = compose();
    // Reply All from the main window gives the same three To entries as from the read window.
    assertEquals(3, reply.to.getItemCount());
    assertTrue(reply.body.getText().contains(" > shall we meet at noon?\n"));

    pick(client, "Photo");
    click(client, "menuMessageForward");
    MessageComposeWindow forward = compose();
    assertEquals("Fwd: Photo", forward.subject.getText());

    // Alt+R and Alt+A quote as the quoting setting says, as the Reply buttons do.
    client.mailerCfg.quoteReply = false;
    pick(client, "Lunch plans");
    key(client.messageList.getList(), KeyEvent.ALT_DOWN_MASK, KeyEvent.VK_R);
    assertEquals("", compose().body.getText());
    key(client.messageList.getList(), KeyEvent.ALT_DOWN_MASK, KeyEvent.VK_A);
    assertEquals("", compose().body.getText());

    // Tools > Address Book of the compose window opens the book for it.
    click(reply, "menuToolsAddressBook");
    assertTrue(client.addressBook.isShowing());
    // The address book is tied to this exact compose window.
    assertTrue(client.addressBook.currentCompose == reply);

    // Save Draft, then open the draft from the Drafts folder: it comes back for editing.
    TestWork.press(reply, "buttonSave");
    TestWork.select(client, ACCOUNT + "/drafts");
    EventQueue.invokeAndWait(() -> {
      // Row 0 of Drafts is the draft just saved, and the row action opens it for editing.
      client.messageList.select(0);
      client.actionPerformed(new JCActionEvent(client.messageList, null));
    });
    MessageComposeWindow draft = compose();
    assertTrue(draft.getTitle().startsWith("Edit Message - "));
    assertEquals("Re: Lunch plans", draft.subject.getText());
    assertEquals(3, draft.to.getItemCount());
    assertTrue(draft.body.getText().contains(" > shall we meet at noon?\n"));
  }

  @Test
  void viewAttachmentsSavesAndShowsTheImage() throws Exception {
    pick(client, "Photo");
    // An array lets the answer handler record the width, and -1 shows whether the handler ever
    // ran.
    int[] width = {-1};
    TestWork.answer(FileDialog.class, dialog -> {
      dialog.setDirectory(new File(".").getAbsolutePath());
      dialog.setFile("saved.tmp");
      dialog.setVisible(false);
    });
    TestWork.answer(AttachmentsView.class, view -> {
      width[0] = view.imageControl1.getImage().getWidth(null);
      view.dispose();
    });
    // Save opens the FileDialog and View opens AttachmentsView. Both are answered above, so one
    // pass through this handler does both.
    TestWork.answer(Attachments.class, attachments -> {
      attachments.list.select(0);
      attachments.actionPerformed(new ActionEvent(attachments.save, ActionEvent.ACTION_PERFORMED, ""));
      attachments.actionPerformed(new ActionEvent(attachments.view, ActionEvent.ACTION_PERFORMED, ""));
      attachments.dispose();
    });
    click(client, "menuMessageAttachments");
    assertArrayEquals(GIF, Files.readAllBytes(Path.of("saved.tmp")));
    // A width of 1 shows the viewer loaded the 1x1 GIF.
    assertEquals(1, width[0]);
  }

  @Test
  void imagePanelWithNoImageDrawsItsBackground() throws Exception {
    // Robot reads real screen pixels, so this test needs a visible frame on a display.
    Frame frame = new Frame();
    ImagePanel panel = new ImagePanel();
    panel.setBackground(Color.blue);
    BufferedImage red = new BufferedImage(10, 10, BufferedImage.TYPE_INT_RGB);
    Graphics g = red.getGraphics();
    g.setColor(Color.red);
    g.fillRect(0, 0, 10, 10);
    EventQueue.invokeAndWait(() -> {
      frame.add(panel);
      frame.setBounds(0, 0, 200, 200);
      frame.setVisible(true);
    });
    panel.setImage(Toolkit.getDefaultToolkit().createImage(red.getSource()));
    Robot robot = new Robot();
    Point at = panel.getLocationOnScreen();
    // The image is loaded asynchronously, so the test waits until its red shows at a point inside
    // the panel.
    TestWork.waitFor(() -> robot.getPixelColor(at.x + 50, at.y + 50).equals(Color.red));
    // Clearing the image name leaves no image, and the panel's blue background shows through.
    panel.setImageName(null);
    TestWork.waitFor(() -> robot.getPixelColor(at.x + 50, at.y + 50).equals(Color.blue));
    frame.dispose();
  }

  @Test
  void quotingWrapsLongLinesAndTheReplyAddressIsChosen() throws Exception {
    // words is 20 four-letter words, 99 characters in all. solid is 100 characters with no space.
    String words = "word ".repeat(19) + "word", solid = "x".repeat(100);
    write("20000001", "From: Ann <ann@example.org>", "Reply-To: list@example.org", "Subject: RE: Plans",
      "", words, solid);
    // first is 15 words, 74 characters. Adding the 16th would make 79, over 75, so the quote
    // breaks there. rest holds the last 5 words, 24 characters.
    String file = INBOX + "/20000001.pop", first = "word ".repeat(14) + "word", rest = "word ".repeat(4) + "word";
    MessageComposeWindow compose = new MessageComposeWindow();
    // The account is set before the reply reads the file.
    compose.accountData = new AccountData(ACCOUNT);
    // From and Reply-To differ, so the user picks one: here From.
    TestWork.answer(ReplyAddressVerification.class, dialog ->
      dialog.actionPerformed(new ActionEvent(dialog.from, ActionEvent.ACTION_PERFORMED, "")));
    assertTrue(compose.readReplyText(file, false, false, true));
    assertEquals(List.of("Ann <ann@example.org>"), items(compose.to));
    // A subject that already begins with "RE: " gets no second prefix.
    assertEquals("RE: Plans", compose.subject.getText());
    // Quoted lines break at the last space within 75 characters, or hard at 75.
    assertEquals("\nAnn <ann@example.org> wrote:\n\n > " + first + "\n > " + rest + "\n > "
      + "x".repeat(75) + "\n > " + "x".repeat(25) + "\n", compose.body.getText());

    compose.readForwardText(file);
    assertEquals("Fwd: RE: Plans", compose.subject.getText());
    // Forwarding breaks the words as quoting did, but splits the solid line hard at 79, leaving
    // 21.
    assertEquals("============= BEGIN FORWARDED MESSAGE =============\n" + first + "\n" + rest + "\n"
      + "x".repeat(79) + "\n" + "x".repeat(21) + "\n"
      + "============== END FORWARDED MESSAGE ==============\n", compose.body.getText());

    TestWork.answer(ReplyAddressVerification.class, dialog ->
      dialog.actionPerformed(new ActionEvent(dialog.cancel, ActionEvent.ACTION_PERFORMED, "")));
    // Cancelling the address choice makes readReplyText return false.
    assertFalse(compose.readReplyText(file, false, false, false));
  }

  @Test
  void base64BodyReadsWholeLines() throws Exception {
    write("20000002", "From: Ann <ann@example.org>", "Subject: Coded",
      "Content-Transfer-Encoding: base64", "",
      Base64.getEncoder().encodeToString("First line\r\nSecond line\r\n".getBytes()));
    // The base64 body is decoded and split at CRLF. The final CRLF leaves an empty last line.
    assertEquals(List.of("First line", "Second line", ""), new Message(INBOX + "/20000002.pop").text);
  }

  @Test
  void partsAreFoundKeptApartAndReadAgain() throws Exception {
    // The base64 text runs straight into the boundary; the HTML part after it is still found.
    write("20000004", "From: Ann <ann@example.org>", "Subject: Parts", "MIME-Version: 1.0",
      "Content-Type: multipart/alternative; boundary=\"B1\"", "", "--B1", "Content-Type: text/plain",
      "Content-Transfer-Encoding: base64", "", Base64.getEncoder().encodeToString("Plain text\r\n".getBytes()),
      "--B1", "Content-Type: text/html", "", "<p>Hi</p>", "--B1--");
    Message message = new Message(INBOX + "/20000004.pop");
    // The base64 text ends right at the boundary line, and still decodes to whole lines.
    assertEquals(List.of("Plain text", ""), message.text);
    // getHtmlStringReader is private, so it is called by reflection.
    Method html = Message.class.getDeclaredMethod("getHtmlStringReader");
    html.setAccessible(true);
    StringWriter shown = new StringWriter();
    ((Reader) html.invoke(message)).transferTo(shown);
    assertEquals("<p>Hi</p>\r\n", shown.toString());
    // save(0) writes the HTML part, the same text the reader gave.
    message.save(0, "saved.tmp");
    assertEquals("<p>Hi</p>\r\n", Files.readString(Path.of("saved.tmp")));

    // Read again from a KOI8-R message without parts: its charset counts, no part stays.
    write("20000005", "From: Ann <ann@example.org>", "Subject: Privet",
      "Content-Type: text/plain; charset=koi8-r", "", "\u00f0\u00d2\u00c9\u00d7\u00c5\u00d4");
    // read() reuses the object for a new file, so fields from the multipart message must not
    // survive.
    message.read(INBOX + "/20000005.pop");
    // The body bytes are mapped through the declared charset, not taken as they stand.
    assertEquals(List.of("\u041f\u0440\u0438\u0432\u0435\u0442"), message.text);
    // The MIME type of part 0 is empty, so no part from the earlier message remains.
    assertEquals("", message.getMimeType(0));
  }

  @Test
  void uuencodedAndBase64AttachmentsOfAnyLength() throws Exception {
    // 43 bytes are no multiple of three: the encoders stop at the end, the decoder at the count.
    assertEquals(Base64.getEncoder().encodeToString(GIF), Message.lineEncode64(GIF));
    // The count character for 43 bytes goes before the encoded data. 43 bytes fit on one uuencode
    // line, and the backquote line ends the data.
    String line = Message.UUENC((byte) GIF.length) + Message.lineUUEncode(GIF);
    write("20000006", "From: Ann <ann@example.org>", "Subject: Dot", "", "See the dot:",
      "begin 644 dot.gif", line, "`", "end");
    Message message = new Message(INBOX + "/20000006.pop");
    // readAttachment returns the lines between begin and end, each ending in CRLF.
    assertEquals(line + "\r\n`\r\n", message.readAttachment(0));
    message.decode(0, "saved.tmp");
    assertArrayEquals(GIF, Files.readAllBytes(Path.of("saved.tmp")));
    // decodeImages writes the uuencoded GIF to the given file, with the same bytes decode wrote.
    message.decodeImages("image.tmp");
    assertArrayEquals(GIF, Files.readAllBytes(Path.of("image.tmp")));
  }

  @Test
  void encodedWordsAndQuotedPrintableTextDecode() throws Exception {
    // Encoded words sit in From and Subject, and the body is quoted-printable.
    write("20000003", "From: =?ISO-8859-1?Q?J=FCrgen?= <j@example.org>", "Subject: =?ISO-8859-1?Q?Gr=FC=DFe?= B1",
      "Content-Type: text/plain; charset=ISO-8859-1", "Content-Transfer-Encoding: quoted-printable", "",
      "Sch=F6ne Gr=FC=DFe aus M=FCnchen");
    // An underscore in an encoded word is a space; a line may end in a bare "?".
    write("20000004", "From: =?ISO-8859-1?Q?J=FCrgen_Meier?= <j@example.org>",
      "Subject: =?ISO-8859-1?Q?K=E4se_oder_Brot?", "", "Body.");
    // An uppercase Q marks the encoding as a lowercase one does, in the index and in the message.
    TestWork.press(client, "menuFolderReindex");
    FolderIndex index = new FolderIndex(INBOX);
    // TestWork.row finds the index row whose subject, decoded on reindex, is this text.
    int row = TestWork.row(index, "Grüße B1");
    assertEquals("Jürgen", index.getField(row, FolderIndex.FROM_NAME));
    assertEquals("Jürgen Meier", index.getField(TestWork.row(index, "Käse oder Brot"), FolderIndex.FROM_NAME));
    Message message = new Message(INBOX + "/20000003.pop");
    assertTrue(message.header.contains("Subject: Grüße B1"), message.header.toString());
    // An escape decoded to "ß" leaves the later escapes where they were.
    assertEquals("Schöne Grüße aus München", message.text.elementAt(0));
    message = new Message(INBOX + "/20000004.pop");
    // The From line in the parsed header is decoded, with underscores as spaces.
    assertTrue(message.header.contains("From: Jürgen Meier <j@example.org>"), message.header.toString());
  }

  /** PostScript shows text as hex strings. */
  static String ps(String text) {
    // formatHex gives lowercase hex of the ISO-8859-1 bytes, so the printed PostScript must use
    // the same form to match.
    return "<" + HexFormat.of().formatHex(text.getBytes(StandardCharsets.ISO_8859_1)) + ">";
  }

  /**
   * Unlike Runnable, a Step may throw checked exceptions, such as those of click and key.
   */
  interface Step {
    void run() throws Exception;
  }

  /** Runs the print action, answers the print dialog with the test printer, returns the output. */
  static String print(Step action) throws Exception {
    // The shared buffer is cleared so output from an earlier print cannot satisfy the wait below.
    TestPrinter.PRINTED.reset();
    TestWork.answer(JDialog.class, dialog -> {
      // The test printer is chosen in every combo box in a first pass, so it is set before Print
      // is clicked in the second pass.
      for (Component c : all(dialog, new ArrayList<>()))
        if (c instanceof JComboBox)
          ((JComboBox<?>) c).setSelectedItem(TestPrinter.SERVICE.getName());
      for (Component c : all(dialog, new ArrayList<>()))
        if (c instanceof AbstractButton && "Print".equals(((AbstractButton) c).getText()))
          ((AbstractButton) c).doClick();
    });
    action.run();
    // The wait ends when the PostScript end marker arrives, so the whole job is in the buffer.
    TestWork.waitFor(() -> TestPrinter.PRINTED.toString(StandardCharsets.ISO_8859_1).contains("%%EOF"));
    return TestPrinter.PRINTED.toString(StandardCharsets.ISO_8859_1);
  }

  static List<Component> all(Container container, List<Component> found) {
    for (Component c : container.getComponents()) {
      found.add(c);
      // Depth first, with each container added before its children.
      if (c instanceof Container)
        all((Container) c, found);
    }
    return found;
  }

  @Test
  void printFromTheMainWindowTheReadWindowAndCompose() throws Exception {
    pick(client, "Lunch plans");
    String out = print(() -> click(client, "menuMessagePrint"));
    assertTrue(out.contains(ps("Lunch plans")));
    assertTrue(out.contains(ps("shall we meet at noon?")));
    pick(client, "Third");
    // Alt+P on the message list prints the selected message, as the menu item does.
    assertTrue(print(() -> key(client.messageList.getList(), KeyEvent.ALT_DOWN_MASK, KeyEvent.VK_P))
      .contains(ps("Third body.")));

    MessageReadWindow window = open("Photo");
    out = print(() -> click(window, "menuMessagePrint"));
    assertTrue(out.contains(ps("Photo")));
    assertTrue(out.contains(ps("Here is the photo.")));

    click(window, "menuMessageForward");
    MessageComposeWindow forward = compose();
    forward.subject.setText("Look at this");
    // The compose window prints its edited subject along with the forwarded text.
    out = print(() -> TestWork.press(forward, "buttonPrint"));
    assertTrue(out.contains(ps("Look at this")));
    assertTrue(out.contains(ps("Here is the photo.")));
  }
}
