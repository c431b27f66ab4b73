package emerald;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Vector;

import jclass.bwt.JCOutlinerFolderNode;
import jclass.bwt.JCOutlinerNode;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * The address book window (Tools > AddressBook): entries saved, reloaded, edited and deleted, books,
 * views, To/Cc/Bcc into a compose window, Tools > Add Sender, and the file format.
 */
class AddressBookTest {

  @BeforeEach
  @AfterEach
  void clean() {
    TestWork.clean();
  }

  @Test
  @Timeout(60)
  void entrySavedReloadedEditedAndDeleted() throws Exception {
    // Typed into the empty form with nothing selected, Save adds the entry to the main book.
    AddressBook book = new AddressBook();
    book.nickName.setText("bob");
    general(book).realName.setText("Bob Smith");
    general(book).postal.setText("1 Main St\nSpringfield");
    general(book).phone.setText("555-1234");
    addresses(book).list.setText("bob@example.org\n\nbob@work.example.org\n");
    notes(book).text.setText("likes tea\nand cake");
    TestWork.press(book, "save");
    book.dispose();

    book = reopen(book);
    select(book, "Main Address Book", "Bob Smith");
    assertEquals("bob", book.nickName.getText());
    assertEquals("1 Main St\nSpringfield", general(book).postal.getText());
    assertEquals("555-1234", general(book).phone.getText());
    assertEquals("bob@example.org\nbob@work.example.org\n", addresses(book).list.getText());
    assertEquals("likes tea\nand cake", notes(book).text.getText());

    // Save with the entry selected rewrites it in place.
    general(book).phone.setText("555-9999");
    TestWork.press(book, "save");
    book = reopen(book);
    select(book, "Main Address Book", "Bob Smith");
    assertEquals("555-9999", general(book).phone.getText());
    // Rewriting the book's last entry writes no line for the end of the file.
    assertFalse(Files.readAllLines(Path.of("address.dat"), StandardCharsets.ISO_8859_1).contains("null"));

    // Delete asks first; Yes removes the entry.
    TestWork.answer(MsgBox1.class, box -> box.actionPerformed(new ActionEvent(box.button1, 0, "")));
    TestWork.press(book, "delete");
    book = reopen(book);
    assertEquals(List.of(), labels(book, "Main Address Book"));
    assertEquals(List.of("Main Address Book"), Files.readAllLines(Path.of("address.dat"), StandardCharsets.ISO_8859_1));
    book.dispose();
  }

  @Test
  @Timeout(60)
  void newBookNewEntryViewsAndCompose() throws Exception {
    AccountData account = TestWork.mailAccount(true, 110, 25, "joe", "secret");
    MailClient frame = TestWork.startClient();
    TestWork.select(frame, account.getLocation() + "/inbox");
    AddressBook book = new AddressBook();
    book.mailClient = frame;
    MessageComposeWindow compose = null;
    try {
      // New with nothing selected adds the entry to the main book.
      answerNew("dave", false);
      TestWork.press(book, "clear");
      assertEquals(List.of("dave"), labels(book, "Main Address Book"));

      // New with "Make it an address book" ticked makes addr0001.dat, titled as typed.
      answerNew("Friends", true);
      TestWork.press(book, "clear");
      assertEquals("Friends", Files.readAllLines(Path.of("addr0001.dat")).get(0));

      // New with a book selected adds an entry of that name to the book.
      select(book, "Friends", null);
      answerNew("carol", false);
      TestWork.press(book, "clear");
      select(book, "Friends", "carol");
      general(book).realName.setText("Carol King");
      addresses(book).list.setText("carol@example.org\ncarol@home.example.org");
      TestWork.press(book, "save");
      assertEquals(List.of("Carol King"), labels(book, "Friends"));

      // Save with a book rather than an entry selected adds the typed entry to the main book.
      select(book, "Friends", null);
      book.nickName.setText("eve");
      general(book).realName.setText("Eve Adams");
      TestWork.press(book, "save");
      assertEquals(List.of("Eve Adams", "dave"), labels(book, "Main Address Book"));
      assertEquals(List.of("Carol King"), labels(book, "Friends"));
      book.view.select(1);
      book.itemStateChanged(new ItemEvent(book.view, ItemEvent.ITEM_STATE_CHANGED, "Nickname", ItemEvent.SELECTED));
      assertEquals(List.of("carol"), labels(book, "Friends"));

      // To: opens a compose window for the current account; Bcc: then adds to the same window.
      select(book, "Friends", "carol");
      TestWork.press(book, "to");
      compose = book.currentCompose;
      assertNotNull(compose);
      assertEquals("New Message - Test POP3", compose.getTitle());
      TestWork.press(book, "bcc");
      List<String> carol = List.of("carol@example.org", "carol@home.example.org");
      assertEquals(carol, compose.toList);
      assertEquals(List.of(), compose.ccList);
      assertEquals(carol, compose.bccList);
    } finally {
      if (compose != null)
        compose.dispose();
      book.dispose();
      frame.dispose();
    }
  }

  @Test
  @Timeout(60)
  void addSenderFromMainWindow() throws Exception {
    AccountData account = TestWork.mailAccount(true, 110, 25, "joe", "secret");
    String inbox = account.getLocation() + "/inbox";
    TestWork.writeMessage(inbox + "/00000001.pop", "From: Dave Sender <dave@example.org>", "Subject: Hello", "",
        "Body");
    new FolderIndex(inbox).reindex();
    MailClient frame = TestWork.startClient();
    try {
      TestWork.select(frame, account.getLocation() + "/inbox");
      frame.messageList.select(0);
      answerNew("dave", false);
      TestWork.press(frame, "menuMessageAddToAddress");
      assertEquals(List.of("Main Address Book", "N:dave", "R:Dave Sender", "A:dave@example.org"), lines("address.dat"));
      assertEquals(List.of("Dave Sender"), labels(frame.addressBook, "Main Address Book"));
    } finally {
      if (frame.addressBook != null)
        frame.addressBook.dispose();
      frame.dispose();
    }
  }

  /**
   * A book file is a title line, then records that start at "N:"; 'þ' stands for CR and 'ý' for LF
   * in the postal address and notes. The list sorts by real name, case-sensitively.
   */
  @Test
  @Timeout(60)
  void fileFormat() throws Exception {
    List<String> before = List.of("Main Address Book",
        "N:ann", "R:ann lee", "A:ann@example.org",
        "N:bob", "R:Bob Smith", "P:1 Main St\u00fe\u00fdSpringfield", "T:555", "F:556",
        "A:bob@example.org", "A:bob@work.example.org", "O:likes tea\u00fdand cake",
        "N:cat", "R:Cat Stevens", "A:cat@example.org");
    Files.write(Path.of("address.dat"), before, StandardCharsets.ISO_8859_1);
    AddressBook book = new AddressBook();
    assertEquals(List.of("Bob Smith", "Cat Stevens", "ann lee"), labels(book, "Main Address Book"));
    select(book, "Main Address Book", "Bob Smith");
    assertEquals("1 Main St\r\nSpringfield", general(book).postal.getText());
    assertEquals("likes tea\nand cake", notes(book).text.getText());

    // Saved unchanged, the record is written back as it was read.
    TestWork.press(book, "save");
    assertEquals(before, lines("address.dat"));

    // Deleting it leaves the title and the other records.
    select(book, "Main Address Book", "Bob Smith");
    TestWork.answer(MsgBox1.class, box -> box.actionPerformed(new ActionEvent(box.button1, 0, "")));
    TestWork.press(book, "delete");
    Vector<String> after = new Vector<>(before);
    after.subList(4, 12).clear();
    assertEquals(after, lines("address.dat"));
    book.dispose();
  }

  private static AddressBookGeneral general(AddressBook book) {
    return (AddressBookGeneral) TestWork.field(book, "general");
  }

  private static AddressBookAddresses addresses(AddressBook book) {
    return (AddressBookAddresses) TestWork.field(book, "addresses");
  }

  private static AddressBookNotes notes(AddressBook book) {
    return (AddressBookNotes) TestWork.field(book, "notes");
  }

  private static AddressBook reopen(AddressBook book) {
    book.dispose();
    return new AddressBook();
  }

  /** Answers the next New Address dialog with the name typed and Ok. */
  private static void answerNew(String name, boolean makeBook) {
    TestWork.answer(NewAddress.class, box -> {
      box.name.setText(name);
      box.addressBook.setState(makeBook);
      box.actionPerformed(new ActionEvent(box.ok, 0, ""));
    });
  }

  private static JCOutlinerFolderNode bookNode(AddressBook book, String title) {
    for (Object node : book.list.getRootNode().getChildren())
      if (((JCOutlinerNode) node).getLabelString().equals(title))
        return (JCOutlinerFolderNode) node;
    throw new AssertionError("no book " + title);
  }

  /** Clicks a book, or an entry of it, in the list. */
  private static void select(AddressBook book, String title, String entry) throws Exception {
    JCOutlinerNode node = bookNode(book, title);
    if (entry != null)
      for (Object child : ((JCOutlinerFolderNode) node).getChildren())
        if (((JCOutlinerNode) child).getLabelString().equals(entry))
          node = (JCOutlinerNode) child;
    assertTrue(entry == null || node.getLabelString().equals(entry));
    JCOutlinerNode selected = node;
    EventQueue.invokeAndWait(() -> book.list.selectNode(selected, null));
  }

  private static List<String> labels(AddressBook book, String title) {
    Vector<String> labels = new Vector<>();
    for (Object child : bookNode(book, title).getChildren())
      labels.addElement(((JCOutlinerNode) child).getLabelString());
    return labels;
  }

  private static List<String> lines(String file) throws Exception {
    return Files.readAllLines(Path.of(file), StandardCharsets.ISO_8859_1);
  }
}
