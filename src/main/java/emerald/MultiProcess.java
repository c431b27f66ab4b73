/*
 * Runnable that fetches mail for every account queued in accounts, one after another, using the
 * shared mailClient frame and the firewall settings in mailerCfg. mailerCfg must be set before
 * run, because fetchMail reads it for each account.
 */
package emerald;

import java.util.Vector;

public class MultiProcess
    implements Runnable {
  MailClient mailClient = null;
  MailerConfiguration mailerCfg = null;
  Vector accounts = new Vector();

  public MultiProcess() {
  }
  public void run() {
    for (int cAccount = 0; cAccount < accounts.size(); cAccount++)
      fetchMail( (AccountData)accounts.elementAt(cAccount));
  }
  /**
   * News accounts get a NewsReceiver that is started. Other accounts get a Pop3Receiver whose run
   * is called directly, so each POP3 fetch finishes on this thread before the next account begins.
   */
  private void fetchMail(final AccountData account) {
    if (account.newsAccount) {
      NewsReceiver receiver = new NewsReceiver(account.getPopReceiveServer(),
                                               account.getPopReceivePort());
      if (account.skipBigger)
        receiver.maxMessageSize = account.skipSize;
      if (mailerCfg.getFirewallType() == MailerConfiguration.FW_SOCKS)
        receiver.useFirewall(mailerCfg.getSocksName(), mailerCfg.getSocksPort());
      receiver.setFrame(mailClient);
      receiver.currentAccount = account;
      receiver.start();
    }
    else {
      Pop3Receiver receiver = new Pop3Receiver(mailClient, account);
      if (account.skipBigger)
        receiver.maxMessageSize = account.skipSize;
      receiver.setInboxFolder(account.getLocation() + "/inbox");
      // Deleting from the server and passing the last-received marker are alternatives: the marker
      // is passed only when mail stays on the server.
      if (!account.leaveAllMailOnServer())
        receiver.setDeleteFromServer(true);
      else
        receiver.setLastReceived(account.getLastReceived());
      if (mailerCfg.getFirewallType() == MailerConfiguration.FW_SOCKS)
        receiver.useFirewall(mailerCfg.getSocksName(), mailerCfg.getSocksPort());
      receiver.useUidl = account.useUidl;
      receiver.currentAccount = account;
      receiver.mailClient = mailClient;
      receiver.run();
    }
  }
}
