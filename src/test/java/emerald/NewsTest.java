package emerald;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static emerald.TestWork.field;
import static emerald.TestWork.subjects;
import static emerald.TestWork.waitFor;
import static emerald.TestWork.waitForWindow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.lang.reflect.Method;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import jclass.bwt.JCList;
import jclass.bwt.JCOutlinerFolderNode;
import jclass.bwt.JCOutlinerNode;
import jclass.util.JCString;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * The news jobs through the main window's menus and buttons, against the INN2 server that .ci/inn2
 * starts on 127.0.0.1:1119. Articles stay on the server between runs, so each test posts its own
 * with a unique subject and looks for those.
 */
@Timeout(90)
class NewsTest {
  static final String GROUP = "test.emerald";
  MailClient frame;

  @BeforeEach
  void clean() {
    TestWork.clean();
  }

  @AfterEach
  void close() {
    TestWork.closeWindowsAndClean();
  }

  @Test
  void listRefreshFilterSubscribeAndUnsubscribe() throws Exception {
    AccountData account = TestWork.newsAccount();
    frame = TestWork.startClient();
    select(account.getLocation());
    fire(frame, "menuAccountNewsgroupsList");
    GroupSelect dialog = waitForWindow(GroupSelect.class);
    JCList all = ((GroupSelectList) field(dialog, "all")).list;

    // Refresh sends LIST and fills news.rc and the All tab.
    fire(dialog, "refresh");
    waitFor(() -> rows(all).contains(GROUP));
    assertTrue(new TextFile(account.getLocation() + "/news.rc").readLine() != null);

    // The filter box narrows the list once typing pauses. Typing on while a reload runs (held here
    // at its status line) reloads again with the newer text.
    java.awt.TextField text = (java.awt.TextField) field(dialog, "text");
    Thread worker = worker();
    synchronized (frame.fetchStatus) {
      text.setText("test");
      dialog.keyTyped(null);
      waitFor(() -> worker.getState() == Thread.State.BLOCKED);
      text.setText("emerald");
      dialog.keyTyped(null);
    }
    waitFor(() -> rows(all).equals(List.of(GROUP)));

    // Subscribe and Unsubscribe with no group selected do nothing.
    EventQueue.invokeAndWait(() -> {
      TestWork.click(dialog, field(dialog, "subscribe"));
      TestWork.click(dialog, field(dialog, "unsubscribe"));
    });
    assertEquals(List.of(), groups(account));

    // Subscribe makes a folder for the selected group; Unsubscribe asks, then removes it.
    EventQueue.invokeAndWait(() -> click(all));
    fire(dialog, "subscribe");
    waitFor(() -> groups(account).equals(List.of(GROUP)));
    fire(dialog, "unsubscribe");
    fire(waitForWindow(MsgBox1.class), "button1");
    waitFor(() -> groups(account).isEmpty());

    // On the New Groups tab, Refresh asks with NEWGROUPS for the groups made since news.rc.
    EventQueue.invokeAndWait(() -> ((borland.jbcl.control.TabsetPanel) field(dialog, "tabsetPanel1")).setSelectedIndex(2));
    fire(dialog, "refresh");
    waitFor(() -> new File(account.getLocation(), "newgrp.rc").exists());
    fire(dialog, "cancel");
    // Closing the dialog ends its polling thread.
    worker.join(10000);
    assertFalse(worker.isAlive());
  }

  @Test
  void subscribeAndUnsubscribeByName() throws Exception {
    AccountData account = TestWork.newsAccount();
    frame = TestWork.startClient();
    select(account.getLocation());
    fire(frame, "menuAccountNewsgroupsSubscribe");
    FolderSettings settings = waitForWindow(FolderSettings.class);
    EventQueue.invokeAndWait(() -> settings.description.setText("local.test"));
    fire(settings, "ok");
    waitFor(() -> groups(account).equals(List.of("local.test")));

    // The new folder shows in the tree; Unsubscribe on it asks, then removes it.
    waitFor(() -> node(account.getLocation() + "/fold0001") != null);
    select(account.getLocation() + "/fold0001");
    fire(frame, "menuAccountNewsgroupsUnsubscribe");
    fire(waitForWindow(MsgBox1.class), "button1");
    waitFor(() -> groups(account).isEmpty());
  }

  @Test
  void checkFetchesNewArticlesIntoTheGroupFolder() throws Exception {
    String subject = unique("check");
    // The lines "." and ".x" go out stuffed with a second dot.
    post(subject, "Fetched by the test.\r\n..\r\n..x");
    int high = group()[2];
    AccountData account = TestWork.newsAccount();
    String folder = subscribe(account, high - 1);
    frame = TestWork.startClient();
    // Through a SOCKS 4 firewall, whose request ends the user id.
    frame.mailerCfg.setFirewallType(2);
    frame.mailerCfg.setSocksName("127.0.0.1");
    frame.mailerCfg.setSocksPort(CheckMailTest.socks4());
    select(folder);
    check("buttonFetch");
    assertEquals(List.of(subject), subjects(folder));
    assertTrue(Files.readString(Path.of(new FolderIndex(folder).getField(0, FolderIndex.FILE)), ISO_8859_1)
        .contains("\r\nFetched by the test.\r\n.\r\n.x\r\n"));
    assertEquals(high, new FolderData(folder).getLastReceived());
  }

  @Test
  void postQueuesToOutboxAndSendsToTheGroup() throws Exception {
    AccountData account = TestWork.newsAccount();
    String folder = subscribe(account, 0);
    frame = TestWork.startClient();
    select(folder);
    fire(frame, "buttonCompose");
    MessageComposeWindow compose = waitForWindow(MessageComposeWindow.class);
    assertEquals(GROUP, compose.newsgroup.getText());
    String subject = unique("post");
    EventQueue.invokeAndWait(() -> {
      compose.subject.setText(subject);
      compose.body.setText("Posted by the test.");
    });
    fire(compose, "menuMessageSend");
    File outbox = new File(account.getLocation(), "outbox");
    waitFor(() -> outbox.list((d, n) -> n.endsWith(".nws")).length == 1);

    fire(frame, "menuAccountSend");
    waitFor(() -> outbox.list((d, n) -> n.endsWith(".nws")).length == 0);
    assertTrue(serverSubjects().contains(subject));
  }

  /**
   * After a refused article (it names no group) the send goes on with the next, its lone "." line
   * and what follows it whole. Without an outbox the send still ends, with the SMTP pass after it.
   */
  @Test
  void sendGoesOnAfterARefusedArticleAndEndsWithoutAnOutbox() throws Exception {
    AccountData account = TestWork.newsAccount();
    File outbox = new File(account.getLocation(), "outbox");
    new File(outbox, "a.nws").createNewFile();
    new File(outbox, "b.nws").createNewFile();
    // The send takes the articles in this order.
    String[] names = outbox.list((d, n) -> n.endsWith(".nws"));
    String id = "<" + System.nanoTime() + "@emerald.test>";
    TestWork.writeMessage(new File(outbox, names[0].replace(".nws", ".pop")).getPath(),
        "From: News Tester <tester@example.org>", "Subject: " + unique("refused"), "", "No group.");
    TestWork.writeMessage(new File(outbox, names[1].replace(".nws", ".pop")).getPath(),
        "From: News Tester <tester@example.org>", "Newsgroups: " + GROUP, "Subject: " + unique("dot"),
        "Message-ID: " + id, "", "before", ".", "after");
    frame = TestWork.startClient();
    select(account.getLocation());
    send();
    try (Nntp nntp = new Nntp()) {
      assertTrue(nntp.command("BODY " + id).startsWith("222"));
      List<String> body = new ArrayList<>();
      for (String line; !(line = nntp.in.readLine()).equals(".");)
        body.add(line);
      assertEquals(List.of("before", "..", "after", ""), body);
    }
    TestWork.delete(outbox);
    send();
  }

  /** Presses Send Queued Messages and waits until the SMTP pass after the news one has ended. */
  private void send() throws Exception {
    EventQueue.invokeAndWait(() -> frame.fetchStatus.setText(""));
    fire(frame, "menuAccountSend");
    waitFor(() -> frame.fetchStatus.getText().equals("Idle"));
  }

  /**
   * On a group's first fetch the count entered takes that many of the newest articles; Cancel
   * skips the group and leaves the marker at 0, so the next check asks again.
   */
  @Test
  void firstFetchAsksHowManyOfTheNewestToTake() throws Exception {
    String older = unique("older");
    String newest = unique("newest");
    post(older, "One.");
    post(newest, "Two.");
    int[] group = group();
    AccountData account = TestWork.newsAccount();
    String folder = subscribe(account, 0);
    frame = TestWork.startClient();
    select(account.getLocation());

    fire(frame, "menuFileFetchNews");
    NumberOfMessages ask = waitForWindow(NumberOfMessages.class);
    assertEquals(String.valueOf(group[0]), ask.number.getText());
    fire(ask, "cancel");
    waitForCheck();
    assertEquals(0, new FolderData(folder).getLastReceived());
    assertEquals(List.of(), subjects(folder));

    fire(frame, "menuFileFetchNews");
    NumberOfMessages again = waitForWindow(NumberOfMessages.class);
    EventQueue.invokeAndWait(() -> again.number.setText("1"));
    fire(again, "ok");
    waitForCheck();
    assertEquals(List.of(newest), subjects(folder));
    assertEquals(group[2], new FolderData(folder).getLastReceived());
  }

  /**
   * The marker stops a later check from taking articles again. Articles over the account's size
   * limit are skipped, and the marker still moves on with the next one taken.
   */
  @Test
  void markerKeepsLaterChecksToNewArticles() throws Exception {
    post(unique("seen"), "Already read.");
    int start = group()[2];
    AccountData account = TestWork.newsAccount();
    account.skipBigger = true;
    account.skipSize = 1;
    account.update();
    String folder = subscribe(account, start);
    frame = TestWork.startClient();
    select(folder);
    check("buttonFetch");
    assertEquals(List.of(), subjects(folder));
    assertEquals(start, new FolderData(folder).getLastReceived());

    post(unique("big"), "x".repeat(70).concat("\r\n").repeat(40));
    String small = unique("small");
    post(small, "Small.");
    check("buttonFetch");
    assertEquals(List.of(small), subjects(folder));
    assertEquals(group()[2], new FolderData(folder).getLastReceived());
  }

  private static String unique(String what) {
    return "emerald " + what + " " + System.nanoTime();
  }

  /** A folder for GROUP in the account, as Subscribe makes it, with its last-received marker. */
  private static String subscribe(AccountData account, int lastReceived) {
    FolderData folder = new FolderData(account.getLocation());
    folder.create();
    folder.setDescription(GROUP);
    folder.setLastReceived(lastReceived);
    folder.update();
    return folder.getLocation();
  }

  /** The thread that polls for the Newsgroups dialog's list loads. */
  private static Thread worker() {
    for (var thread : Thread.getAllStackTraces().entrySet())
      for (StackTraceElement frame : thread.getValue())
        if (frame.getClassName().equals(GroupSelect.class.getName()) && frame.getMethodName().equals("run"))
          return thread.getKey();
    throw new AssertionError("no GroupSelect thread");
  }

  /** The groups the account has folders for. */
  private static List<String> groups(AccountData account) {
    List<String> names = new ArrayList<>();
    for (File dir : new File(account.getLocation()).listFiles())
      if (dir.getName().startsWith("fold"))
        names.add(new FolderData(dir.getPath()).getDescription());
    return names;
  }

  /** Presses the toolbar button or menu item, then waits until the check has ended. */
  private void check(String control) throws Exception {
    fire(frame, control);
    waitForCheck();
  }

  private void waitForCheck() throws Exception {
    waitFor(() -> frame.fetchStatus.getText().startsWith("You have"));
    EventQueue.invokeAndWait(() -> frame.fetchStatus.setText(""));
  }

  private JCOutlinerNode node(String location) {
    for (Object account : frame.folderTree.getRootNode().getChildren()) {
      JCOutlinerFolderNode node = (JCOutlinerFolderNode) account;
      if (((AccountData) node.getUserData()).getLocation().equals(location))
        return node;
      if (node.getChildren() != null)
        for (Object child : node.getChildren())
          if (((FolderData) ((JCOutlinerNode) child).getUserData()).getLocation().equals(location))
            return (JCOutlinerNode) child;
    }
    return null;
  }

  /** Clicks the account or folder at location in the folder tree. */
  private void select(String location) throws Exception {
    JCOutlinerNode node = node(location);
    EventQueue.invokeAndWait(() -> frame.folderTree.selectNode(node, null));
  }

  /** A press on the control held in the owner's field, sent later on the event thread. */
  private static void fire(Object owner, String control) {
    Object source = field(owner, control);
    EventQueue.invokeLater(() -> ((ActionListener) owner).actionPerformed(
        new ActionEvent(source, ActionEvent.ACTION_PERFORMED, "")));
  }

  /** The group names the list shows. */
  private static List<String> rows(JCList list) {
    try {
      Method rows = JCList.class.getDeclaredMethod("rows");
      rows.setAccessible(true);
      List<String> names = new ArrayList<>();
      for (Object row : (Object[]) rows.invoke(list))
        names.add((String) ((JCString) row).elementAt(3));
      return names;
    } catch (ReflectiveOperationException e) {
      throw new IllegalStateException(e);
    }
  }

  /** A mouse press on the first row of the list. */
  private static void click(JCList list) {
    java.awt.Component view = list.getComponent(0);
    view.dispatchEvent(new MouseEvent(view, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), 0,
        5, 5, 1, false));
  }

  /** Posts an article to GROUP straight to the server, as another reader would. */
  private static void post(String subject, String body) throws Exception {
    try (Nntp nntp = new Nntp()) {
      assertTrue(nntp.command("POST").startsWith("340"));
      assertTrue(nntp.command("From: Other <other@example.org>\r\nNewsgroups: " + GROUP + "\r\nSubject: "
          + subject + "\r\n\r\n" + body + "\r\n.").startsWith("240"));
    }
  }

  /** GROUP's count, low and high marks on the server. */
  private static int[] group() throws Exception {
    try (Nntp nntp = new Nntp()) {
      String[] reply = nntp.command("GROUP " + GROUP).split(" ");
      return new int[] {Integer.parseInt(reply[1]), Integer.parseInt(reply[2]), Integer.parseInt(reply[3])};
    }
  }

  private static List<String> serverSubjects() throws Exception {
    try (Nntp nntp = new Nntp()) {
      nntp.command("GROUP " + GROUP);
      assertTrue(nntp.command("XHDR Subject 1-").startsWith("221"));
      List<String> subjects = new ArrayList<>();
      for (String line; !(line = nntp.in.readLine()).equals(".");)
        subjects.add(line.substring(line.indexOf(' ') + 1));
      return subjects;
    }
  }

  /** A reader's connection to the INN2 server. */
  private static final class Nntp implements AutoCloseable {
    final Socket socket = new Socket("127.0.0.1", 1119);
    final BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), ISO_8859_1));
    final Writer out = new OutputStreamWriter(socket.getOutputStream(), ISO_8859_1);

    Nntp() throws Exception {
      assertTrue(in.readLine().startsWith("200"));
    }

    String command(String text) throws Exception {
      out.write(text + "\r\n");
      out.flush();
      return in.readLine();
    }

    public void close() throws Exception {
      command("QUIT");
      socket.close();
    }
  }
}
