/*
 * Runs the client's mail filters on a local account whose Inbox is written as .pop files and
 * indexed, and checks each outcome by the subjects a folder's index lists. GreenMail serves SMTP
 * and POP3 on free ports, and the account made before each test points at them. Most tests go
 * through applyReportsFilter, which writes the Inbox, starts the client, answers Account
 * Properties and the filter editor, and then presses Apply Mail Filters. The conditions test
 * instead builds its filters straight in AccountData through copyFilter. The fetch test sends real
 * mail through GreenMail and filters it during Account > Fetch.
 */
package emerald;

import static emerald.TestWork.answer;
import static emerald.TestWork.click;
import static emerald.TestWork.press;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.icegreen.greenmail.junit5.GreenMailExtension;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;
import com.icegreen.greenmail.util.ServerSetupTest;

import java.awt.EventQueue;
import java.io.File;
import java.nio.file.Files;
import java.util.List;

import jclass.bwt.JCOutlinerNode;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.extension.RegisterExtension;

/**
 * Mail filters: each action of the filter editor run by Folder > Apply Mail Filters, the rules
 * that decide which messages a filter takes, and the filters run on mail a check brings in.
 */
class MailFilterTest {
  /**
   * Dynamic ports keep the servers off fixed ports. setUp reads the ports back from the extension
   * to build the account.
   */
  @RegisterExtension
  static GreenMailExtension mail = new GreenMailExtension(new ServerSetup[] {
      ServerSetupTest.SMTP.dynamicPort(), ServerSetupTest.POP3.dynamicPort()});

  /**
   * The account built in setUp. Tests that make filters without the dialog add them here and write
   * them with update().
   */
  private AccountData account;
  /**
   * The account's directory. Folder paths such as inbox, trash, sent and outbox are built under
   * it.
   */
  private String location;
  /**
   * Set only by tests that start the client. Windows are closed in close().
   */
  private MailClient frame;

  @BeforeEach
  void clean() {
    TestWork.clean();
    // The POP3 and SMTP ports come from this run's servers. The login joe/secret matches the
    // GreenMail user that checkFiltersNewMail creates.
    account = TestWork.mailAccount(true, mail.getPop3().getPort(), mail.getSmtp().getPort(), "joe", "secret");
    location = account.getLocation();
  }

  @AfterEach
  void close() {
    TestWork.closeWindowsAndClean();
  }

  @Test
  @Timeout(60)
  void moveToFolder() throws Exception {
    applyReportsFilter("Move message", "Trash", "");
    // subjects() sorts, so these lists do not depend on the order of the index.
    assertEquals(List.of("Lunch"), subjects("inbox"));
    assertEquals(List.of("Monthly report"), subjects("trash"));
  }

  @Test
  @Timeout(60)
  void copyToFolder() throws Exception {
    applyReportsFilter("Copy message", "Sent Mail", "");
    // Copy leaves the report in the Inbox as well as putting it in Sent Mail.
    assertEquals(List.of("Lunch", "Monthly report"), subjects("inbox"));
    assertEquals(List.of("Monthly report"), subjects("sent"));
  }

  @Test
  @Timeout(60)
  void delete() throws Exception {
    applyReportsFilter("Delete message", null, "");
    assertEquals(List.of("Lunch"), subjects("inbox"));
    // Delete empties the Inbox of the report without moving it to Trash.
    assertEquals(List.of(), subjects("trash"));
    // One .pop file is left in the Inbox directory, so the report's file is removed from disk and
    // not only from the index.
    assertEquals(1, new File(location, "inbox").list((dir, n) -> n.endsWith(".pop")).length);
  }

  @Test
  @Timeout(60)
  void forwardQueuesACopyWithAJob() throws Exception {
    applyReportsFilter("Forward message", null, "ann@example.org, bob@example.org");
    // Forward does not send at once: the copy is queued in the outbox.
    assertEquals(List.of("Monthly report"), subjects("outbox"));
    File[] jobs = new File(location, "outbox").listFiles((dir, n) -> n.endsWith(".job"));
    // The .job file lists the account's address first, then each recipient from the
    // comma-separated text, with the space after the comma dropped.
    assertEquals(List.of("joe@localhost", "ann@example.org", "bob@example.org"),
        Files.readAllLines(jobs[0].toPath()));
    // The job pairs with a .pop file of the same base name that holds the message.
    assertTrue(new File(jobs[0].getPath().replace(".job", ".pop")).isFile());
  }

  @Test
  @Timeout(60)
  void saveAttachmentsIntoDirectory() throws Exception {
    // The target directory for the attachments is made before the filter runs.
    new File("saved.tmp").mkdir();
    applyReportsFilter("Save attachments", null, "saved.tmp");
    // The base64 part is saved decoded under its Content-Disposition filename, with its CRLF line
    // end kept.
    assertEquals("numbers\r\n", Files.readString(new File("saved.tmp", "data.txt").toPath()));
    // Saving attachments moves nothing: both messages stay in the Inbox.
    assertEquals(List.of("Lunch", "Monthly report"), subjects("inbox"));
  }

  @Test
  @Timeout(60)
  void runProgramOnMessageFile() throws Exception {
    // %f is replaced by the message file's path, so cp copies the report's file to ran.tmp.
    applyReportsFilter("Run program", null, "cp %f ran.tmp");
    File ran = new File("ran.tmp");
    // The program can still be running when Apply returns, so the test waits until the copy is as
    // long as the source.
    TestWork.waitFor(() -> ran.length() == new File(location, "inbox/00000001.pop").length());
    assertTrue(Files.readString(ran.toPath()).contains("Subject: Monthly report"));
  }

  /**
   * Filters that copy what they take into folders of their own show which messages each takes:
   * either or both of two conditions, on single headers, on any header line and on any body line.
   */
  @Test
  @Timeout(60)
  void conditionsCombineOverHeadersAndBody() throws Exception {
    writeInbox();
    // "bigger than" appears only in the report's body text, so only the report is copied into
    // body.
    copyFilter("0", 6, "bigger than", 0, "", "body");
    // "lunch" occurs only in the Lunch subject and "boss@" only in the report's Cc line, so taking
    // either condition copies both messages.
    copyFilter("1", 3, "lunch", 2, "boss@", "either");
    // "ann@" occurs only in the report and "noon" only in Lunch. No single message has both, so
    // the both folder stays empty.
    copyFilter("2", 1, "ann@", 6, "noon", "both");
    // The report holds both list@ in Reply-To and X-Priority: 1. The lowercase search still
    // matches the mixed-case header.
    copyFilter("2", 4, "list@", 5, "x-priority: 1", "headers");
    // The search "nobody;joe@" takes both messages, though only joe@ appears in them, in each To
    // line.
    copyFilter("0", 0, "nobody;joe@", 0, "", "anyof");
    frame = TestWork.startClient();
    // The filters run on the folder selected in the tree, so the Inbox is selected first.
    TestWork.select(frame, location + "/inbox");
    press(frame, "menuFolderApplyFilters");
    assertEquals(List.of("Monthly report"), subjects("body"));
    assertEquals(List.of("Lunch", "Monthly report"), subjects("either"));
    assertEquals(List.of(), subjects("both"));
    assertEquals(List.of("Monthly report"), subjects("headers"));
    assertEquals(List.of("Lunch", "Monthly report"), subjects("anyof"));
  }

  /** A check run while the account, not a folder, is shown filters the new mail. */
  @Test
  @Timeout(60)
  void checkFiltersNewMail() throws Exception {
    // Creates the POP3 mailbox the account logs in to.
    mail.setUser("joe@localhost", "joe", "secret");
    GreenMailUtil.sendTextEmail("joe@localhost", "ann@example.org", "Weekly report", "numbers",
        mail.getSmtp().getServerSetup());
    GreenMailUtil.sendTextEmail("joe@localhost", "bob@example.org", "Lunch", "at noon",
        mail.getSmtp().getServerSetup());
    // Filter 0 is built directly in the account with one condition, "report", and one action aimed
    // at trash. update() writes it before the client starts and reads it.
    account.addFilter();
    account.setFilterBoolean("0", 0);
    account.setFilterField(3, 0, 0);
    account.setFilterSearch("report", 0, 0);
    account.setFilterAction(0, 0, 0);
    account.setFilterTarget(location + "/trash", 0, 0);
    account.update();
    frame = TestWork.startClient();
    // The first child of the tree's root is the account node, so the fetch runs with no folder
    // shown.
    JCOutlinerNode node = (JCOutlinerNode) frame.folderTree.getRootNode().getChildren().elementAt(0);
    EventQueue.invokeAndWait(() -> frame.folderTree.selectNode(node, null));
    TestWork.run(frame, "menuAccountFetch");
    // Lunch does not match "report" and arrives in the Inbox. Weekly report goes to trash.
    assertEquals(List.of("Lunch"), subjects("inbox"));
    assertEquals(List.of("Weekly report"), subjects("trash"));

    // With Filter messages immediately, each message is filtered as it arrives.
    frame.mailerCfg.filterMessages = true;
    GreenMailUtil.sendTextEmail("joe@localhost", "ann@example.org", "Yearly report", "numbers",
        mail.getSmtp().getServerSetup());
    GreenMailUtil.sendTextEmail("joe@localhost", "bob@example.org", "Tea", "at five",
        mail.getSmtp().getServerSetup());
    // The second fetch brings only the two new messages. Results add to those of the first pass.
    TestWork.run(frame, "menuAccountFetch");
    assertEquals(List.of("Lunch", "Tea"), subjects("inbox"));
    assertEquals(List.of("Weekly report", "Yearly report"), subjects("trash"));
  }

  /**
   * Adds through Account > Property... > Filters > New a filter with one action for mail with
   * "report" in its subject, then runs Folder > Apply Mail Filters on the Inbox.
   */
  private void applyReportsFilter(String action, String folder, String text) throws Exception {
    writeInbox();
    frame = TestWork.startClient();
    TestWork.select(frame, location + "/inbox");
    // The handlers are set up before the menu press that opens Account Properties. The inner one
    // answers the editor that New opens.
    answer(AccountProperties.class, d -> {
      answer(EditFilter.class, f -> {
        f.description.setText("Reports");
        f.search1.select("Subject:");
        f.for1.setText("report");
        f.action1.select(action);
        // Delete, Forward, Save and Run pass null and leave the folder choice as it stands.
        if (folder != null)
          f.target1c.select(folder);
        // The text box holds the action's text argument: recipients, a directory or a command
        // line.
        f.target1t.setText(text);
        click(f, f.ok);
      });
      click(d, d.filters.newFilter);
      click(d, d.ok);
    });
    press(frame, "menuAccountProperties");
    // Filters run on the Inbox, which was selected before the properties were changed.
    press(frame, "menuFolderApplyFilters");
  }

  /** A report with an attachment, and a lunch note (its To ends with a comma), in the Inbox. */
  private void writeInbox() throws Exception {
    // The report's From, Cc, Reply-To, X-Priority and body words are the texts the condition
    // searches hit. Its second part is a base64 attachment named data.txt.
    TestWork.writeMessage(location + "/inbox/00000001.pop", "From: Ann <ann@example.org>",
        "To: Joe <joe@localhost>", "Cc: boss@example.org", "Subject: Monthly report", "Reply-To: list@example.org",
        "X-Priority: 1", "MIME-Version: 1.0", "Content-Type: multipart/mixed; boundary=\"XX\"",
        "Date: Thu, 17 Dec 2026 10:01:00 +0000", "", "--XX", "Content-Type: text/plain", "",
        "The numbers are bigger than last month.", "", "--XX",
        "Content-Type: text/plain; name=\"data.txt\"",
        "Content-Disposition: attachment; filename=\"data.txt\"",
        "Content-Transfer-Encoding: base64", "", "bnVtYmVycw0K", "--XX--");
    // Lunch's To line ends in a comma, and its body holds "noon".
    TestWork.writeMessage(location + "/inbox/00000002.pop", "From: Bob <bob@example.org>",
        "To: joe@localhost,", "Subject: Lunch", "Date: Thu, 17 Dec 2026 10:02:00 +0000", "", "At noon?", "Bob");
    // Filters and subjects() both work from the folder index, so the new files must be indexed
    // first.
    new FolderIndex(location + "/inbox").reindex();
  }

  /** A filter whose one action copies into the folder dir, made in the account. */
  private void copyFilter(String kind, int field0, String search0, int field1, String search1,
      String dir) {
    new File(location, dir).mkdir();
    // Read before addFilter, so this is the new filter's index: 0 for the first one made, then 1,
    // and so on.
    int i = account.getFilterNumber();
    account.addFilter();
    account.setFilterName(dir, i);
    account.setFilterBoolean(kind, i);
    account.setFilterField(field0, i, 0);
    account.setFilterSearch(search0, i, 0);
    account.setFilterField(field1, i, 1);
    account.setFilterSearch(search1, i, 1);
    // Action 1 on the new filter's first action slot, aimed at the folder made above.
    account.setFilterAction(1, i, 0);
    account.setFilterTarget(location + "/" + dir, i, 0);
    // Writes the filter at once, so the client started later reads every filter made.
    account.update();
  }

  /** The subjects listed in the folder's index, sorted. */
  private List<String> subjects(String folder) {
    List<String> subjects = TestWork.subjects(location + "/" + folder);
    // A null comparator sorts by natural String order.
    subjects.sort(null);
    return subjects;
  }
}
