/*
 * Downloads mail from one or more POP3 servers on its own thread. Each message is stored as a
 * randomly named .pop file in the inbox folder and added to that folder's index. run asks for any
 * missing credentials, then calls getMail for the account's main server and again for each
 * multipop entry, swapping the connection settings held in fields between calls. getMail drives
 * each session through open or openSocks, then USER/PASS, UIDL, LIST, RETR, DELE and QUIT.
 * getResponse reads one status line and getLine reads multi-line data, both into the shared
 * response field. Already-fetched messages are skipped either by message number (lastReceived) or
 * by the ids kept in uidl.txt in the account's location.
 */
package emerald;

import java.awt.Frame;
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.Socket;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Runs as a Thread, so start() executes run on a separate thread; setters and useFirewall take
 * effect only if called before start, because getMail reads these fields directly.
 */
public final class Pop3Receiver extends Thread {
    int port = 110; // default port address
    String hostName = new String();
    String userName = new String();
    String password = new String();
    /**
     * When true, each stored message is sent a DELE right after its file is written.
     */
    boolean deleteFromServer = false;
    /**
     * Enables duplicate detection by server unique ids; getMail turns it off when the server
     * rejects UIDL, and run sets it per multipop entry.
     */
    boolean useUidl = false;
    boolean applyFilters = false;
    private InetAddress address;
    private Socket socket;
    private BufferedReader in;
    private DataOutputStream out;
    /**
     * Last line read by getResponse or getLine, with a leading stuffed dot removed; getMail
     * inspects it after each call.
     */
    private String response = new String();
    /**
     * Number of messages in the LIST reply; stays 0 if LIST fails.
     */
    int mailCount = 0;
    String inboxFolder = new String();
    MailClient mailClient = null;
    int newMessages = 0;
    int skippedMessages = 0;
    /**
     * Number of the last message stored from the server; downloading resumes at lastReceived + 1.
     * Reset to 0 when UIDL is in use or when the server now lists fewer messages.
     */
    int lastReceived = 0;
    /**
     * Paths of stored messages that were not handed to a filter.
     */
    Vector newFiles = new Vector();
    String firewallName = new String();
    int firewallPort = 1080;
    boolean useFirewall = false;
    AccountData currentAccount = null;
    /**
     * Size limit in kilobytes; 0 means no limit.
     */
    int maxMessageSize = 0;
    /**
     * Unique ids already fetched, loaded from and saved to uidl.txt, capped at 1000 entries.
     */
    private Vector uidl = new Vector();
    private Frame frame = null;
    private AccountData ad = null;
    private boolean writeDebug = false;
    /**
     * Created only when writeDebug is set; every log write checks it for null, so logging is
     * otherwise skipped.
     */
    private TextFile txtDebug = null;

    // -------------------------------------------------
    // Constructor
    // -------------------------------------------------
    public Pop3Receiver(Frame frame, AccountData ad) {
        // Connection settings come from the account. mailClient is set only when the frame is a
        // MailClient, and each status update below is skipped while it is null.
        hostName = ad.getPopReceiveServer();
        userName = ad.getPopReceiveUserID();
        password = ad.getPopReceivePassword();
        port = ad.getPopReceivePort();
        this.frame = frame;
        this.ad = ad;
        if (frame instanceof MailClient) {
            mailClient = (MailClient) frame;
        }
        // Debug logging to pop3.log is switched on just by the presence of debug.flg in the
        // working directory.
        writeDebug = (new File("debug.flg")).exists();
    }

    public void setInboxFolder(String inboxFolder) {
        this.inboxFolder = inboxFolder;
    }

    public void setDeleteFromServer(boolean deleteFromServer) {
        this.deleteFromServer = deleteFromServer;
    }

    public void setLastReceived(int lastReceived) {
        this.lastReceived = lastReceived;
    }

    public int getLastReceived() {
        return lastReceived;
    }

    /**
     * Replaces the MailClient that receives status text and the endFetchMail call.
     */
    public void setFrame(MailClient mailClient) {
        this.mailClient = mailClient;
    }

    // -------------------------------------------------
    // Connect through SOCKS firewall proxy
    // -------------------------------------------------
    public void useFirewall(String firewallName, int firewallPort) {
        // Only records the proxy; getMail then connects through openSocks instead of open.
        this.firewallName = firewallName;
        this.firewallPort = firewallPort;
        useFirewall = true;
    }

    // -------------------------------------------------
    // Read the uidl.txt file - this file contains message
    // unique ids from previous POP3 sessions. We use
    // this information to download only new messages, and
    // avoid ones that have already been downloaded.
    // -------------------------------------------------
    void readUidls() {
        // Builds a new list rather than appending, so repeated getMail calls never duplicate ids
        // in memory; each line of the file is one id.
        uidl = new Vector();
        TextFile tf = new TextFile(ad.getLocation() + "/uidl.txt");
        String str;
        while ((str = tf.readLine()) != null) {
            uidl.addElement(str);
        }
        tf.close();
    }

    // -------------------------------------------------
    // Check uidl to see if we already have a message -
    // if it is new, add it to the uidl list
    // -------------------------------------------------
    boolean retrieveUidl(String uid) {
        // Ids are compared ignoring case. A known id returns false; a new one is recorded and
        // returns true, so the id is recorded before the message itself is fetched.
        int j;
        for (j = 0; j < uidl.size(); j++) {
            if (uid.equalsIgnoreCase((String) uidl.elementAt(j))) {
                return false;
            }
        }
        uidl.addElement(uid);

        // Trim the number of entries in the uilds file
        // to the most recent 1000
        if (uidl.size() > 1000) {
            uidl.removeElementAt(0);
        }
        return true;
    }

    // -------------------------------------------------
    // Update the uidl.txt file with the new uidl list
    // -------------------------------------------------
    void updateUidl() {
        (new File(ad.getLocation() + "/uidl.txt")).delete();
        // Each id is written on its own line in list order, oldest first, which is the order
        // readUidls reads back.
        TextFile tf = new TextFile(ad.getLocation() + "/uidl.txt");
        for (int j = 0; j < uidl.size(); j++) {
            tf.writeLine((String) uidl.elementAt(j));
        }
        tf.close();
    }

    // -------------------------------------------------
    // Run method
    // -------------------------------------------------
    public void run() {

        // If there is no user name, get one
        if (userName.length() == 0) {
            // With no user name stored, both user name and password are asked for; cancelling
            // calls endFetchMail and returns without connecting.
            PasswordDialog1 dlg1 = new PasswordDialog1(mailClient);
            if (!dlg1.doModal()) {
                mailClient.endFetchMail(this);
                return;
            }
            userName = dlg1.userName.getText();
            password = dlg1.password.getText();

            // If there is no password, get it
        } else if (password.length() == 0) {
            // Only the password is asked for when the user name is already known.
            PasswordDialog2 dlg2 = new PasswordDialog2(mailClient);
            if (!dlg2.doModal()) {
                mailClient.endFetchMail(this);
                return;
            }
            password = dlg2.password.getText();
        }
        if (writeDebug) {
            // Seeking to the current length makes each session's log follow the earlier ones in
            // pop3.log.
            txtDebug = new TextFile("pop3.log");
            txtDebug.seek(txtDebug.length());
        }
        // Get mail!
        getMail();

        // Multipop support
        if (currentAccount.getMultipopNumber() > 0) {
            // The main server's resume point and password are saved here because the loop below
            // overwrites these shared fields for each extra server.
            int mainLastReceived = lastReceived;
            String mainPassword = password;
            for (int i = 0; i < currentAccount.getMultipopNumber(); i++) {
                // Fields 1 to 9 of each entry supply host, port, user, password, a delete flag, a
                // UIDL flag, a size-limit flag, the limit, and the last message received.
                hostName = currentAccount.getMultipopField(1, i);
                port = new Integer(currentAccount.getMultipopField(2, i)).intValue();
                userName = currentAccount.getMultipopField(3, i);
                password = currentAccount.getMultipopField(4, i);
                // Messages are deleted from this server when field 5 equals "0".
                deleteFromServer = currentAccount.getMultipopField(5, i).equals("0");
                useUidl = (currentAccount.getMultipopField(6, i).equals("1") ? true : false);
                if (currentAccount.getMultipopField(7, i).equals("1")) {
                    maxMessageSize = new Integer(currentAccount.getMultipopField(8, i)).intValue();
                } else {
                    maxMessageSize = 0;
                }
                lastReceived = new Integer(currentAccount.getMultipopField(9, i)).intValue();

                // Get the mail from this host
                getMail();
                // After deleting, the stored resume point becomes "0", because POP3 renumbers the
                // remaining messages from 1; otherwise the number of the last message fetched is
                // stored.
                currentAccount.setMultipopField(deleteFromServer ? "0" : "" + lastReceived, 9, i);
            }
            // Restored so getLastReceived reports the main server's value rather than the last
            // multipop entry's.
            lastReceived = mainLastReceived;
            password = mainPassword;
            // Saves the field 9 values written in the loop.
            currentAccount.update();
        }
        if (writeDebug) {
            txtDebug.close();
        }
        // If there was a gui, report the result
        if (mailClient != null) {

            // Report new messages with status text
            if (newMessages > 0) {
                // newMessages and skippedMessages are totals over every server fetched in this
                // run, since getMail never resets them.
                if (skippedMessages > 0) {
                    mailClient.fetchStatus.setText("You have " + newMessages + " new messages ("
                            + skippedMessages + " were skipped)");
                } else {
                    mailClient.fetchStatus.setText("You have " + newMessages + " new messages");
                }
            } else if (skippedMessages > 0) {
                mailClient.fetchStatus.setText("You have no new messages (" + skippedMessages
                        + " were skipped)");
            } else {
                mailClient.fetchStatus.setText("You have no new messages");
            }

            // We are done
            mailClient.endFetchMail(this);
        }
    } // run

    // -------------------------------------------------
    // Get Mail
    // -------------------------------------------------
    public void getMail() {
        String dateReceived = new String();
        // Entry i - 1 of uid and of size belongs to message number i.
        Vector uid = new Vector();
        Vector size = new Vector();

        // Create a mail filter object for running filters
        // on newly downloaded messages
        MailFilter mf = new MailFilter(mailClient);
        if (mf != null) {
            // Gives the filter this receiver, an index of the inbox folder, the account and the
            // folder summary.
            mf.rx = this;
            mf.folderIndex = new FolderIndex(inboxFolder);
            mf.account = currentAccount;
            mf.folderSummary = mailClient.folderSummary;
        }
        // 1. Get message count
        mailCount = 0;
        if (mailClient != null) {
            mailClient.fetchStatus.setText("Connecting...");
        }
        // open connects straight to the POP server; openSocks connects to the proxy and asks it to
        // relay to hostName:port.
        if (!useFirewall) {
            if (!open(hostName, port)) {
                return;
            }
        } else {
            if (!openSocks(hostName, port)) {
                // Leave no connection to the firewall open
                try {
                    socket.close();
                } catch (Exception e) {
                }
                return;
            }
        }
        // The first line read is the server greeting; anything other than a "+" reply closes the
        // session.
        if (!getResponse()) {
            close();
            return;
        }

        // 2. Login
        if (mailClient != null) {
            mailClient.fetchStatus.setText("Authenticating...");
        }
        sendCommand("USER " + userName);
        // A rejected user name or password ends only this server's session; run still goes on to
        // any multipop servers.
        if (!getResponse()) {
            close();
            return;
        }
        sendCommand("PASS " + password);
        if (!getResponse()) {
            close();
            return;
        }
        // 3. Status
        if (mailClient != null) {
            mailClient.fetchStatus.setText("Counting messages...");
        }

        // Read local UIDL file
        readUidls();

        // Get message unique identifiers
        if (useUidl) {
            sendCommand("UIDL");
            if (getResponse()) {
                while (getLine()) {
                    // Each UIDL line is "number id"; everything after the first space is kept, so
                    // "3 abc123" gives "abc123".
                    int i = response.indexOf(' ');
                    uid.addElement(response.substring(i + 1));
                }
                // With ids to compare, every message is checked starting at number 1, instead of
                // resuming after lastReceived.
                lastReceived = 0;
            } else {
                // A server that rejects UIDL falls back to resuming by message number.
                useUidl = false;
            }
        }
        // Get number of messages at POP server
        sendCommand("LIST");
        if (getResponse()) {
            mailCount = 0;
            while (getLine()) {
                // A "0" placeholder keeps size aligned with message numbers even when a LIST line
                // has no size token; for "2 4096" the second token replaces it.
                size.addElement("0");
                StringTokenizer st = new StringTokenizer(response, " ");
                if (st.hasMoreTokens()) {
                    st.nextToken();
                    if (st.hasMoreTokens()) {
                        size.setElementAt(st.nextToken(), size.size() - 1);
                    }
                }
                mailCount++;
            }
            // The mailbox now holds fewer messages than the saved resume point, for example 12
            // saved but 5 listed, so every message is fetched from number 1.
            if (lastReceived > mailCount) {
                lastReceived = 0;
            }
        }
        // 4. Download them
        if (mailCount > 0) {
            // Messages run from lastReceived + 1 to mailCount. The size check works in whole
            // kilobytes: with a limit of 50, a 51200-byte message is 50 KB and is fetched, while
            // 52224 bytes is 51 KB and is skipped and counted.
            for (int i = lastReceived + 1; i <= mailCount; i++) {

                // Message size, specified on the LIST command
                int msgSize = new Integer((String) size.elementAt(i - 1)).intValue();

                // Check message size
                if (msgSize / 1024 > maxMessageSize && maxMessageSize != 0) {
                    skippedMessages++;
                    continue;
                } else if (useUidl) {
                    // A known id is passed over without adding to skippedMessages.
                    if (!retrieveUidl((String) uid.elementAt(i - 1))) {
                        continue;
                    }
                }
                // Update the status bar
                if (mailClient != null) {
                    mailClient.fetchStatus.setText("Retrieving " + i + " of " + mailCount);
                }
                // RETR full mail
                sendCommand("RETR " + i);
                if (!getResponse()) {
                    close();
                    return;
                }
                // Pick a random file name in the Inbox
                String fname;
                File f;
                while (true) {
                    // Names are drawn again until one is unused in the inbox, so an existing
                    // message file is never overwritten.
                    fname = inboxFolder + "/" + getRandomName() + ".pop";
                    f = new File(fname);
                    if (!f.exists()) {
                        break;
                    }
                }
                // Create message file
                RandomAccessFile rw;
                try {
                    // If the file cannot be created, the session is closed and the remaining
                    // messages wait for the next fetch.
                    rw = new RandomAccessFile(f, "rw");
                } catch (Exception e) {
                    close();
                    return;
                }
                // Count bytes written; a failed write ends the check
                int byteCount = 0;
                // byteCount adds each line's length plus 2 for the CRLF written, and is shown next
                // to the size from LIST.
                boolean writeFailed = false;

                // Pull subject and from from mail
                String from = "";
                String subject = "";

                // Get from and subject
                while (true) {
                    // This first loop stores header lines until the blank line that ends them, or
                    // until getLine reports the "." terminator; From and Subject values are taken
                    // from the text after their prefixes.
                    try {
                        if (getLine()) {
                            // getLine drops the original line ending, so CRLF is written back with
                            // each line.
                            rw.writeBytes(response + "\r\n");
                            byteCount += response.length() + 2;
                        } else {
                            break;
                        }
                        if (mailClient != null) {
                            if (msgSize != 0) {
                                mailClient.fetchStatus.setText("Retrieving "
                                        + i
                                        + " of "
                                        + mailCount
                                        + " ("
                                        + byteCount
                                        + " / " + msgSize + ")");
                            } else {
                                mailClient.fetchStatus.setText("Retrieving "
                                        + i
                                        + " of "
                                        + mailCount + " (" + byteCount + ")");
                            }
                        }
                        // Pull subject and from from the headers
                        if (response.length() == 0) {
                            // A blank line ends the headers; it has already been written to the
                            // file above.
                            break;
                        } else if (response.startsWith("From: ")) {
                            from = response.substring(6);
                        } else if (response.startsWith("Subject: ")) {
                            subject = response.substring(9);
                        }
                    } catch (Exception e) {
                        writeFailed = true;
                        break;
                    }
                }

                // Build subject string
                String title = "";
                // The title is "Subject / From" when both are present, for example "Hello / Ann";
                // it is used only in the status text.
                if (!subject.equals("")) {
                    title = subject;
                }
                if (!from.equals("")) {
                    if (!title.equals("")) {
                        title += " / ";
                    }
                    title += from;
                }
                // A message without a body ended with the headers at the "."
                boolean ended = ".".equals(response);
                // getLine leaves "." in response when it meets the terminator, so a message whose
                // header loop ended there skips this loop. After a blank line, response is empty
                // and the body is read up to the terminator.
                while (!writeFailed && !ended) {
                    try {
                        if (getLine()) {
                            rw.writeBytes(response + "\r\n");
                            byteCount += response.length() + 2;
                        } else {
                            break;
                        }
                        if (mailClient != null) {
                            if (msgSize != 0) {


                                mailClient.fetchStatus.setText("Retrieving "
                                        + i
                                        + " of "
                                        + mailCount
                                        + " ("
                                        + byteCount
                                        + " / " + msgSize + ") " + title);
                            } else {

                                mailClient.fetchStatus.setText("Retrieving "
                                        + i
                                        + " of "
                                        + mailCount
                                        + " ("
                                        + byteCount + ") " + title);
                            }
                        }
                    } catch (Exception e) {
                        writeFailed = true;
                        break;
                    }
                }
                // Close message file
                try {
                    // Close errors are ignored; only writeFailed decides whether the file is kept.
                    rw.close();
                } catch (Exception e) {
                }
                // An incomplete file is not kept, and the message stays on the server
                if (writeFailed) {
                    f.delete();
                    close();
                    return;
                }

                // Indexize it
                FolderIndex fi = new FolderIndex();
                fi.appendToIndex(fname, inboxFolder);

                // It's new, man - so get counting!
                newMessages++;
                // Set only after the message is fully stored and indexed, so a later failure
                // resumes at the message after this one.
                lastReceived = i;

                // Should we run filters on the newly downloaded message?
                if (applyFilters && mf != null) {
                    // A message given to the filter is not added to newFiles.
                    mf.filterNewMessage(fname);
                } else {
                    newFiles.addElement(fname);
                }
                // If we're supposed to, delete message from server
                if (deleteFromServer) {
                    // DELE only marks the message; POP3 removes it when QUIT is sent in close, so
                    // message numbers stay valid for the rest of this loop. The reply is read and
                    // ignored.
                    sendCommand("DELE " + i);
                    getResponse();
                }
            }
        }
        // Update local UIDL file
        updateUidl();

        // 5. Close
        close();
    } // getMail

    // -------------------------------------------------
    // Get server response
    // -------------------------------------------------
    public boolean getResponse() {
        // Reads one status line into response. Returns true only for a reply starting with "+"
        // such as "+OK"; returns false for "-ERR", end of stream or a read error.
        try {
            response = in.readLine();
        } catch (Exception e) {
            return false;
        }
        if (response == null) {
            return false;
        }
        if (response.endsWith("\r\n")) {
            response = response.substring(0, response.length() - 2);
        }
        if (response.endsWith("\r") || response.endsWith("\n")) {
            response = response.substring(0, response.length() - 1);
        }
        // Debug to log
        if (txtDebug != null) {
            txtDebug.writeLine(response);
        }
        if (response.toUpperCase().startsWith("+")) {
            return true;
        } else {
            return false;
        }
    }

    // -------------------------------------------------
    // Get server response line
    // -------------------------------------------------
    public boolean getLine() {
        // Reads one line of a multi-line reply. Returns false at the lone "." terminator, leaving
        // "." in response, or at end of stream or a read error.
        try {
            response = in.readLine();
        } catch (Exception e) {
            return false;
        }
        if (response == null) {
            return false;
        }
        if (response.endsWith("\r\n")) {
            response = response.substring(0, response.length() - 2);
        }
        if (response.endsWith("\r") || response.endsWith("\n")) {
            response = response.substring(0, response.length() - 1);
        }
        // Are there more lines?
        if (response.equals(".")) {

            // Debug to log
            if (txtDebug != null) {
                // Only the terminator is logged; data lines, which carry message text, are not.
                txtDebug.writeLine(response);
            }
            return false;
        }
        // A line that starts with a dot came with one more dot in front (RFC 1939)
        if (response.startsWith(".")) {
            // For example "..end" becomes ".end".
            response = response.substring(1);
        }
        return true;

    }

    // -------------------------------------------------
    // Send command to server
    // -------------------------------------------------
    public void sendCommand(String s) {
        // writeBytes sends the low byte of each char, followed by the CRLF that POP3 commands
        // require. A failed write is dropped without notice here.
        try {
            out.writeBytes(s + "\r\n");
        } catch (Exception e) {
            return;
        }
        // Debug to log, without the password
        if (txtDebug != null) {
            if (s.startsWith("PASS ")) {
                txtDebug.writeLine("PASS ****");
            } else {
                txtDebug.writeLine(s);
            }
        }
    }

    // -------------------------------------------------
    // Open connection
    // -------------------------------------------------
    public boolean open(String hostName, int port) {
        // Resolves the host, connects, and wraps the socket in a line reader and a byte writer.
        // Returns false on any failure, and sets no socket timeout.
        if (mailClient != null) {
            mailClient.fetchStatus.setText("Resolving POP host name");
        }
        try {
            address = InetAddress.getByName(hostName);
        } catch (Exception e) {
            if (mailClient != null) {
                mailClient.fetchStatus.setText("Can't resolve POP host name");
            }
            return false;
        }
        if (mailClient != null) {
            mailClient.fetchStatus.setText("Connecting");
        }
        try {
            socket = new Socket(address, port);
        } catch (Exception e) {
            return false;
        }
        try {
            in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
        } catch (Exception e) {
            return false;
        }
        try {
            out = new DataOutputStream(socket.getOutputStream());
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    // -------------------------------------------------
    // Open connection through SOCKS firewall proxy
    // -------------------------------------------------
    public boolean openSocks(String hostName, int port) {

        // 1. Lookup POP host address
        InetAddress popAddress = null;

        // Both names are resolved locally; the POP host's four address bytes go into the request,
        // so the proxy is sent an address rather than hostName.
        if (mailClient != null) {
            mailClient.fetchStatus.setText("Resolving POP host name");
        }
        try {
            popAddress = InetAddress.getByName(hostName);
        } catch (Exception e) {
            if (mailClient != null) {
                mailClient.fetchStatus.setText("Can't resolve POP host name");
            }
            return false;
        }

        // 2. Lookup firewall address
        if (mailClient != null) {
            mailClient.fetchStatus.setText("Resolving Firewall host name");
        }
        try {
            address = InetAddress.getByName(firewallName);
        } catch (Exception e) {
            if (mailClient != null) {
                mailClient.fetchStatus.setText("Can't resolve Firewall host name");
            }
            return false;
        }

        // 3. Contact firewall
        if (mailClient != null) {
            mailClient.fetchStatus.setText("Connecting");
        }
        try {
            socket = new Socket(address, firewallPort);
            // A 60-second read timeout that stays on the socket for the whole POP session that
            // follows.
            socket.setSoTimeout(60000);
        } catch (Exception e) {
            return false;
        }
        // 4. Get data streams
        DataInputStream r;
        try {
            in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
            // in and r read the same socket stream. The 8-byte proxy reply is read through r
            // before in reads anything, so the POP greeting is left for the line reader.
            r = new DataInputStream(socket.getInputStream());
        } catch (Exception e) {
            return false;
        }
        try {
            out = new DataOutputStream(socket.getOutputStream());
        } catch (Exception e) {
            return false;
        }
        // 5. Build request block for firewall, with an empty user id ended by its zero byte (b[8])
        byte[] b = new byte[9];
        // SOCKS4 CONNECT request: version 4, command 1, destination port high byte then low byte,
        // the four IPv4 bytes, then the user id's terminating zero left by array initialisation.
        // Port 110 gives 0 and 110; port 995 (0x03E3) gives 3 and 0xE3.
        b[0] = (byte) 4;
        b[1] = (byte) 1;
        b[2] = (byte) ((port & 0xff00) >> 8);
        b[3] = (byte) (port & 0xff);
        b[4] = popAddress.getAddress()[0];
        b[5] = popAddress.getAddress()[1];
        b[6] = popAddress.getAddress()[2];
        b[7] = popAddress.getAddress()[3];

        // 6. Send request
        try {
            out.write(b, 0, b.length);
        } catch (Exception e) {
            return false;
        }
        // 7. Get reply
        byte[] reply = new byte[8];
        try {
            // The SOCKS4 reply is 8 bytes: a zero byte, then the status, port and address.
            r.read(reply, 0, reply.length);
        } catch (Exception e) {
            return false;
        }
        // 8. Check reply
        if (reply[0] != 0x00 || reply[1] != 0x5a) {
            // Status 0x5a is the SOCKS4 code for a granted request; any other value fails the
            // connection, and getMail then closes the socket.
            return false;
        }

        return true;
    }

    // -------------------------------------------------
    // Close connection
    // -------------------------------------------------
    public void close() {
        // Sends QUIT and reads its reply before closing the socket, so the server removes any
        // messages marked with DELE; errors in each step are ignored.
        if (mailClient != null) {
            mailClient.fetchStatus.setText("Closing");
        }
        sendCommand("QUIT");
        getResponse();
        try {
            socket.close();
        } catch (Exception e) {
        }
    }

    // -------------------------------------------------
    // Get a random file name
    // -------------------------------------------------
    public String getRandomName() {
        // Builds eight decimal digits. Math.random() * 10 lies in [0, 10); adding 48 and
        // truncating gives a code from 48 to 57, the characters '0' to '9'. For 0.73: 7.3 + 48 =
        // 55.3, truncated to 55, which is '7'.
        String fname = "";

        fname += "" + ((char) (int) ((Math.random() * 10) + 48));
        fname += "" + ((char) (int) ((Math.random() * 10) + 48));
        fname += "" + ((char) (int) ((Math.random() * 10) + 48));
        fname += "" + ((char) (int) ((Math.random() * 10) + 48));
        fname += "" + ((char) (int) ((Math.random() * 10) + 48));
        fname += "" + ((char) (int) ((Math.random() * 10) + 48));
        fname += "" + ((char) (int) ((Math.random() * 10) + 48));
        fname += "" + ((char) (int) ((Math.random() * 10) + 48));

        return fname;
    }
}
