/*
 * Drives the modal AccountProperties dialog through a callback that types into its tabs and
 * presses Ok, then reads the new account back from disk. FolderData checks the five system folders
 * and a folder placed directly under the account, and AccountData checks every typed value. The
 * checks cover one filter, alias and MultiPOP entry that the test puts straight into the dialog's
 * private vectors. Cleaning runs before and after each test, so acct0001 is the first free
 * directory.
 */
package emerald;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.Vector;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * Creates a mail account as Account > Create Mail... does and checks what the program loads back.
 */
class AccountDataTest {

  /**
   * The test expects the account at acct0001, which is only the first free number when no acct
   * directory is left from an earlier run.
   */
  @BeforeEach
  @AfterEach
  void clean() {
    TestWork.clean();
  }

  @Test
  @Timeout(60)
  void createMailAccount() throws Exception {
    Frame frame = new Frame();
    AccountProperties dialog = new AccountProperties(frame, "New Mail Account Properties");
    dialog.newsAccount = false;
    // The dialog is modal: fill it and press Ok once it shows, as a user would.
    TestWork.answer(AccountProperties.class, shown -> {
      fill(shown);
      shown.actionPerformed(new ActionEvent(shown.ok, ActionEvent.ACTION_PERFORMED, "Ok"));
    });
    assertTrue(dialog.doModal());
    // create() runs only after the dialog has closed with Ok, so nothing exists on disk before
    // this call.
    dialog.create();
    frame.dispose();

    String location = "acct0001";
    assertTrue(new File(location, "settings").isFile());
    // These are the five folders AccountData.create makes for a POP3 account, in its order. Each
    // must read back as a system folder with its matching description.
    String[] names = {"inbox", "outbox", "sent", "drafts", "trash"};
    String[] descriptions = {"Inbox", "Outbox", "Sent Mail", "Drafts", "Trash"};
    for (int i = 0; i < names.length; i++) {
      FolderData folder = new FolderData(location + "/" + names[i]);
      assertTrue(folder.isSystemFolder());
      assertEquals(descriptions[i], folder.getDescription());
    }
    // A folder made directly below the account parses the account settings and must inherit
    // nothing from them.
    FolderData below = new FolderData(location);
    assertFalse(below.isSystemFolder());
    assertEquals(0, below.getLastReceived());

    AccountData account = new AccountData(location);
    assertEquals(location, account.getLocation());
    assertEquals("Work", account.getDescription());
    assertEquals("me@example.org", account.getFromEmail());
    assertEquals("Me Myself", account.getFromRealName());
    assertEquals("reply@example.org", account.getReplyToEmail());
    assertEquals("pop.example.org", account.getPopReceiveServer());
    // 1110 and 2525 differ from the standard ports 110 and 25, so a port that fell back to its
    // default would fail these checks.
    assertEquals(1110, account.getPopReceivePort());
    assertEquals("me", account.getPopReceiveUserID());
    assertEquals("secret", account.getPopReceivePassword());
    assertTrue(account.leaveAllMailOnServer());
    // These flags and the numbers below are package fields with no getters, so the test reads them
    // directly.
    assertTrue(account.useUidl && account.skipBigger && account.checkMail);
    assertFalse(account.imap4 || account.newsAccount || account.checkAtStartup);
    assertEquals(70, account.skipSize);
    assertEquals(15, account.checkMinutes);
    assertEquals("smtp.example.org", account.getSmtpSendServer());
    assertEquals(2525, account.getSmtpSendPort());
    assertFalse(account.saveCopyOfOutgoingMail());
    assertTrue(account.singleSendMessages());

    // Filter values are stored as strings. getFilterField and getFilterAction parse them, so "3"
    // reads back as 3, and the untouched fourth action "-1" reads back as -1.
    assertEquals(1, account.getFilterNumber());
    assertEquals("Lists", account.getFilterName(0));
    assertEquals(3, account.getFilterField(0, 0));
    assertEquals("[list]", account.getFilterSearch(0, 0));
    assertEquals("1", account.getFilterBoolean(0));
    assertEquals(0, account.getFilterAction(0, 0));
    assertEquals("acct0001/fold0001", account.getFilterTarget(0, 0));
    assertEquals(-1, account.getFilterAction(0, 3));

    assertEquals(1, account.getAliasNumber());
    assertEquals("Private", account.getAliasField(0, 0));
    assertEquals("\"Me at Home\" <home@example.org>", account.getAlias(0));
    assertEquals("reply@home.example.org", account.getAliasField(3, 0));

    assertEquals(1, account.getMultipopNumber());
    // MultiPOP values stay strings, with the flags as "1" or "0". They are compared slot by slot
    // in the order description, server, port, user, password, leave, UIDL, skip, size, last
    // received.
    String[] entry = {"Old", "pop.old.example.org", "110", "old", "pw", "1", "0", "1", "40", "0"};
    for (int f = 0; f < entry.length; f++)
      assertEquals(entry[f], account.getMultipopField(f, 0));
  }

  /** Types into the tabs and adds one filter, alias and MultiPOP entry. */
  private static void fill(AccountProperties dialog) {
    dialog.general.description.setText("Work");
    dialog.general.fromEmail.setText("me@example.org");
    dialog.general.fromRealName.setText("Me Myself");
    dialog.general.replyToEmail.setText("reply@example.org");
    dialog.receive.serverName.setText("pop.example.org");
    dialog.receive.port.setText("1110");
    dialog.receive.userID.setText("me");
    dialog.receive.password.setText("secret");
    dialog.receive.leaveAllOnServer.setState(true);
    dialog.receive.useUidl.setState(true);
    dialog.receive.skipBigger.setState(true);
    dialog.receive.skipSize.setText("70");
    dialog.receive.checkMail.setState(true);
    dialog.receive.minutes.setText("15");
    dialog.send.serverName.setText("smtp.example.org");
    dialog.send.port.setText("2525");
    dialog.send.saveCopy.setState(false);
    dialog.send.singleSend.setState(true);
    // The Filter, Alias and MultiPOP editors are dialogs of their own, and EditFilter cannot list
    // the folders of an account that does not exist yet; add what they would add on Ok.
    add(dialog, "filterName", "Lists");
    add(dialog, "filterField", "3", "0");
    add(dialog, "filterSearch", "[list]", "");
    add(dialog, "searchBoolean", "1");
    add(dialog, "filterAction", "0", "-1", "-1", "-1");
    add(dialog, "filterTarget", "acct0001/fold0001", "", "", "");
    add(dialog, "filterText", "", "", "", "");
    // A single vector takes all five alias values in order, the last being an empty reply-to name.
    add(dialog, "aliasData", "Private", "home@example.org", "Me at Home", "reply@home.example.org", "");
    add(dialog, "multipopData", "Old", "pop.old.example.org", "110", "old", "pw", "1", "0", "1", "40", "0");
  }

  /** Appends values to the dialog's private vector, or one to each vector of its array. */
  private static void add(AccountProperties dialog, String name, String... values) {
    Object vectors = TestWork.field(dialog, name);
    // With an array, value i goes to vector i, so passing more values than the array has vectors
    // throws. With one vector, all values are appended in order.
    for (int i = 0; i < values.length; i++)
      (vectors instanceof Vector[] ? ((Vector[]) vectors)[i] : (Vector) vectors).addElement(values[i]);
  }
}
