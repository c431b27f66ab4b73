/*
 * Downloads news articles over NNTP into local message folders and fetches lists of newsgroup
 * names, on its own thread for a mail client's fetch. run collects the account's subfolders whose
 * names start with fold and registers each as a group and folder pair. getMail then connects,
 * either directly or through a SOCKS4 firewall, checks the greeting, calls getNewsgroup for each
 * pair and ends with QUIT. All protocol traffic goes through sendCommand, getResponse and getLine,
 * which share the socket streams and leave the last line read in the response field for callers to
 * parse. Progress is reported through the client's status text.
 */
package emerald;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FilenameFilter;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.Socket;
import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.TimeZone;
import java.util.Vector;

/**
 * Extends Thread so run can work off the caller's thread, and implements FilenameFilter so run can
 * pass this object to File.list to pick the newsgroup folders.
 */
public class NewsReceiver extends Thread implements FilenameFilter {
    /**
     * 119 is the standard NNTP port; getMail and the list methods pass it to open or openSocks.
     */
    int port = 119;
    String hostName = new String();
    /**
     * Parallel to folders: the group name at an index is fetched into the folder path at the same
     * index, and addGroup keeps the two vectors aligned.
     */
    java.util.Vector groups = new java.util.Vector();
    java.util.Vector folders = new java.util.Vector();
    InetAddress address;
    Socket socket;
    BufferedReader in;
    DataOutputStream out;
    /**
     * Last line read from the server, overwritten by each getResponse or getLine call; callers
     * parse reply codes, GROUP numbers and article lines out of it.
     */
    String response = new String();
    int mailCount = 0;
    MailClient mailClient = null;
    /**
     * Articles saved during this run across all groups; run uses it together with skippedMessages
     * for the closing status text.
     */
    int newMessages = 0;
    int skippedMessages = 0;
    int lastReceived = 0;
    Vector newFiles = new Vector();
    //Dynamic data for Socks4 support
    String firewallName = new String();
    /**
     * 1080 is the usual SOCKS port; useFirewall replaces it.
     */
    int firewallPort = 1080;
    boolean useFirewall = false;
    /**
     * Must be set before the thread starts, because run reads its location first.
     */
    AccountData currentAccount = null;
    /**
     * Size limit in kilobytes for articles listed by XHDR; 0 means no limit.
     */
    int maxMessageSize = 0;

    private java.util.Vector uidl = new java.util.Vector();
    /**
     * Set in the constructor when a file named debug.flg exists.
     */
    private boolean writeDebug = false;
    /**
     * Stays null until run opens nntp.log; while it is null, sendCommand, getResponse and getLine
     * write no trace.
     */
    private TextFile txtDebug = null;

    public NewsReceiver(String hostName, int port) {
        this.hostName = hostName;
        this.port = port;

        // A relative path, so the flag is looked for in the process's current directory.
        java.io.File flgTest = new java.io.File("debug.flg");
        writeDebug = flgTest.exists();
    }

    /**
     * Both vectors grow together, so index i of groups and index i of folders refer to the same
     * pair.
     */
    public void addGroup(String group, String folder) {
        groups.addElement(group);
        folders.addElement(folder);
    }

    public void setFrame(MailClient client) {
        mailClient = client;
    }

    /**
     * Makes getMail, getNewsgroups and getNewNewsgroups connect through openSocks; the news host
     * and port given to the constructor are still the final target.
     */
    public void useFirewall(String firewallName, int port) {
        this.firewallName = firewallName;
        firewallPort = port;
        useFirewall = true;
    }

    public void run() {
        //Get new messages for the newsgroup folders of the current account
        File accountFolder = new File(currentAccount.getLocation());
        // accept keeps only subdirectories whose names start with fold. list returns null if the
        // location is not a readable directory, and both the null and the empty result end the
        // fetch at once.
        String[] newsgroups = accountFolder.list(this);
        if(newsgroups==null) {
            mailClient.endFetchMail(this);
            return;
        }
        if(newsgroups.length==0) {
            mailClient.endFetchMail(this);
            return;
        }

        for(int i=0;i<newsgroups.length;i++) {
            // The folder's description becomes the group name sent in the GROUP command, and its
            // location is where that group's articles are saved.
            FolderData subfolder = new FolderData(currentAccount.getLocation()+"/"+newsgroups[i]);
            addGroup(subfolder.getDescription(), subfolder.getLocation());
        }

        if(writeDebug==true) {
            // Seeking to the current length makes the log grow across runs instead of being
            // overwritten.
            txtDebug = new TextFile("nntp.log");
            txtDebug.seek(txtDebug.length());
        }

        getMail();

        if(writeDebug==true) {
            txtDebug.close();
        }

        // The summary is built from the counters that getNewsgroup updated during getMail.
        if(mailClient!=null) {
            if(newMessages>0) {
                if(skippedMessages>0) {
                    mailClient.fetchStatus.setText("You have "+newMessages+" new messages ("+skippedMessages+" where skipped)");
                } else
                    mailClient.fetchStatus.setText("You have "+newMessages+" new messages");
            } else {
                if(skippedMessages>0) {
                    mailClient.fetchStatus.setText("You have no new messages ("+skippedMessages+" where skipped)");
                } else
                    mailClient.fetchStatus.setText("You have no new messages");
            }

            mailClient.endFetchMail(this);
        }
    }

    public void getMail() {
        mailCount = 0;

        if (mailClient != null)
            mailClient.fetchStatus.setText("Connecting...");

        // Both paths leave socket, in and out ready for use; if either fails, getMail returns
        // before sending anything.
        if (!useFirewall) {
            if (!open(hostName, port))
                return;
        } else {
            if (!openSocks(hostName, port))
                return;
        }

        // The server speaks first. Only a 200 greeting is accepted; any other code, or -1 for a
        // lost connection, is shown in a modal box with the raw reply text.
        if (getResponse() != 200) {
            close();
            if (mailClient != null) {
                MsgBox2 msgDialog = new MsgBox2(mailClient, "News receiver", true);
                msgDialog.labelControl1.setText(response);
                msgDialog.doModal();
            }
            return;
        }

        // Groups are fetched one after another over the same connection. Each getNewsgroup call
        // reports its own errors and returns, and the loop goes on with the next group.
        for (int i = 0; i < groups.size(); i++) {
            getNewsgroup((String)groups.elementAt(i), (String)folders.elementAt(i));
        }

        close();
    }

    /**
     * Selects a group, works out which article numbers are new for the folder, downloads each one
     * into a new .pop file and adds it to the folder index. The article list comes from XHDR, else
     * from XOVER, and else from a STAT and NEXT walk. The folder's last received number decides
     * where each run starts; it is read through FolderData and advanced through the client after
     * each article.
     */
    public void getNewsgroup(String groupName, String location) {
        String command = new String();
        Integer articleNumber = new Integer(0);
        Integer endNumber = new Integer(0);
        FolderData folder = new FolderData(location);
        int startNumber = 0;
        Vector messages = new Vector();
        Vector messagesSize = new Vector();
        int groupMessages = 0;
        int articleSize = 0;

        if (mailClient != null) {
            mailClient.fetchStatus.setText("Selecting group " + groupName + " ...");
        }

        command = "GROUP " + groupName;

        sendCommand(command);
        // A 211 reply has the form: code, estimated count, first number, last number, group name.
        if (getResponse() != 211) {
            if (mailClient != null) {
                MsgBox2 msgDialog = new MsgBox2(mailClient, "News receiver", true);
                msgDialog.labelControl1.setText(response);
                msgDialog.doModal();
            }
            return;
        }

        // Example: 211 1234 3000 4233 comp.lang.java gives groupMessages 1234, startNumber 3000
        // and endNumber 4233. The code token is skipped first.
        StringTokenizer tokens = new StringTokenizer(response, " ");
        if (tokens.hasMoreTokens()) {
            tokens.nextToken();
        }
        if (tokens.hasMoreTokens()) {
            articleNumber = new Integer(tokens.nextToken());
            groupMessages = articleNumber.intValue();
        }
        if (tokens.hasMoreTokens()) {
            articleNumber = new Integer(tokens.nextToken());
            startNumber = articleNumber.intValue();
        }
        if (tokens.hasMoreTokens()) {
            articleNumber = new Integer(tokens.nextToken());
            endNumber = articleNumber.intValue();
        }

        // A last received number of 0 marks a first download. The user picks how many articles to
        // take, and the start point is set that many below the newest. Picking 100 in the example
        // gives 4233 - 100 = 4133, so the listing begins at 4134. Cancelling the dialog skips the
        // group.
        if (folder.getLastReceived() == 0 && groupMessages!=0) {
            NumberOfMessages numberOfMessages = new NumberOfMessages(
                    mailClient, groupName);
            numberOfMessages.label1.setText(
                    "This group has " + groupMessages + " messages and this is the first download");
            numberOfMessages.number.setText("" + groupMessages);
            if (!numberOfMessages.doModal())
                return;
            folder.setLastReceived(endNumber.intValue()-(new Integer(
                    numberOfMessages.number.getText()).intValue()));
        }

        // If the saved number is below the server's first article, the range is moved up to begin
        // there. With 2500 saved and a first number of 3000 it becomes 2999, so the request asks
        // for 3000-.
        if (folder.getLastReceived() < startNumber)
            folder.setLastReceived(startNumber - 1);

        // XHDR :bytes N- returns one "number size" line for each article from N upward. The sizes
        // feed the maxMessageSize check.
        command = "XHDR :bytes " + (folder.getLastReceived() + 1) + "-";
        sendCommand(command);
        int retCode = 0;
        // 221 means the server accepted XHDR and a multi-line list follows; any other code falls
        // back to XOVER.
        if ( (retCode = getResponse()) == 221) {
            mailClient.fetchStatus.setText("Retrieving List of New Messages...");
            String line;
            StringTokenizer tokens1;
            while (getLine() && !response.equals(".")) {
                line = response;
                tokens1 = new StringTokenizer(line, " \t");
                if (!tokens1.hasMoreTokens())
                    continue;
                String value = "";
                // The first token is the article number. A size always goes into messagesSize at
                // the same index, so the two vectors stay aligned.
                messages.addElement(new Integer( (String) tokens1.
                        nextElement()));
                // A missing size, or one not starting with a digit, is stored as 0, which the size
                // check below never skips. For example 4135 (none) gives size 0, while 4134 2048
                // gives 2048.
                if (!tokens1.hasMoreTokens()) {
                    messagesSize.addElement(new Integer("0"));
                    continue;
                }
                value = (String) tokens1.nextElement();
                if (value.charAt(0) < '0' || value.charAt(0) > '9') {
                    messagesSize.addElement(new Integer("0"));
                    continue;
                }
                messagesSize.addElement(new Integer(value));
            }
        } else {
            // XOVER lines are tab-separated overview records. Only the leading article number is
            // kept and every size is 0, so maxMessageSize has no effect on this path.
            command = "XOVER " + (folder.getLastReceived() + 1) + "-";
            sendCommand(command);

            if ( (retCode = getResponse()) == 224) {
                mailClient.fetchStatus.setText("Retrieving List of New Messages...");
                String line;
                StringTokenizer tokens1;
                while (getLine() && !response.equals(".")) {
                    line = response;
                    tokens1 = new StringTokenizer(line, "\t");
                    if (!tokens1.hasMoreTokens())
                        continue;
                    messages.addElement(new Integer( (String) tokens1.
                            nextElement()));
                    messagesSize.addElement(new Integer("0"));
                }
            }
        }

        // Neither listing worked, so STAT sets the server's current article to the saved number
        // and NEXT then steps forward one article at a time.
        if(retCode!=224 && retCode!=221) {
            command = "STAT " + folder.getLastReceived();
            sendCommand(command);
            getResponse();
            // Without XHDR/XOVER the group is walked article by article with NEXT
            while (true) {
                if (mailClient != null) {
                    mailClient.fetchStatus.setText(
                            "Retrieving " + (newMessages + 1) + " of " + groupMessages);
                }
                sendCommand("NEXT");
                // A 223 reply carries the article number after the code. Any other reply, such as
                // at the end of the group, ends both the walk and the method.
                if (getResponse() != 223)
                    return;
                tokens = new StringTokenizer(response, " ");
                if (tokens.hasMoreTokens()) {
                    tokens.nextToken();
                }
                if (tokens.hasMoreTokens()) {
                    articleNumber = new Integer(tokens.nextToken());
                    // On this path the number is handed to the client before the article is
                    // fetched.
                    mailClient.setLastReceived(location, articleNumber);
                }
                String newFile;
                File newMessage;
                do {
                    // The name is eight random digits plus .pop, and new names are drawn until
                    // none exists in the folder, so an existing message file is never overwritten.
                    newFile = location + "/" + getRandomName() + ".pop";
                    newMessage = new File(newFile);
                }
                while (newMessage.exists());
                RandomAccessFile articleFile;
                try {
                    articleFile = new RandomAccessFile(newMessage, "rw");
                }
                catch (Exception e) {
                    // If the file cannot be opened, the connection is ended with QUIT and the rest
                    // of the group is not fetched.
                    close();
                    return;
                }
                int bytesReceived = 0;
                String subject = "";
                String from = "";
                command = "ARTICLE " + articleNumber.intValue();
                sendCommand(command);
                if (getResponse() != 220)
                    return;
                String line;
                // Header lines run until the first empty line. getLine also returns false at the
                // closing dot, so an article with only a header ends here too.
                while (getLine() && !response.equals("")) {
                    line = response;
                    try {
                        articleFile.writeBytes(line + "\r\n");
                        // Each line counts its length plus two for the CRLF written after it;
                        // Subject: hi adds 13.
                        bytesReceived += line.length() + 2;
                        if (mailClient != null) {
                            if(articleSize!=0) {
                                mailClient.fetchStatus.setText(
                                        "Retrieving " + (newMessages + 1) + " of " +
                                                        groupMessages + " (" +
                                                        bytesReceived + " / " +
                                                        articleSize + ")");
                            }
                            else {
                                mailClient.fetchStatus.setText(
                                        "Retrieving " + (newMessages + 1) + " of " +
                                                        groupMessages + " " +
                                                        "(" + bytesReceived + ")");
                            }
                        } else {
                            // From and Subject are captured only when there is no client to show
                            // progress to.
                            if (line.startsWith("From: ")) {
                                from = line.substring(6);
                            } else if (line.startsWith("Subject: ")) {
                                subject = line.substring(9);
                            }
                        }
                    } catch (Exception e) {}
                }
                try {
                    // The blank separator line ended the header loop without being written, so it
                    // is added back here before the body.
                    articleFile.writeBytes("\r\n");
                    bytesReceived += 2;
                } catch (Exception e) {}
                // The title is Subject / From, or whichever of the two is present; subject Re:
                // test and sender someone give Re: test / someone.
                String title = "";
                if (!subject.equals("")) {
                    title = subject;
                }
                if (!from.equals("")) {
                    if(!title.equals(""))
                        title += " / ";
                    title += from;
                }
                // Body lines are copied until getLine meets the lone dot that ends the article.
                while (getLine() && !response.equals(".")) {
                    // A line that starts with a dot came with one more dot in front
                    line = response.startsWith(".") ? response.substring(1) : response;
                    try {
                        articleFile.writeBytes(line + "\r\n");
                        bytesReceived += line.length() + 2;
                        if(mailClient!=null) {
                            if(articleSize!=0) {
                                mailClient.fetchStatus.setText(
                                        "Retrieving " + (newMessages + 1) + " of " +
                                                        groupMessages + " (" + bytesReceived +
                                                        " / " + articleSize + ") " + title);
                            } else {
                                mailClient.fetchStatus.setText(
                                        "Retrieving " + (newMessages + 1) + " of " +
                                                        groupMessages + " (" + bytesReceived +
                                                        ") " + title);
                            }
                        }
                    } catch (Exception e) {}
                }
                try {
                    articleFile.close();
                } catch (Exception e) {}
                FolderIndex index = new FolderIndex();
                // The saved file is appended to the folder's index, and the client is told about
                // the folder before the count goes up.
                index.appendToIndex(newFile, location);
                mailClient.setFolderMessages(location, -1, -1);
                newMessages++;
            }
        }
        else {
            // Articles listed by XHDR or XOVER are fetched in listing order. pos indexes both
            // vectors and also drives the Retrieving N of M status.
            for (int pos = 0; pos < messages.size(); pos++) {
                int messageSize = ((Integer)messagesSize.elementAt(pos)).intValue();
                if(maxMessageSize!=0) {
                    // The size is compared in kilobytes using integer division. With a limit of
                    // 50, an article of 52000 bytes gives 50 and is kept, while one of 52224 bytes
                    // gives 51 and is skipped.
                    if(messageSize/1024>maxMessageSize) {
                        continue;
                    }
                }
                String newFile;
                File newMessage;
                do {
                    newFile = location + "/" + getRandomName() + ".pop";
                    newMessage = new File(newFile);
                }
                while (newMessage.exists());
                RandomAccessFile articleFile;
                try {
                    articleFile = new RandomAccessFile(newMessage, "rw");
                }
                catch (Exception e) {
                    close();
                    return;
                }
                int bytesReceived = 0;
                String subject = "";
                String from = "";
                articleNumber = (Integer) messages.elementAt(pos);
                command = "ARTICLE " + articleNumber.intValue();
                sendCommand(command);
                // If the server will not return an article, the rest of this group's list is
                // abandoned. The client's last received number is advanced only after a 220 reply.
                if (getResponse() != 220)
                    break;
                mailClient.setLastReceived(location, articleNumber);
                String line;
                // Header handling matches the STAT and NEXT path, but the listed size is used as
                // the progress total when it is known.
                while (getLine() && !response.equals("")) {
                    line = response;
                    try {
                        articleFile.writeBytes(line + "\r\n");
                        bytesReceived += line.length() + 2;
                        if (mailClient != null) {
                            if(messageSize!=0) {
                                mailClient.fetchStatus.setText(
                                        "Retrieving " + (pos + 1) + " of " +
                                                        messages.size() + " (" +
                                                        bytesReceived + " / " +
                                                        messageSize + ")");
                            }
                            else {
                                mailClient.fetchStatus.setText(
                                        "Retrieving " + (pos + 1) + " of " +
                                                        messages.size() + " " +
                                                        "(" + bytesReceived + ")");
                            }
                        } else {
                            if (line.startsWith("From: ")) {
                                from = line.substring(6);
                            } else if (line.startsWith("Subject: ")) {
                                subject = line.substring(9);
                            }
                        }
                    } catch (Exception e) {}
                }
                try {
                    articleFile.writeBytes("\r\n");
                    bytesReceived += 2;
                } catch (Exception e) {}
                String title = "";
                if (!subject.equals("")) {
                        title = subject;
                }
                if (!from.equals("")) {
                    if(!title.equals(""))
                        title += " / ";
                    title += from;
                }
                // The body copy ends at the terminating dot; on this path the status text shows no
                // title.
                while (getLine() && !response.equals(".")) {
                    // A line that starts with a dot came with one more dot in front
                    line = response.startsWith(".") ? response.substring(1) : response;
                    try {
                        articleFile.writeBytes(line + "\r\n");
                        bytesReceived += line.length() + 2;
                        if(mailClient!=null) {
                            if(messageSize!=0) {
                                mailClient.fetchStatus.setText(
                                        "Retrieving " + (pos + 1) + " of " +
                                                        messages.size() + " (" + bytesReceived +
                                                        " / " + messageSize + ")");
                            } else {
                                mailClient.fetchStatus.setText(
                                        "Retrieving " + (pos + 1) + " of " +
                                                        messages.size() + " (" + bytesReceived +
                                                        ")");
                            }
                        }
                    } catch (Exception e) {}
                }
                try {
                    articleFile.close();
                } catch (Exception e) {}
                FolderIndex index = new FolderIndex();
                index.appendToIndex(newFile, location);
                mailClient.setFolderMessages(location, -1, -1);
                newMessages++;
            }
        }
    }

    /**
     * Downloads the full group list into fileName, one name per CRLF line, over a connection that
     * is opened and closed here. The old file is deleted only after the server answers 215, so a
     * refused LIST keeps the previous list.
     */
    public void getNewsgroups(String fileName) {
        File listFile;
        RandomAccessFile listOut = null;
        int groupCount = 0;
        if (mailClient != null) {
            mailClient.fetchStatus.setText("Connecting...");
        }

        if (!useFirewall) {
            if (!open(hostName, port))
                return;
        } else {
            if (!openSocks(hostName, port))
                return;
        }

        if (getResponse() != 200) {
            close();
            if (mailClient != null) {
                MsgBox2 msgDialog = new MsgBox2(mailClient, "News receiver", true);
                msgDialog.labelControl1.setText(response);
                msgDialog.doModal();
            }
            return;
        }

        sendCommand("LIST");
        if (getResponse() == 215) {
            listFile = new File(fileName);
            listFile.delete();
            try {
                listOut = new RandomAccessFile(listFile, "rw");
            } catch (Exception e) {
                close();
                return;
            }
            // Each LIST line is name, last, first and flag. Everything from the first space or tab
            // onward is cut, so comp.lang.java 4233 3000 y becomes comp.lang.java.
            while (getLine() && !response.equals(".")) {
                if (response.indexOf(' ') != -1)
                    response = response.substring(0, response.indexOf(' '));
                if (response.indexOf('\t') != -1) {
                    response = response.substring(0, response.indexOf('\t'));
                }
                try {
                    listOut.writeBytes(response + "\r\n");
                } catch (Exception e) {}
                // Names are counted only when a client exists, and its status changes on every
                // hundredth name, at 100, 200, 300 and so on.
                if (mailClient != null) {
                    groupCount++;
                    if (groupCount % 100 == 0) {
                        mailClient.fetchStatus.setText(
                                "Downloading list (" + groupCount + ")");
                    }
                }
            }
            try {
                listOut.close();
            } catch (Exception e) {}
        } else if (mailClient != null) {
            MsgBox2 msgDialog = new MsgBox2(mailClient, "News receiver", true);
            msgDialog.labelControl1.setText(response);
            msgDialog.doModal();
        }
        close();
        if (mailClient != null) {
            mailClient.fetchStatus.setText("");
        }
    }

    /**
     * Brings the group list in fileName up to date and writes just the names received this time to
     * newFile. If fileName exists, NEWGROUPS asks for groups created since that file was last
     * modified. If it does not exist, a full LIST is used and the whole list goes into both files.
     */
    public void getNewNewsgroups(String fileName, String newFile) {
        File listFile;
        RandomAccessFile newGroupsOut = null;
        int groupCount = 0;

        if (mailClient != null) {
            mailClient.fetchStatus.setText("Connecting...");
        }

        if (!useFirewall) {
            if (!open(hostName, port))
                return;
        } else {
            if (!openSocks(hostName, port))
                return;
        }

        if (getResponse() != 200) {
            close();
            if (mailClient != null) {
                MsgBox2 msgDialog = new MsgBox2(mailClient, "News receiver", true);
                msgDialog.labelControl1.setText(response);
                msgDialog.doModal();
            }
            return;
        }

        listFile = new File(fileName);
        if (listFile.exists()) {
            // The date is sent as a two-digit year, month and day, a space, then hours, minutes
            // and seconds, in the default time zone. The fixed locales stop the calendar and
            // symbols from following the user's locale.
            SimpleDateFormat format = new SimpleDateFormat("yyMMdd HHmmss");
            format.setCalendar(new GregorianCalendar(TimeZone.getDefault(),
                    new Locale("en", "GB")));
            format.setDateFormatSymbols(new DateFormatSymbols(new Locale("en",
                    "US")));
            sendCommand("NEWGROUPS " +
                        format.format(new Date(listFile.lastModified())));
        } else {
            sendCommand("LIST");
        }
        int retCode = getResponse();
        // 215 answers LIST and 231 answers NEWGROUPS; both are followed by the same
        // one-group-per-line list.
        if ((retCode == 215) || (retCode == 231)) {
            // newFile is recreated from empty, while fileName is opened at its end so the names
            // are appended to it.
            listFile = new File(newFile);
            listFile.delete();
            try {
                newGroupsOut = new RandomAccessFile(listFile, "rw");
            } catch (Exception e) {
                close();
                return;
            }
            RandomAccessFile listOut = null;
            try {
                listOut = new RandomAccessFile(fileName, "rw");
                listOut.seek(listOut.length());
            } catch (Exception e) {
                close();
                return;
            }
            // Names are cut at the first space or tab in the same way as in getNewsgroups.
            while (getLine() && !response.equals(".")) {
                if (response.indexOf(' ') != -1)
                    response = response.substring(0, response.indexOf(' '));
                if (response.indexOf('\t') != -1) {
                    response = response.substring(0, response.indexOf('\t'));
                }
                try {
                    newGroupsOut.writeBytes(response + "\r\n");
                    listOut.writeBytes(response + "\r\n");
                } catch (Exception e) {}
                if (mailClient != null) {
                    groupCount++;
                    if (groupCount % 100 == 0) {
                        mailClient.fetchStatus.setText(
                                "Downloading list (" + groupCount + ")");
                    }
                }
            }
            try {
                newGroupsOut.close();
                listOut.close();
            } catch (Exception e) {}
        } else if (mailClient != null) {
            MsgBox2 msgDialog = new MsgBox2(mailClient, "News receiver", true);
            msgDialog.labelControl1.setText(response);
            msgDialog.doModal();
        }
        close();
        if (mailClient != null) {
            mailClient.fetchStatus.setText("");
        }
    }

    /**
     * Reads lines until one looks like a status reply, then returns its three-digit code, or -1
     * when the stream ends or fails. A line counts if it is exactly three characters long or has a
     * space in the fourth place, so 200 and 211 1234 3000 4233 g are taken while 211-more is
     * skipped. The whole line stays in response for the caller.
     */
    public int getResponse() {
        while (true) {
            try {
                response = in.readLine();
            } catch (Exception e) {
                return -1;
            }
            if (response == null)
                return -1;
            // Any CR or LF still left at the end is removed, so the length tests below see only
            // the text.
            if (response.endsWith("\r\n")) {
                response = response.substring(0, response.length() - 2);
            }
            if (response.endsWith("\r") || response.endsWith("\n")) {
                response = response.substring(0, response.length() - 1);
            }
            // Every line read is logged, including the lines that are skipped.
            if (txtDebug != null) {
                txtDebug.writeLine(response);
            }
            if (response.length() != 3) {
                if (response.length() < 4) {
                    continue;
                } else if (response.charAt(3) != ' ') {
                    continue;
                }
            }
            return (new Integer(response.substring(0, 3))).intValue();
        }
    }

    /**
     * Reads one line of a multi-line reply into response. It returns false at the end of the
     * stream, on a read error, or on the lone dot that ends the reply, so calling loops stop at
     * the dot without treating it as data. Only the dot line is written to the log.
     */
    public boolean getLine() {
        try {
            response = in.readLine();
        } catch (Exception e) {
            return false;
        }
        if (response == null)
            return false;
        if (response.endsWith("\r\n")) {
            response = response.substring(0, response.length() - 2);
        }
        if (response.endsWith("\r") || response.endsWith("\n")) {
            response = response.substring(0, response.length() - 1);
        }
        if (response.equals(".")) {
            if (txtDebug != null) {
                txtDebug.writeLine(response);
            }
            return false;
        }
        return true;
    }

    /**
     * Adds the CRLF that NNTP lines end with. A write error returns before logging and is not
     * reported to the caller.
     */
    public void sendCommand(String command) {
        try {
            out.writeBytes(command + "\r\n");
        } catch (Exception e) {
            return;
        }
        if (txtDebug != null) {
            txtDebug.writeLine(command);
        }
    }

    /**
     * Resolves the host, connects, and wraps the socket in a line reader and a byte writer. It
     * returns false at the first failure; only a failed lookup sets an error in the status text.
     */
    public boolean open(String hostName, int port) {
        if (mailClient != null)
            mailClient.fetchStatus.setText("Resolving NEWS host name");
        try {
            address = InetAddress.getByName(hostName);
        } catch (Exception e) {
            if (mailClient != null)
                mailClient.fetchStatus.setText("Can't resolve NEWS host name");
            return false;
        }
        if (mailClient != null)
            mailClient.fetchStatus.setText("Connecting");
        try {
            socket = new Socket(address, port);
        } catch (Exception e) {
            return false;
        }
        try {
            in = new BufferedReader(new InputStreamReader(socket.
                    getInputStream()));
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

    /**
     * Connects to the news host through a SOCKS4 firewall. The firewall receives a CONNECT request
     * naming the news host's IPv4 address and the given port, and once access is granted the NNTP
     * greeting follows on the same socket. The news host is resolved locally because a SOCKS4
     * request carries the address itself.
     */
    public boolean openSocks(String hostName, int port) {
        if (mailClient != null)
            mailClient.fetchStatus.setText("Resolving NEWS host name");

        InetAddress newsAddr;
        try {
            newsAddr = InetAddress.getByName(hostName);
        } catch (Exception e) {
            if (mailClient != null)
                mailClient.fetchStatus.setText("Can't resolve NEWS host name");
            return false;
        }

        if (mailClient != null)
            mailClient.fetchStatus.setText("Resolving Firewall host name");
        try {
            address = InetAddress.getByName(firewallName);
        } catch (Exception e) {
            if (mailClient != null)
                mailClient.fetchStatus.setText("Can't resolve Firewall host name");
            return false;
        }

        if (mailClient != null)
            mailClient.fetchStatus.setText("Connecting");
        try {
            socket = new Socket(address, firewallPort);
            // Reads on this socket give up after 60 seconds, and this also covers all the NNTP
            // traffic that follows.
            socket.setSoTimeout(60000);
        } catch (Exception e) {
            return false;
        }
        DataInputStream din;
        try {
            in = new BufferedReader(new InputStreamReader(socket.
                    getInputStream()));
            // The reader and din share the socket's input stream. The binary reply is read through
            // din before anything is read through the reader, which could otherwise buffer those
            // bytes.
            din = new DataInputStream(socket.getInputStream());
        } catch (Exception e) {
            return false;
        }
        try {
            out = new DataOutputStream(socket.getOutputStream());
        } catch (Exception e) {
            return false;
        }
        // The empty user id is ended by its zero byte, b[8].
        byte[] b = new byte[9];
        b[0] = 4; //Version
        b[1] = 1; //Command op code
        // The port goes high byte first: 119 gives b[2] = 0 and b[3] = 119.
        b[2] = (byte) ( (port & 0xFF00) >> 8);
        b[3] = (byte) (port & 0x00FF);
        // Only the first four address bytes are sent, because SOCKS4 carries IPv4 addresses.
        b[4] = newsAddr.getAddress()[0];
        b[5] = newsAddr.getAddress()[1];
        b[6] = newsAddr.getAddress()[2];
        b[7] = newsAddr.getAddress()[3];

        try {
            out.write(b, 0, b.length);
        } catch (Exception e) {
            return false;
        }
        byte[] reply = new byte[8];
        try {
            din.read(reply, 0, reply.length);
        } catch (Exception e) {
            return false;
        }
        // A SOCKS4 reply is eight bytes: version 0, then status 0x5A if the request is granted;
        // any other status means it was refused.
        if (reply[0] == 0 && reply[1] == 0x5A)
            return true;
        else
            return false;
    }

    /**
     * Sends QUIT and reads its reply before closing the socket. An error at any step is caught and
     * ignored, and closing continues.
     */
    public void close() {
        if (mailClient != null)
            mailClient.fetchStatus.setText("Closing");
        sendCommand("QUIT");
        getResponse();
        try {
            socket.close();
        } catch (Exception e) {
        }
    }

    /**
     * Builds eight characters, each 48 plus a whole number from 0 to 9, which is one of the digits
     * 0 to 9, for example 40718253. Callers draw again while a file with that name exists.
     */
    public String getRandomName() {
        String randomName = "";
        randomName += (char) ( (int) (10 * Math.random() + 48));
        randomName += (char) ( (int) (10 * Math.random() + 48));
        randomName += (char) ( (int) (10 * Math.random() + 48));
        randomName += (char) ( (int) (10 * Math.random() + 48));
        randomName += (char) ( (int) (10 * Math.random() + 48));
        randomName += (char) ( (int) (10 * Math.random() + 48));
        randomName += (char) ( (int) (10 * Math.random() + 48));
        randomName += (char) ( (int) (10 * Math.random() + 48));
        return randomName;
    }

    /**
     * Used by run through File.list. A name is kept only if it is a subdirectory whose lowercased
     * name starts with fold, so Folder12 passes, while inbox or a plain file named fold.txt does
     * not.
     */
    public boolean accept(File dir, String name) {
        String lowerName = name.toLowerCase();
        File entry = new File(dir, name);
        if (!entry.isDirectory())
            return false;
        if (lowerName.startsWith("fold")) {
            return true;
        }
        return false;
    }
}
