/*
 * Runs POP3 mail checks against a GreenMail server on free ports, started from the toolbar, the
 * menus, the client's timer thread, or a receiver built by hand. Each test delivers messages
 * straight into GreenMail mailboxes and calls start to write acct0001 with the settings it needs,
 * open the main window and show the inbox. It then runs a check and inspects the .pop files in
 * acct0001/inbox, the folder index, the saved account markers, the window's labels and what
 * GreenMail still holds. setUp and tearDown clear the working files around each test, and tearDown
 * first disposes the window that start opened.
 */
package emerald;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.ActionEvent;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.function.Consumer;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.extension.RegisterExtension;

import com.icegreen.greenmail.junit5.GreenMailExtension;
import com.icegreen.greenmail.user.GreenMailUser;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;
import com.icegreen.greenmail.util.ServerSetupTest;

import jclass.bwt.JCOutlinerNode;

/** Checks mail over POP3 against GreenMail: from the toolbar, the menus and the timer. */
class CheckMailTest {
  @RegisterExtension
  static GreenMailExtension greenMail =
      new GreenMailExtension(ServerSetup.dynamicPort(ServerSetupTest.SMTP_POP3));

  private GreenMailUser joe;
  private MailClient client;

  @BeforeEach
  void setUp() {
    TestWork.clean();
    // Recreated for each test with login joe and password secret; start passes its password
    // argument to the account, so "secret" logs in and "" makes the client ask.
    joe = greenMail.setUser("joe@localhost", "joe", "secret");
  }

  @AfterEach
  void tearDown() {
    // Null when the test failed before start assigned the window.
    if (client != null)
      client.dispose();
    TestWork.clean();
  }

  @Test
  @Timeout(60)
  void checkFetchesNewMailIntoTheInbox() throws Exception {
    deliver(joe, "One", "first");
    // A line holding only "." would end the POP3 reply if the server did not stuff it, so this
    // body checks that the receiver strips the added dots and keeps reading to the real end.
    deliver(joe, "Two", ".second\r\n.\r\n..");
    start("secret", account -> {});
    TestWork.run(client, "buttonFetch");

    // Only files ending in .pop count, so the folder's own index files do not inflate the number.
    assertEquals(2, inbox().length);
    assertTrue(read(inbox()[0]).contains("Subject: ") && read(inbox()[1]).contains("Subject: "));
    // Lines that start with a dot are stored as sent, without the dot the server adds.
    assertTrue((read(inbox()[0]) + read(inbox()[1])).contains("\r\n\r\n.second\r\n.\r\n..\r\n"));
    FolderIndex index = new FolderIndex("acct0001/inbox");
    assertEquals(2, index.getNumber());
    assertEquals(2, index.getUnreaded());
    assertEquals(2, client.messageList.countItems());
    // The folder node label carries the unread count in brackets.
    assertEquals("Inbox (2)", inboxNode().getLabelString());
    assertEquals("You have 2 new messages", client.fetchStatus.getText());
    // Not left on server: RETR is followed by DELE.
    assertEquals(0, greenMail.getReceivedMessages().length);
  }

  @Test
  @Timeout(60)
  void multipopCheckFetchesTheExtraServerAndKeepsEachMarker() throws Exception {
    // The extra multipop server is the same GreenMail POP3 port, logged in as a second user with
    // its own mailbox.
    GreenMailUser old = greenMail.setUser("old@localhost", "old", "pw");
    deliver(joe, "Main", "m");
    deliver(old, "Old 1", "o");
    deliver(old, "Old 2", "o");
    start("secret", account -> {
      account.leaveAllMailOnServer(true);
      account.addMultipop();
      // Values go into row 0 of the multipop table by position: host, port, user and password at 1
      // to 4, and field 9 starts at "0" and is read back at 344 as that server's own marker.
      String[] entry = {"Old", "127.0.0.1", "" + greenMail.getPop3().getPort(), "old", "pw", "1", "0", "0",
          "50", "0"};
      for (int f = 0; f < entry.length; f++)
        account.setMultipopField(entry[f], f, 0);
    });
    TestWork.run(client, "menuFileFetchMail");
    assertEquals(3, inbox().length);
    AccountData saved = new AccountData("acct0001");
    // The main account's marker is 1 after its single message; the extra server's count of 2 is
    // kept in its own field, not here.
    assertEquals(1, saved.getLastReceived());
    assertEquals("2", saved.getMultipopField(9, 0));

    // Each server gives only what came after its own marker.
    deliver(joe, "Main 2", "m");
    // The main marker is 1, so only "Main 2" is new there; the extra server's marker is 2, so its
    // two messages are not fetched again: 3 + 1 = 4.
    TestWork.run(client, "menuFileFetchMail");
    assertEquals(4, inbox().length);
    assertEquals(4, client.messageList.countItems());
  }

  @Test
  @Timeout(60)
  void leaveOnServerFetchesOnlyWhatCameAfterTheMarker() throws Exception {
    deliver(joe, "One", "first");
    // With mail left on the server, every message stays there, so only the marker decides what is
    // new.
    start("secret", account -> account.leaveAllMailOnServer(true));
    TestWork.run(client, "menuFileFetchAll");
    assertEquals(1, inbox().length);
    assertEquals(1, new AccountData("acct0001").getLastReceived());

    deliver(joe, "Two", "second");
    TestWork.run(client, "menuFileFetchAll");
    assertEquals(2, inbox().length);
    assertEquals(2, new AccountData("acct0001").getLastReceived());
    // Both messages are still on the server because nothing was deleted after RETR.
    assertEquals(2, greenMail.getReceivedMessages().length);
  }

  @Test
  @Timeout(60)
  void uidlFetchesUnknownIdsWhateverTheMarker() throws Exception {
    deliver(joe, "One", "first");
    deliver(joe, "Two", "second");
    start("secret", account -> {
      account.leaveAllMailOnServer(true);
      account.useUidl = true;
      // A marker of 2 would make both messages look already fetched; with UIDL on, the ids in
      // uidl.txt decide instead, so both are fetched.
      account.setLastReceived(2);
    });
    TestWork.run(client, "menuAccountFetch");
    assertEquals(2, inbox().length);
    assertEquals(2, Files.readAllLines(new File("acct0001/uidl.txt").toPath()).size());

    // Both ids are now listed in uidl.txt, so the second check fetches nothing.
    TestWork.run(client, "menuAccountFetch");
    assertEquals(2, inbox().length);
    assertEquals("You have no new messages", client.fetchStatus.getText());
  }

  @Test
  @Timeout(60)
  void skipBiggerLeavesLargeMessagesOnTheServer() throws Exception {
    deliver(joe, "Small", "small");
    deliver(joe, "Big", "x".repeat(3000));
    start("secret", account -> {
      account.skipBigger = true;
      // The 3000-character body puts Big over the limit while Small stays under it.
      account.skipSize = 1;
    });
    TestWork.run(client, "buttonFetch");
    assertEquals(1, inbox().length);
    assertTrue(read(inbox()[0]).contains("Subject: Small"));
    assertEquals("You have 1 new messages (1 were skipped)", client.fetchStatus.getText());
    // Small was fetched and deleted, so the one message left on the server is Big.
    assertEquals("Big", greenMail.getReceivedMessages()[0].getSubject());
  }

  @Test
  @Timeout(60)
  void emptyPasswordIsAskedForOnceASession() throws Exception {
    deliver(joe, "One", "first");
    // An empty password makes the check open PasswordDialog2, answered here before the fetch
    // starts.
    start("", account -> {});
    TestWork.answer(PasswordDialog2.class, dialog -> {
      dialog.password.setText("secret");
      dialog.actionPerformed(new ActionEvent(dialog.button1, ActionEvent.ACTION_PERFORMED, "Ok"));
    });
    TestWork.run(client, "buttonFetch");
    assertEquals(1, inbox().length);

    // The second check uses the password given and does not ask again.
    deliver(joe, "Two", "second");
    TestWork.run(client, "buttonFetch");
    assertEquals(2, inbox().length);
  }

  @Test
  @Timeout(60)
  void checksAtStartupAndWhenTheMinutesHavePassed() throws Exception {
    deliver(joe, "One", "first");
    AccountData account = start("secret", settings -> {
      settings.checkAtStartup = true;
      settings.checkMail = true;
      settings.checkMinutes = 1;
    });
    // MailClient is run as a Runnable on its own thread, where it does the startup check and the
    // timed checks.
    Thread timer = new Thread(client);
    timer.start();
    TestWork.waitFor(() -> inbox().length == 1 && account.lastCheckTime != -1);

    deliver(joe, "Two", "second");
    // Moving the last check a minute back makes the one-minute interval elapse at once instead of
    // after a real minute.
    account.lastCheckTime -= 60000;
    TestWork.waitFor(() -> inbox().length == 2);
    timer.interrupt();
  }

  @Test
  @Timeout(60)
  void checkThroughASocks4FirewallClosesItsConnection() throws Exception {
    deliver(joe, "One", "first");
    AccountData account = start("secret", settings -> {});
    // The receiver is built directly so a firewall can be set; the account and inbox folder are
    // given to it by hand before getMail.
    Pop3Receiver receiver = new Pop3Receiver(client, account);
    receiver.currentAccount = account;
    receiver.setInboxFolder("acct0001/inbox");
    receiver.useFirewall("127.0.0.1", socks4());
    receiver.getMail();
    assertEquals(1, inbox().length);
    // The private socket field is read to confirm the connection through the relay was closed
    // after the session.
    assertTrue(((Socket) TestWork.field(receiver, "socket")).isClosed());
  }

  /**
   * A SOCKS 4 firewall on loopback for one connection: it reads the CONNECT request up to the zero
   * byte that ends the user id (waiting 5 s at most), grants it and relays to the address asked for.
   * Returns its port. Imap4Test uses it too.
   */
  static int socks4() throws IOException {
    // Port 0 picks a free port; a backlog of 1 suits the single connection the relay serves.
    ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
    Thread relay = new Thread(() -> {
      // The server socket and the accepted socket close when this block ends, so the relay serves
      // only one connection.
      try (server; Socket client = server.accept()) {
        client.setSoTimeout(5000);
        DataInputStream in = new DataInputStream(client.getInputStream());
        // The first 8 bytes are version, command, a two-byte port and a four-byte IPv4 address;
        // the user id that follows runs to a zero byte.
        byte[] request = in.readNBytes(8);
        while (in.readByte() != 0) {
        }
        // The timeout guarded only the request; cleared, an idle mail session does not break the
        // relay.
        client.setSoTimeout(0);
        try (Socket target = new Socket(InetAddress.getByAddress(Arrays.copyOfRange(request, 4, 8)),
            (request[2] & 255) << 8 | request[3] & 255)) {
          // Reply byte 90 means the request is granted; the other six bytes are ignored by the
          // client.
          client.getOutputStream().write(new byte[] {0, 90, 0, 0, 0, 0, 0, 0});
          new Thread(() -> {
            try {
              target.getInputStream().transferTo(client.getOutputStream());
            } catch (IOException e) {
            }
          }).start();
          in.transferTo(target.getOutputStream());
        }
      } catch (IOException e) {
      }
    });
    // A daemon thread does not keep the JVM running if no connection ever arrives.
    relay.setDaemon(true);
    relay.start();
    // The socket is already bound, so a connection made before the thread reaches accept waits in
    // the backlog.
    return server.getLocalPort();
  }

  private static void deliver(GreenMailUser user, String subject, String body) throws Exception {
    // The message goes straight into the user's mailbox without passing through SMTP.
    user.deliver(GreenMailUtil.createTextEmail(user.getEmail(), "ann@localhost", subject, body,
        greenMail.getSmtp().getServerSetup()));
  }

  /** Writes the account with these settings, opens the main window and shows the inbox. */
  private AccountData start(String password, Consumer<AccountData> settings) throws Exception {
    AccountData account = TestWork.mailAccount(true, greenMail.getPop3().getPort(),
        greenMail.getSmtp().getPort(), "joe", password);
    settings.accept(account);
    // The settings are written before the client starts, since the client reads the account from
    // disk.
    account.update();
    client = TestWork.startClient();
    TestWork.select(client, "acct0001/inbox");
    // The client's own AccountData is returned, so changes a test makes to it, such as
    // lastCheckTime, reach the instance the checks use.
    return client.currentAccount;
  }

  private static File[] inbox() {
    return new File("acct0001/inbox").listFiles((dir, name) -> name.endsWith(".pop"));
  }

  private static String read(File file) throws Exception {
    // ISO-8859-1 maps each byte to one character, so the text matches the stored bytes exactly.
    return new String(Files.readAllBytes(file.toPath()), "ISO-8859-1");
  }

  private JCOutlinerNode inboxNode() {
    // Each folder node carries its FolderData, matched here by location; null is returned when no
    // node has that location.
    for (Object node : client.folderNodes)
      if (((FolderData) ((JCOutlinerNode) node).getUserData()).getLocation().equals("acct0001/inbox"))
        return (JCOutlinerNode) node;
    return null;
  }
}
