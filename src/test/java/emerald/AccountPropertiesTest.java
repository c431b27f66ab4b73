/*
 * Starts a client with one POP3 account whose stored last-received is 7, then edits it through
 * Account > Property.... Callbacks answer each modal editor: signatures, an alias, a MultiPOP
 * entry and filters that are reordered and deleted. The test then checks the account the frame
 * reloaded and composes a message to see the alias and default signature in the queued outbox
 * file. A second test confirms that Account > Delete keeps the account on No and removes its
 * directory and tree node on Yes.
 */
package emerald;

import static emerald.TestWork.answer;
import static emerald.TestWork.click;
import static emerald.TestWork.press;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/** Account > Property... on an existing account, and Account > Delete. */
class AccountPropertiesTest {
  private MailClient frame;
  private String location;

  @BeforeEach
  void start() throws Exception {
    TestWork.clean();
    AccountData account = TestWork.mailAccount(true, 110, 25, "joe", "secret");
    // Last-received is stored as 7 through update(), so the later check for 0 can only pass if
    // Reset took effect.
    account.leaveAllMailOnServer(true);
    account.setLastReceived(7);
    account.update();
    location = account.getLocation();
    frame = TestWork.startClient();
    TestWork.select(frame, location + "/inbox");
  }

  @AfterEach
  void stop() {
    TestWork.closeWindowsAndClean();
  }

  @Test
  @Timeout(60)
  void editAccountThenComposeWithItsAliasAndSignature() throws Exception {
    // Each answer is registered before the press or click that opens its dialog, because the
    // dialogs are modal and block until closed.
    answer(AccountProperties.class, d -> {
      d.general.description.setText("Renamed");
      // Reset writes last-received 0 to the stored account at once.
      click(d, d.receive.reset);

      // Home and Work are created, Work is edited and Home deleted. That leaves only Work's file,
      // sign0002.txt, which the listing below expects.
      signature(d, "Home", "Joe at home", d.signatures.newSignature);
      signature(d, "Work", "Joe at work", d.signatures.newSignature);
      select(d.signatures.list, "Work");
      signature(d, "Work", "-- Joe at work", d.signatures.edit);
      select(d.signatures.list, "Home");
      click(d.signatures, d.signatures.delete);
      select(d.signatures.list, "Work");
      click(d.signatures, d.signatures.setDefault);

      answer(EditAlias.class, a -> {
        a.description.setText("Private");
        a.fromEmail.setText("home@example.org");
        a.fromRealName.setText("Joe at Home");
        a.replyToEmail.setText("reply@example.org");
        click(a, a.ok);
      });
      click(d, d.alias.newAlias);
      answer(MultipopAccount.class, m -> {
        m.description.setText("Old");
        m.serverName.setText("pop.example.org");
        click(m, m.ok);
      });
      click(d, d.multipop.newAccount);

      // Trace: A,B,C; C up gives A,C,B; A down gives C,A,B; deleting B gives C,A; editing A gives
      // C,A2, matching the checks below.
      for (String name : new String[] {"A", "B", "C"})
        filter(d, name, d.filters.newFilter);
      d.filters.list.select(2);
      click(d, d.filters.up);
      d.filters.list.select(0);
      click(d, d.filters.down);
      d.filters.list.select(2);
      click(d, d.filters.delete);
      d.filters.list.select(1);
      filter(d, "A2", d.filters.edit);
      click(d, d.ok);
    });
    press(frame, "menuAccountProperties");

    // The loaded account was reloaded from what Ok wrote.
    AccountData account = frame.currentAccount;
    assertEquals("Renamed", account.getDescription());
    assertEquals(0, account.getLastReceived());
    assertEquals(List.of("sign0002.txt"), List.of(new File(location).list((dir, n) -> n.startsWith("sign"))));
    assertEquals(location + "/sign0002.txt", account.getSignatureFile());
    assertEquals("Work", account.getSignatureDescription());
    assertEquals("\"Joe at Home\" <home@example.org>", account.getAlias(0));
    assertEquals("pop.example.org", account.getMultipopField(1, 0));
    assertEquals(2, account.getFilterNumber());
    assertEquals("C", account.getFilterName(0));
    assertEquals("A2", account.getFilterName(1));
    assertEquals("a2", account.getFilterSearch(1, 0));

    // A new message offers the alias as sender and ends with the default signature.
    press(frame, "menuMessageNew");
    MessageComposeWindow compose = TestWork.waitForWindow(MessageComposeWindow.class);
    // The From choice holds the account's own entry and the alias, and index 1 picks the alias.
    assertEquals(2, compose.from.getItemCount());
    compose.from.select(1);
    compose.toEntry.setText("ann@example.org");
    press(compose, "addTo");
    compose.subject.setText("Hi");
    compose.body.setText("Hello Ann\n");
    press(compose, "menuMessageSend");
    // Send leaves the message in the outbox as a .pop file, and the test reads the first one
    // found.
    File[] queued = new File(location + "/outbox").listFiles((dir, n) -> n.endsWith(".pop"));
    String text = Files.readString(queued[0].toPath());
    // Header lines end in CRLF. Reply-To comes from the alias and has no real name, so only the
    // bracketed address appears.
    assertTrue(text.contains("From: \"Joe at Home\" <home@example.org>\r\n"), text);
    assertTrue(text.contains("Reply-To: <reply@example.org>\r\n"), text);
    // The body ends with the default signature's edited text, not the original "Joe at work".
    assertTrue(text.endsWith("-- Joe at work\r\n"), text);

    // Clear leaves the account without a default signature.
    answer(AccountProperties.class, d -> {
      click(d.signatures, d.signatures.clear);
      click(d, d.ok);
    });
    press(frame, "menuAccountProperties");
    assertEquals("", frame.currentAccount.getSignatureFile());
  }

  @Test
  @Timeout(60)
  void deleteAccountAsksFirst() throws Exception {
    // button2 declines, so the account directory must still exist.
    answer(MsgBox1.class, box -> click(box, box.button2));
    press(frame, "menuAccountDelete");
    assertTrue(new File(location).isDirectory());

    // button1 confirms, so the directory is removed and the folder tree root has no children left.
    answer(MsgBox1.class, box -> click(box, box.button1));
    press(frame, "menuAccountDelete");
    assertFalse(new File(location).exists());
    assertEquals(0, frame.folderTree.getRootNode().getChildren().size());
  }

  /** Selects the row that shows the item, as a click does. */
  private static void select(java.awt.List list, String item) {
    // Every row equal to item is selected, and the names used here are unique, so one row is
    // selected.
    for (int i = 0; i < list.getItemCount(); i++)
      if (list.getItem(i).equals(item))
        list.select(i);
  }

  /** Presses New or Edit on the Signatures page and saves the signature in its editor. */
  private static void signature(AccountProperties d, String name, String text, Object button) {
    answer(EditSignature.class, s -> {
      s.description.setText(name);
      s.text.setText(text);
      click(s, s.ok);
    });
    click(d.signatures, button);
  }

  /** Presses New or Edit on the Filters page: a filter that deletes mail whose subject has its name. */
  private static void filter(AccountProperties d, String name, Object button) {
    // Each filter searches the subject for its lowercased name and deletes matches, which is why
    // A2 reads back with the search "a2".
    answer(EditFilter.class, f -> {
      f.description.setText(name);
      f.search1.select("Subject:");
      f.for1.setText(name.toLowerCase());
      f.action1.select("Delete message");
      click(f, f.ok);
    });
    click(d, button);
  }
}
