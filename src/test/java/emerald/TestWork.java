package emerald;

import java.awt.EventQueue;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import jclass.bwt.JCOutlinerNode;

/**
 * The tests' working directory (Surefire runs each test class in target/test-work, with the art and
 * help copied there): clears what the program wrote, makes accounts and starts the main window.
 */
final class TestWork {
  private TestWork() {
  }

  /** Deletes the accounts, address books, configuration and temporary files of earlier tests. */
  static void clean() {
    for (File f : new File(".").listFiles()) {
      String name = f.getName();
      if (name.startsWith("acct") || name.startsWith("addr") || name.equalsIgnoreCase("mailer.INI")
          || name.endsWith(".tmp"))
        delete(f);
    }
  }

  /** Disposes every window the test left open, then deletes what the program wrote (for @AfterEach). */
  static void closeWindowsAndClean() {
    for (Window window : Window.getWindows())
      window.dispose();
    clean();
  }

  static void delete(File file) {
    File[] children = file.listFiles();
    if (children != null)
      for (File child : children)
        delete(child);
    file.delete();
  }

  /** A POP3 (or IMAP4) account with its system folders, on servers at 127.0.0.1. */
  static AccountData mailAccount(boolean pop3, int receivePort, int smtpPort, String user, String password) {
    AccountData account = new AccountData();
    account.create(pop3);
    account.imap4 = !pop3;
    account.setDescription(pop3 ? "Test POP3" : "Test IMAP4");
    account.setFromEmail(user + "@localhost");
    account.setFromRealName("Test User");
    account.setPopReceiveServer("127.0.0.1");
    account.setPopReceivePort(String.valueOf(receivePort));
    account.setPopReceiveUserID(user);
    account.setPopReceivePassword(password);
    account.setSmtpSendServer("127.0.0.1");
    account.setSmtpSendPort(String.valueOf(smtpPort));
    account.update();
    return account;
  }

  /** A news account on the INN2 server at 127.0.0.1:1119 that .ci/inn2 starts. */
  static AccountData newsAccount() {
    AccountData account = new AccountData();
    account.newsAccount = true;
    account.create(true);
    account.setDescription("Test News");
    account.setFromEmail("tester@example.org");
    account.setFromRealName("News Tester");
    account.setPopReceiveServer("127.0.0.1");
    account.setPopReceivePort("1119");
    account.update();
    return account;
  }

  /** Opens the main window as mailer does, with the accounts found in the working directory. */
  static MailClient startClient() {
    MailClient frame = new MailClient();
    frame.validate();
    frame.setSize(frame.mailerCfg.getMainWindowSize().width, frame.mailerCfg.getMainWindowSize().height);
    frame.setLocation(frame.mailerCfg.getMainWindowLocation());
    frame.setVisible(true);
    frame.buildFoldersTree(false);
    frame.enableMessageItems(false);
    return frame;
  }

  /** Writes a message file as the program stores mail: each line ended by CR LF, in ISO-8859-1. */
  static void writeMessage(String file, String... lines) throws IOException {
    Files.writeString(Path.of(file), String.join("\r\n", lines) + "\r\n", StandardCharsets.ISO_8859_1);
  }

  /** Selects the folder node at location (e.g. "acct0001/inbox") in the tree, as a click does. */
  static void select(MailClient client, String location) throws Exception {
    EventQueue.invokeAndWait(() -> {
      for (Object node : client.folderNodes)
        if (((FolderData) ((JCOutlinerNode) node).getUserData()).getLocation().equals(location))
          client.folderTree.selectNode((JCOutlinerNode) node, null);
    });
  }

  /** Selects the one row of the message list with this subject, as a click does. */
  static void pick(MailClient client, String subject) throws Exception {
    EventQueue.invokeAndWait(() -> {
      for (int row = 0; row < client.messageList.countItems(); row++)
        client.messageList.deselect(row);
      client.messageList.select(row(client.folderIndex, subject));
    });
  }

  /** The index row of the message with this subject, or -1. */
  static int row(FolderIndex index, String subject) {
    for (int row = 0; row < index.getNumber(); row++)
      if (index.getField(row, FolderIndex.SUBJECT).equals(subject))
        return row;
    return -1;
  }

  /** The subjects the index of the folder at location lists, in its order. */
  static List<String> subjects(String folder) {
    FolderIndex index = new FolderIndex(folder);
    List<String> subjects = new ArrayList<>();
    for (int i = 0; i < index.getNumber(); i++)
      subjects.add(index.getField(i, FolderIndex.SUBJECT));
    return subjects;
  }

  /** Fires the menu item or button in the window's (maybe private) field, on the event thread. */
  static void press(Object window, String field) throws Exception {
    Field f = window.getClass().getDeclaredField(field);
    f.setAccessible(true);
    Object source = f.get(window);
    EventQueue.invokeAndWait(() -> ((ActionListener) window).actionPerformed(
        new ActionEvent(source, ActionEvent.ACTION_PERFORMED, "")));
  }

  /**
   * Fires the item as press does and waits for the transfer threads it starts (they have the JDK's
   * default names), so the check or send has ended when this returns.
   */
  static void run(Object window, String field) throws Exception {
    Set<Thread> before = Thread.getAllStackTraces().keySet();
    press(window, field);
    for (Thread thread : Thread.getAllStackTraces().keySet())
      if (!before.contains(thread) && thread.getName().startsWith("Thread-"))
        thread.join();
  }

  /** Waits until the condition holds; the test's @Timeout ends a wait that never does. */
  static void waitFor(BooleanSupplier condition) throws InterruptedException {
    while (!condition.getAsBoolean())
      Thread.sleep(50);
  }

  /**
   * Waits until a window of the type shows and the event thread has handled what came before it,
   * and returns the newest such window; the test's @Timeout ends a wait for one that never shows.
   */
  static <T extends Window> T waitForWindow(Class<T> type) throws Exception {
    Window[] shown = new Window[1];
    waitFor(() -> {
      for (Window w : Window.getWindows())
        if (type.isInstance(w) && w.isShowing())
          shown[0] = w;
      return shown[0] != null;
    });
    EventQueue.invokeAndWait(() -> {});
    return type.cast(shown[0]);
  }

  /**
   * Answers, from another thread and as a user would, the next window of the type that shows: the
   * action runs on the event thread. Call it before the press that opens a modal dialog.
   */
  static <T extends Window> void answer(Class<T> type, Consumer<T> action) {
    new Thread(() -> {
      try {
        T window = waitForWindow(type);
        EventQueue.invokeAndWait(() -> action.accept(window));
      } catch (Exception e) {
        e.printStackTrace();
      }
    }).start();
  }

  /** The value of a field of the object, private or not. */
  static Object field(Object object, String name) {
    try {
      Field field = object.getClass().getDeclaredField(name);
      field.setAccessible(true);
      return field.get(object);
    } catch (ReflectiveOperationException e) {
      throw new IllegalStateException(e);
    }
  }

  /** Clicks the button whose events the listener handles, from the event thread. */
  static void click(ActionListener listener, Object button) {
    listener.actionPerformed(new ActionEvent(button, ActionEvent.ACTION_PERFORMED, ""));
  }
}
