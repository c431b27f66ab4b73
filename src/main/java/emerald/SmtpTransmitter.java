/*
 * Sends queued outgoing mail over SMTP from two sources: a local outbox folder of paired .job and
 * .pop files, and an IMAP outbox. It can connect through a SOCKS 4 proxy and can require a POP3
 * login before the SMTP connection. run opens an appending debug log when debug.flg exists, calls
 * sendMail, and then hands control back to the mail client. sendMail lists .job files through
 * accept, opens one session with openConnection, and passes each base name to sendMailFile.
 * sendMailFile reads the sender and recipients from the .job file, streams the .pop file after
 * DATA, and deletes both files. The socket, reader, writer and last reply line are shared fields,
 * so open or openSocks must run before any command, and close ends the session.
 */
package emerald;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.DataInputStream;
import java.io.File;
import java.io.FilenameFilter;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.Socket;

/**
 * Provides SMTP email transmission functionality. This class can sent email files
 * to a SMTP email server and can use a PROXY service (Socks 4) for firewalled
 * environments.
 * <p>
 */

public final class SmtpTransmitter extends Thread implements FilenameFilter {
    /**
     * Port of the SMTP server; the constructor replaces it.
     */
    int port = 25;
    String hostName = new String();
    InetAddress address;
    Socket socket;
    BufferedReader in;
    BufferedWriter out;
    /**
     * Last reply line read by getResponse or getPop3Response, with trailing CR and LF removed.
     */
    String response = new String();
    String primaryAddress = new String();
    String outboxFolder = new String();
    /**
     * The IMAP pass in sendMail runs only when the account is IMAP and this is non-empty.
     */
    String imapOutboxFolder = new String();
    String sentMailFolder = new String();
    /**
     * A sent copy is kept by sendMailFile only when this is true and sentMailFolder is non-empty.
     */
    boolean saveToSentMail = false;
    MailClient mailClient = null;
    /**
     * Set by verifyPop3; when true, a POP3 USER/PASS login must succeed before SMTP is attempted.
     */
    boolean verifyPop3Account = false;
    String pop3Server = new String();
    int pop3Port = 110;
    String pop3UserId = new String();
    String pop3Password = new String();
    String firewallName = new String();
    int firewallPort = 1080;
    /**
     * Set by useFirewall; when true, every connection goes through openSocks to
     * firewallName:firewallPort instead of open.
     */
    boolean useFirewall = false;
    /**
     * When true, sendMailFile sends the message once per recipient, each in its own MAIL/RCPT/DATA
     * transaction, instead of one transaction for all recipients.
     */
    boolean singleSend = false;
    AccountData currentAccount;

    /**
     * Decided once, in the constructor, by whether debug.flg exists in the working directory.
     */
    private boolean writeDebug = false;
    /**
     * Non-null only while run has the log open; getResponse, getPop3Response and sendCommand log
     * only when it is set.
     */
    private TextFile txtDebug = null;

    /**
     * Constructor.
     * <p>
     * Creates a SmtpTransmitter object for the given SMTP host name and IP port
     * (25 is the default SMTP port).
     *
     * @param hostName, name of the destination SMTP server
     * @param port, IP port to use, default is 25
     * @param currentAccount, account whose IMAP outbox and sent mail settings are used
     */

    public SmtpTransmitter(String hostName, int port, AccountData currentAccount) {
        this.hostName = hostName;
        this.port = port;
        this.currentAccount = currentAccount;
        // The flag file is looked up relative to the working directory, so a running transmitter
        // keeps the setting it started with.
        if (new File("debug.flg").exists())
            writeDebug = true;
        else
            writeDebug = false;
    }

    public void setOutboxFolder(String outboxFolder) {
        this.outboxFolder = outboxFolder;
    }

    public void setFrame(MailClient mailClient) {
        this.mailClient = mailClient;
    }

    public void verifyPop3(String pop3Server, int pop3Port, String pop3UserId, String pop3Password) {
        this.pop3Server = pop3Server;
        this.pop3Port = pop3Port;
        this.pop3UserId = pop3UserId;
        this.pop3Password = pop3Password;
        verifyPop3Account = true;
    }

    public void useFirewall(String firewallName, int firewallPort) {
        this.firewallName = firewallName;
        this.firewallPort = firewallPort;
        useFirewall = true;
    }

    /**
     * Handles SmtpTransmitter thread.
     * <p>
     * Called when SmtpTransmitter is started.
     * Calls sendMail method to send mail files.
     *
     * @see #stop
     * @see #sendMail
     */

    public void run() {
        if (writeDebug) {
            txtDebug = new TextFile("smtp.log");
            // TextFile opens the log read-write at offset 0, so seeking to the length makes new
            // lines append after earlier sessions instead of overwriting them.
            txtDebug.seek(txtDebug.length());
        }
        sendMail();
        if (writeDebug) {
            txtDebug.close();
        }
        // Runs whether or not sending succeeded, so the client's status returns to Idle and it
        // learns this transmitter has finished.
        if (mailClient != null) {
            mailClient.fetchStatus.setText("Idle");
            mailClient.endSendMail(this);
        }
    }

    /**
     * Opens an SMTP session ready for MAIL FROM and returns false if any step fails. When
     * verifyPop3Account is set, it first logs into POP3 on its own connection. That connection is
     * ended before the SMTP connection replaces the shared socket, in and out fields.
     */
    private boolean openConnection() {
        if (verifyPop3Account) { // Authenticate with POP3
            if (mailClient != null)
                mailClient.fetchStatus.setText("Authenticating...");
            if (useFirewall == false) {
                if (open(pop3Server, pop3Port) == false)
                    return false;
            } else {
                if (openSocks(pop3Server, pop3Port) == false)
                    return false;
            } // endif
            // Any POP3 reply not starting with + ends the login check and the whole connection
            // attempt.
            if (getPop3Response() == false) {
                sendCommand("QUIT");
                getPop3Response();
                close();
                return false;
            }
            sendCommand("USER " + pop3UserId);
            if (getPop3Response() == false) {
                sendCommand("QUIT");
                getPop3Response();
                close();
                return false;
            }
            sendCommand("PASS " + pop3Password);
            if (getPop3Response() == false) {
                sendCommand("QUIT");
                getPop3Response();
                close();
                return false;
            }
            sendCommand("QUIT");
            getPop3Response();
            close();
        }
        if (mailClient != null)
            mailClient.fetchStatus.setText("Connecting...");
        // The SMTP connection is made only after the POP3 check, if any, has closed its socket.
        if (useFirewall == false) { // Connect and autheticate with SMTP
            if (open(hostName, port) == false)
                return false;
        } else {
            if (openSocks(hostName, port) == false)
                return false;
        } // endif
        // 220 is the server greeting; any other code, or -1 from a read failure or closed stream,
        // aborts.
        if (getResponse() != 220) {
            close();
            return false;
        }
        if (mailClient != null)
            mailClient.fetchStatus.setText("Authenticating...");
        // The client names itself with the fixed text localhost and expects 250.
        sendCommand("HELO localhost");
        if (getResponse() != 250) {
            close();
            return false;
        }
        return true;
    }

    /**
     * Sends all outbox email messages.
     * <p>
     * Sends all outbox mail task files.
     * Called by SmtpTransmitter.run to initiate the sending of outbox mail.
     *
     * @see #run
     * @see #sendFile
     */

    public void sendMail() {
        // Tracks whether the SMTP session is open, so both passes share one connection and it is
        // closed once at the end. A failed message ends it, and the next message opens a new one.
        boolean connected = false;

        // First check the normal outbox for jobs that are ready to be sent
        String[] fileList = new File(outboxFolder).list(this);
        // list returns null when the folder is missing or unreadable, so then no connection is
        // opened for the local pass.
        if (fileList != null && fileList.length > 0) {
            // If the first connection fails, sendMail returns at once and the IMAP pass is skipped
            // too.
            if (openConnection() == false)
                return;
            connected = true;
            FolderIndex folderIndex = new FolderIndex(outboxFolder);
            for (int i = 0; i < fileList.length; ++i) {
                // Drops the last four characters, the extension matched by accept; for
                // outboxFolder "outbox" and file "msg1.job" the base is "outbox/msg1".
                String baseName = outboxFolder + "/" + fileList[i].substring(0, fileList[i].length() - 4);
                // sendMailFile closes the session when a message fails, so the next message
                // reconnects; if that fails, the remaining files stay in the outbox for a later
                // run.
                if (connected == false && openConnection() == false)
                    break;
                connected = true;
                if (mailClient != null)
                    mailClient.fetchStatus.setText("Sending message " + (i + 1) + " of " + fileList.length);
                // On success sendMailFile has already deleted the files, so only the index entry
                // for the .pop file is removed here.
                if (sendMailFile(baseName) == true) {
                    folderIndex.remove(baseName + ".pop");
                } else
                    connected = false;
            }
            // The index is written once, after all files were tried.
            folderIndex.update();
        }
        // Check the IMAP Outbox for jobs that are ready to b sent
        if (currentAccount.imap4 == true && imapOutboxFolder.length() != 0) {
            if (mailClient != null)
                mailClient.fetchStatus.setText("Sending IMAP messages");
            // Switch to the IMAP outbox and get the list of new messages
            String lastSelected = currentAccount.server.lastSelected;
            // select returns the message count, and messages are then addressed by number from 1
            // to that count.
            int newMessages = currentAccount.server.select(imapOutboxFolder);
            if (newMessages > 0) {
                // Reuses the session left open by the local pass when there is one.
                if (!connected) {
                    if (openConnection() == false)
                        return;
                    connected = true;
                }
                for (int i = 1; i <= newMessages; ++i) {
                    if (connected == false && openConnection() == false)
                        break;
                    connected = true;
                    if (mailClient != null)
                        mailClient.fetchStatus.setText("Sending message " + i + " of " + newMessages);
                    // Copies message i into smtptemp.pop and smtptemp.job in the working
                    // directory; when this returns false the message is skipped and the session is
                    // left as it is.
                    if (currentAccount.server.readToSend(i, "smtptemp.pop", "smtptemp.job") == true) {
                        if (sendMailFile("smtptemp") == true) {
                            // Only messages sent successfully are deleted. Expunge runs once,
                            // after the loop, so every number i used in the loop still refers to
                            // the message counted by select.
                            currentAccount.server.delete(i, false);
                        } else
                            connected = false;
                    }
                }
                currentAccount.server.expunge();
            }
            // An empty name means nothing was selected before, so no folder is reselected.
            if (lastSelected.length() != 0)
                currentAccount.server.select(lastSelected);
            // Removes the temporary pair when the last message failed or could not be sent; after
            // a success sendMailFile has already deleted them.
            new File("smtptemp.pop").delete();
            new File("smtptemp.job").delete();
        }
        // Both passes share one session, so it is closed once here, and only when it is still
        // open.
        if (connected)
            close();
    }

    /**
     * Sends a single email file and uses the entire path.
     * <p>
     *
     * @param String path (entire path and file name without .JOB or .POP)
     * @see #sendMail
     */

    public boolean sendFile(String path) {
        // Sends one message on a session of its own: the same POP3 check and SMTP greeting as
        // openConnection, then sendMailFile, then close. Unlike openConnection, a failed POP3 step
        // closes without first sending its own QUIT.
        if (verifyPop3Account) { // Authenticate with POP3
            if (mailClient != null)
                mailClient.fetchStatus.setText("Authenticating...");
            if (useFirewall == false) {
                if (open(pop3Server, pop3Port) == false)
                    return false;
            } else {
                if (openSocks(pop3Server, pop3Port) == false)
                    return false;
            } // endif
            if (getPop3Response() == false) {
                close();
                return false;
            }
            sendCommand("USER " + pop3UserId);
            if (getPop3Response() == false) {
                close();
                return false;
            }
            sendCommand("PASS " + pop3Password);
            if (getPop3Response() == false) {
                close();
                return false;
            }
            sendCommand("QUIT");
            getPop3Response();
            close();
        }
        if (mailClient != null)
            mailClient.fetchStatus.setText("Connecting...");
        if (useFirewall == false) { // Connect and autheticate with SMTP
            if (open(hostName, port) == false)
                return false;
        } else {
            if (openSocks(hostName, port) == false)
                return false;
        } // endif
        if (getResponse() != 220) {
            close();
            return false;
        }
        if (mailClient != null)
            mailClient.fetchStatus.setText("Authenticating...");
        sendCommand("HELO localhost");
        if (getResponse() != 250) {
            close();
            return false;
        }
        if (mailClient != null)
            mailClient.fetchStatus.setText("Sending message...");
        // path is a base name without extension, the same form sendMail builds.
        boolean retval = sendMailFile(path);
        close();
        return retval;
    }

    /**
     * Sends a single email file.
     * <p>
     *
     * @param String fileName (without .JOB or .POP)
     * @see #sendMail
     */

    public boolean sendMailFile(String fileName) {
        // Runs the mail transaction for base name fileName on an open session. The first line of
        // the .job file is the sender, each later line a recipient, and the .pop file is the body.
        // For a job of "a@x", "b@y", "c@z" it sends MAIL FROM:<a@x>, RCPT TO:<b@y>, RCPT TO:<c@z>,
        // then DATA. Any unexpected reply closes the session and returns false with the files left
        // in place. On success a copy may be saved, and then both files are deleted.
        RandomAccessFile jobFile;
        String oldStatus, line;

        // Kept so each progress step is appended to the status the caller set, such as "Sending
        // message 2 of 5".
        oldStatus = mailClient != null ? mailClient.fetchStatus.getText() : "";
        try {
            // The session is closed here too, because callers treat false as a lost session and
            // reconnect.
            jobFile = new RandomAccessFile(new File(fileName + ".job"), "rw");
        } catch (Exception e) {
            close();
            return false;
        }
        if (singleSend == false) {
            // Read sender line
            if ((line = readLine(jobFile)) != null) {
                if (mailClient != null)
                    mailClient.fetchStatus.setText(oldStatus + " MAIL FROM:<" + line + ">");
                sendCommand("MAIL FROM:<" + line + ">");
                if (getResponse() != 250) {
                    close();
                    return false;
                }
            }
            // Read recipients and send to SMTP an RCPT TO:<> for each one
            while ((line = readLine(jobFile)) != null) {
                if (mailClient != null)
                    mailClient.fetchStatus.setText(oldStatus + " RCPT TO:<" + line + ">");
                sendCommand("RCPT TO:<" + line + ">");
                // One rejected recipient aborts the whole message, not just that address.
                if (getResponse() != 250) {
                    close();
                    return false;
                }
            }
            try {
                jobFile.close();
            } catch (Exception e) {
            }
            //
            // Open the mail data file and read it
            //
            RandomAccessFile dataFile;
            long dataLength;
            try {
                // Mode rw creates the file when it is missing, so a missing .pop yields an empty
                // body with dataLength 0.
                dataFile = new RandomAccessFile(new File(fileName + ".pop"), "rw");
                dataLength = dataFile.length();
            } catch (Exception e) {
                close();
                return false;
            }
            //
            // Tell the SMTP server to start receiving the data file
            //
            if (mailClient != null)
                mailClient.fetchStatus.setText(oldStatus + " DATA");
            sendCommand("DATA");
            // 354 is the server's go-ahead to receive message data.
            if (getResponse() != 354) {
                close();
                return false;
            }
            //
            // Buffer the data file into a byte array and send it to the SMTP server
            //
            byte[] buffer = new byte[2048];
            int numRead, totalRead;
            totalRead = 0;
            // Carried across chunks so a period at the start of a chunk is still doubled when the
            // previous chunk ended with a line feed.
            boolean lineStart = true;
            while (true) {
                numRead = 0;
                try {
                    // A read error leaves numRead at 0 and end of file gives -1; either ends the
                    // loop after this pass.
                    numRead = dataFile.read(buffer);
                } catch (Exception e) {
                }
                if (numRead > 0) {
                    try {
                        lineStart = writeData(buffer, numRead, lineStart);
                    } catch (Exception e) {
                        break;
                    }
                }
                totalRead += numRead;
                if (mailClient != null)
                    mailClient.fetchStatus.setText(oldStatus + " DATA (" + totalRead + " / " + dataLength + ")");
                // A chunk shorter than the 2048-byte buffer is taken as the end of the file.
                if (numRead < buffer.length)
                    break;
            }
            //
            // Send a period to the SMTP server indicating that data has ended
            //
            sendString("\r\n.\r\n");
            // 250 after the terminator means the server accepted the message.
            if (getResponse() != 250) {
                close();
                return false;
            }
            // close the data file
            try {
                dataFile.close();
            } catch (Exception e) {
            }
        } else {
            // Per-recipient mode: the sender is read once, then each recipient gets a full MAIL,
            // RCPT and DATA round with the .pop file reread from its start, so two recipients mean
            // the body is sent twice.
            String sender = readLine(jobFile);
            while ((line = readLine(jobFile)) != null) {
                if (sender != null) {
                    if (mailClient != null)
                        mailClient.fetchStatus.setText(oldStatus + " MAIL FROM:<" + sender + ">");
                    sendCommand("MAIL FROM:<" + sender + ">");
                    if (getResponse() != 250) {
                        close();
                        return false;
                    }
                }
                if (mailClient != null)
                    mailClient.fetchStatus.setText(oldStatus + " RCPT TO:<" + line + ">");
                sendCommand("RCPT TO:<" + line + ">");
                if (getResponse() != 250) {
                    close();
                    return false;
                }
                RandomAccessFile dataFile;
                long dataLength;
                try {
                    dataFile = new RandomAccessFile(new File(fileName + ".pop"), "rw");
                    dataLength = dataFile.length();
                } catch (Exception e) {
                    close();
                    return false;
                }
                //
                // Tell the SMTP server to start receiving the data file
                //
                if (mailClient != null)
                    mailClient.fetchStatus.setText(oldStatus + " DATA");
                sendCommand("DATA");
                if (getResponse() != 354) {
                    close();
                    return false;
                }
                //
                // Buffer the data file into a byte array and send it to the SMTP server
                //
                byte[] buffer = new byte[2048];
                int numRead, totalRead;
                totalRead = 0;
                boolean lineStart = true;
                while (true) {
                    numRead = 0;
                    try {
                        numRead = dataFile.read(buffer);
                    } catch (Exception e) {
                    }
                    if (numRead > 0) {
                        try {
                            lineStart = writeData(buffer, numRead, lineStart);
                        } catch (Exception e) {
                            break;
                        }
                    }
                    totalRead += numRead;
                    if (mailClient != null)
                        mailClient.fetchStatus.setText(oldStatus + " DATA (" + totalRead + " / " + dataLength + ")");
                    if (numRead < buffer.length)
                        break;
                }
                //
                // Send a period to the SMTP server indicating that data has ended
                //
                sendString("\r\n.\r\n");
                if (getResponse() != 250) {
                    close();
                    return false;
                }
                // close the data file
                try {
                    dataFile.close();
                } catch (Exception e) {
                }
            }
            try {
                jobFile.close();
            } catch (Exception e) {
            }
        }
        // IMAP accounts append the body to the server's sent folder; other accounts have the local
        // folder index move the .pop file into sentMailFolder.
        if (saveToSentMail == true && sentMailFolder.length() > 0) {
            if (currentAccount.imap4 == true) {
                currentAccount.server.appendMessage(fileName + ".pop", sentMailFolder);
            } else {
                FolderIndex folderIndex = new FolderIndex(outboxFolder);
                folderIndex.move(fileName + ".pop", sentMailFolder);
                folderIndex.update();
            }
        }
        // Deleting the pair marks the job done; in the IMAP pass these are the smtptemp files.
        new File(fileName + ".pop").delete();
        new File(fileName + ".job").delete();
        return true;
    }

    /**
     * Reads reply lines until the last line of a possibly multi-line SMTP reply and returns its
     * three-digit code, or -1 when reading fails or the stream ends. For "250-SIZE 1000" followed
     * by "250 OK", the first line continues the loop because its fourth character is '-', and the
     * second stops it and yields 250.
     */
    public int getResponse() {
        do {
            try {
                response = in.readLine();
            } catch (Exception e) {
                return -1;
            }
            if (response == null)
                return -1;
            else if (response.endsWith("\r\n"))
                response = response.substring(0, response.length() - 2);
            // Strips any single CR or LF left at the end, so the fourth-character test and the log
            // see only the reply text.
            if (response.endsWith("\r") || response.endsWith("\n"))
                response = response.substring(0, response.length() - 1);
            if (txtDebug != null)
                txtDebug.writeLine(response);
        } while (response.length() != 3 && response.charAt(3) != ' ');
        return (new Integer(response.substring(0, 3))).intValue();
    }

    /**
     * Reads one POP3 reply line; POP3 answers begin with "+OK" or "-ERR", so a leading + is taken
     * as success.
     */
    public boolean getPop3Response() {
        try {
            response = in.readLine();
        } catch (Exception e) {
            return false;
        }
        if (response == null)
            return false;
        else if (response.endsWith("\r\n"))
            response = response.substring(0, response.length() - 2);
        if (response.endsWith("\r") || response.endsWith("\n"))
            response = response.substring(0, response.length() - 1);
        if (txtDebug != null)
            txtDebug.writeLine(response);
        if (response.startsWith("+"))
            return true;
        else
            return false;
    }

    /**
     * Appends CRLF and flushes at once so the command reaches the server before its reply is read.
     * Write errors are ignored, so a broken connection shows up as -1 from the next getResponse.
     */
    public void sendCommand(String cmd) {
        try {
            out.write(cmd + "\r\n", 0, cmd.length() + 2);
            out.flush();
            if (txtDebug != null) {
                // Keep passwords out of the debug log
                if (cmd.startsWith("PASS "))
                    txtDebug.writeLine("PASS ****");
                else
                    txtDebug.writeLine(cmd);
            }
        } catch (Exception e) {
        }
    }

    public void sendLine(String line) {
        try {
            // Same as sendCommand but without logging.
            out.write(line + "\r\n", 0, line.length() + 2);
            out.flush();
        } catch (Exception e) {
        }
    }

    /**
     * Writes the text as given, with no CRLF added; sendMailFile uses it for the data terminator.
     */
    public void sendString(String m) {
        try {
            out.write(m, 0, m.length());
            out.flush();
        } catch (Exception e) {
        }
    }

    /**
     * Variant of open(server, port) that connects to the hostName and port fields and reports
     * progress in the client's status.
     */
    public boolean open() {
        if (mailClient != null)
            mailClient.fetchStatus.setText("Resolving SMTP host name");
        try {
            address = InetAddress.getByName(hostName);
        } catch (Exception e) {
            if (mailClient != null)
                mailClient.fetchStatus.setText("Can't resolve SMTP host name");
            return false;
        }
        if (mailClient != null)
            mailClient.fetchStatus.setText("Connecting");
        try {
            socket = new Socket(address, port);
            // Sixty-second read timeout: a silent server makes readLine throw, so getResponse
            // returns -1 instead of blocking the thread.
            socket.setSoTimeout(60000);
        } catch (Exception e) {
            return false;
        }
        try {
            in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
        } catch (Exception e) {
            return false;
        }
        try {
            // ISO-8859-1 maps characters 0 to 255 one-to-one onto bytes, which writeData and
            // openSocks rely on to send raw bytes through a character writer.
            out = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream(), "ISO-8859-1"));
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    public boolean open(String server, int port) {
        try {
            address = InetAddress.getByName(server);
        } catch (Exception e) {
            return false;
        }
        try {
            socket = new Socket(address, port);
            socket.setSoTimeout(60000);
        } catch (Exception e) {
            return false;
        }
        try {
            in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
        } catch (Exception e) {
            return false;
        }
        try {
            out = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream(), "ISO-8859-1"));
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    /**
     * Opens a SOCKS 4 CONNECT tunnel to finalHost:finalPort through the proxy at
     * firewallName:firewallPort. The final host is resolved locally because the request carries a
     * four-byte address. On success the shared in and out talk to the final host as if connected
     * directly.
     */
    public boolean openSocks(String finalHost, int finalPort) {
        InetAddress finalAddr;
        try {
            finalAddr = InetAddress.getByName(finalHost);
        } catch (Exception e) {
            return false;
        }
        try {
            address = InetAddress.getByName(firewallName);
        } catch (Exception e) {
            return false;
        }
        try {
            socket = new Socket(address, firewallPort);
            socket.setSoTimeout(60000);
        } catch (Exception e) {
            return false;
        }
        DataInputStream din;
        try {
            in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
            // A raw stream on the same socket reads the binary proxy reply; the BufferedReader has
            // not read anything yet, so no reply bytes are lost to its buffer.
            din = new DataInputStream(socket.getInputStream());
        } catch (Exception e) {
            return false;
        }
        try {
            out = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream(), "ISO-8859-1"));
        } catch (Exception e) {
            return false;
        }
        // The ninth byte stays 0: it ends the empty user id.
        byte cmdBuf[] = new byte[9];
        cmdBuf[0] = 4; // socks version 4
        cmdBuf[1] = 1; // command code 1 (connect)
        // Port in network byte order: 25 becomes 0x00 then 0x19, and 1080 becomes 0x04 then 0x38.
        cmdBuf[2] = (byte) ((finalPort & 0xff00) >> 8);
        cmdBuf[3] = (byte) (finalPort & 0xff);
        // Bytes 4 to 7 carry the IPv4 address of the final host in the order getAddress returns
        // it.
        cmdBuf[4] = finalAddr.getAddress()[0];
        cmdBuf[5] = finalAddr.getAddress()[1];
        cmdBuf[6] = finalAddr.getAddress()[2];
        cmdBuf[7] = finalAddr.getAddress()[3];
        try {
            // Decoding as ISO-8859-1 turns each byte into one char, and the writer encodes it back
            // to the same byte.
            out.write(new String(cmdBuf, "ISO-8859-1"), 0, cmdBuf.length);
            out.flush();
        } catch (Exception e) {
            return false;
        }
        byte retBuf[] = new byte[8];
        try {
            din.read(retBuf, 0, retBuf.length);
        } catch (Exception e) {
            return false;
        }
        // The proxy replies with 0 and then a status byte; any status other than 90 means the
        // connection was refused.
        if (retBuf[0] != 0 || retBuf[1] != 90) // 0,90 indicates a good return
            return false;
        return true;
    }

    /**
     * Writes n bytes of a message as the ISO-8859-1 chars of their values. A line starting with a
     * period gets a second one, so it cannot end the data. lineStart tells whether the bytes begin
     * a line; the result tells whether the next bytes will.
     */
    private boolean writeData(byte[] buffer, int n, boolean lineStart) throws Exception {
        for (int j = 0; j < n; ++j) {
            // For the chunk "a\n.b", the period at index 2 follows a line feed and is doubled; a
            // period at index 0 is doubled only if lineStart is true.
            if (buffer[j] == '.' && (j > 0 ? buffer[j - 1] == '\n' : lineStart))
                out.write('.');
            // Masking turns negative bytes into values 128 to 255, which the ISO-8859-1 writer
            // sends back as the original byte.
            out.write(buffer[j] & 0xff);
        }
        // n must be at least 1; sendMailFile calls this only when numRead is positive.
        return buffer[n - 1] == '\n';
    }

    /**
     * Ends the protocol session with QUIT, reads one reply and closes the socket.
     */
    public void close() {
        if (mailClient != null)
            mailClient.fetchStatus.setText("Closing");
        sendCommand("QUIT");
        // The reply is read and ignored, then the socket is closed, which ends the shared reader
        // and writer too.
        getResponse();
        try {
            socket.close();
        } catch (Exception e) {
        }
    }

    /**
     * Filter for File.list in sendMail: matches only ".job" in all lowercase or all uppercase, so
     * a name such as "a.Job" is skipped.
     */
    public boolean accept(File dir, String name) {
        if (name.endsWith(".job") || name.endsWith(".JOB"))
            return true;
        else
            return false;
    }

    // Read a line from a RandomAccessFile
    private String readLine(RandomAccessFile rafReader) {
        String line = new String();
        try {
            // Returning null at end of file is what ends the recipient loops in sendMailFile.
            if (rafReader.getFilePointer() >= rafReader.length())
                return null;
        } catch (Exception e) {
            return null;
        }
        try {
            // RandomAccessFile.readLine reads one byte per character and stops at LF, CR or CRLF;
            // the trimming below removes any terminator left over.
            line = rafReader.readLine();
            if (line.endsWith("\r\n"))
                line = line.substring(0, line.length() - 2);
            if (line.endsWith("\r") || line.endsWith("\n"))
                line = line.substring(0, line.length() - 1);
        } catch (Exception e) {
            return "EOF";
        }
        return line;
    }
}
