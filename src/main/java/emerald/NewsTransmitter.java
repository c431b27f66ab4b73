/*
 * Thread that posts queued news articles from an outbox folder to an NNTP server, either directly
 * or through a SOCKS4 proxy, and reports progress in mailClient's fetchStatus. run calls sendMail,
 * which lists the .nws marker files, opens one connection, checks for the 200 greeting and calls
 * sendMailFile for each article. The socket, reader, writer and last response line are fields
 * shared by every method, so open or openSocks must succeed before any command is sent.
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

public final class NewsTransmitter extends Thread
    implements FilenameFilter  {
  int port = 119;
  String hostName = new String();
  InetAddress address;
  Socket socket;
  BufferedReader in;
  BufferedWriter out;
  String response = new String();
  String primaryAddress = new String();
  String outboxFolder = new String();
  MailClient mailClient = null;
  String firewallName = new String();
  /**
   * Common SOCKS port, used until useFirewall supplies one; useFirewall also switches sendMail to
   * openSocks.
   */
  int firewallPort = 1080;
  boolean useFirewall = false;
  boolean singleSend = false;
  AccountData accountData = null;
  /**
   * While writeDebug is true, run appends to nntp.log through txtDebug; logging elsewhere depends
   * only on txtDebug being non-null.
   */
  private boolean writeDebug = false;
  private TextFile txtDebug = null;

  public NewsTransmitter(String name, int numPort) {
    hostName = name;
    port = numPort;
  }
  public void setOutboxFolder(String folderName) {
    outboxFolder = folderName;
  }
  public void setFrame(MailClient frame) {
    mailClient = frame;
  }
  public void useFirewall(String name, int port) {
    firewallName = name;
    firewallPort = port;
    useFirewall = true;
  }
  /**
   * endSendMail is reached even when nothing was queued or the connection failed, because sendMail
   * just returns in those cases.
   */
  public void run() {
    if (writeDebug) {
      txtDebug = new TextFile("nntp.log");
      txtDebug.seek(txtDebug.length());
    }
    sendMail();
    if (writeDebug)
      txtDebug.close();
    if (mailClient != null) {
      mailClient.fetchStatus.setText("");
      mailClient.endSendMail(this);
    }
  }
  public void sendMail() {
    String[] names;
    File folder = new File(outboxFolder);
    names = folder.list(this);
    // No connection is made when the outbox is missing or has nothing to send.
    if ((names != null) && (names.length > 0)) {
      if (mailClient != null)
        mailClient.fetchStatus.setText("Connecting...");
      if (!useFirewall) {
        if (!open(hostName, port)) {
          return;
        }
      }
      else {
        if (!openSocks(hostName, port))
          return;
      }
      if (getResponse() != 200) {
        close();
        return;
      }
    }
    else
      return;

    FolderIndex folderIndex = new FolderIndex(outboxFolder);
    for (int cMessage = 0; cMessage < names.length; cMessage++) {
      // Drops the four-character extension, so a12.nws in folder out gives base out/a12, which
      // names the .nws, .pop and .job siblings.
      String baseName = outboxFolder + "/" + names[cMessage].substring(0, names[cMessage].length() - 4);
      if (mailClient != null) {
        mailClient.fetchStatus.setText("Sending message " + (cMessage + 1)
                                        + " of " + names.length);
      }
      // The folder index entry is keyed by the .pop name and is removed only for posted articles.
      if (sendMailFile(baseName)) {
        folderIndex.remove(baseName + ".pop");
      }
      // A failed post ended the session, so a new one is opened for the next article.
      else if ((cMessage + 1 < names.length)
               && (!(useFirewall ? openSocks(hostName, port) : open(hostName, port))
                   || (getResponse() != 200)))
        break;
    }
    // Index changes are written once after the loop, including after a break, and then QUIT ends
    // the session.
    folderIndex.update();
    close();
  }
  /**
   * Posts one article over the open session. Opening the .nws file in rw mode only checks that it
   * can be opened, creating it if absent; the body comes from the .pop file. Returns true only on
   * the 240 reply, and every false return follows close, which sendMail relies on before it
   * reopens.
   */
  public boolean sendMailFile(String baseName) {
    int bytesSent = 0;
    long fileLength = 0;
    RandomAccessFile nwsFile;
    RandomAccessFile sourceFile;
    byte[] outBuffer;
    int read;
    String oldStatus = (mailClient != null) ? mailClient.fetchStatus.getText() : "";
    try {
      nwsFile = new RandomAccessFile(new File(baseName + ".nws"), "rw");
    }
    catch (Exception ex) {
      close();
      return false;
    }
    try {
      nwsFile.close();
    }
    catch (Exception e) {
    }
    try {
      sourceFile = new RandomAccessFile(new File(baseName + ".pop"), "rw");
      fileLength = sourceFile.length();
    }
    catch (Exception ex) {
      close();
      return false;
    }
    if (mailClient != null)
      mailClient.fetchStatus.setText(oldStatus + " POST");
    sendCommand("POST");
    if (getResponse() != 340) {
      close();
      return false;
    }
    // Reads in 2048-byte chunks and stops on the first short read: a 5000-byte file goes out as
    // 2048, 2048 and 904 bytes.
    outBuffer = new byte[2048];
    // Carries whether the previous chunk ended in a newline, so a period at the start of the next
    // chunk is still checked; it starts true because the article begins a line.
    boolean lineStart = true;
    do {
      read = 0;
      try {
        read = sourceFile.read(outBuffer);
      }
      catch (Exception e) {
      }
      if (read > 0) {
        try {
          // Each byte goes out as the ISO-8859-1 char of its value. A line starting with a period
          // gets a second one, so it cannot end the article.
          for (int i = 0; i < read; i++) {
            if ((outBuffer[i] == '.') && ((i > 0) ? (outBuffer[i - 1] == '\n') : lineStart))
              out.write('.');
            out.write(outBuffer[i] & 0xFF);
          }
          lineStart = (outBuffer[read - 1] == '\n');
        }
        catch (Exception e) {
          break;
        }
      }
      bytesSent += read;
      if (mailClient != null) {
        mailClient.fetchStatus.setText(oldStatus + " POST (" + bytesSent + " / " + fileLength + ")");
      }
    } while (read >= outBuffer.length);

    // The leading CRLF ends a last line that lacks one, and then the lone period ends the article.
    sendString("\r\n.\r\n");

    if (getResponse() != 240) {
      close();
      return false;
    }
    try {
      sourceFile.close();
    }
    catch (Exception e) {
    }
    // The .pop body is kept when a .job file with the same base exists; the .nws marker is deleted
    // either way.
    new File(baseName + ".nws").delete();
    if (!new File(baseName + ".job").exists())
      new File(baseName + ".pop").delete();
    return true;
  }
  /**
   * Reads lines until one is exactly three characters long or has a space after the code, so
   * '211-more' is skipped and '240 ok' ends the loop. Returns -1 when the read fails, times out or
   * the stream ends.
   */
  public int getResponse() {
    do {
      try {
        response = in.readLine();
      }
      catch (Exception e) {
        return -1;
      }
      if (response == null)
        return -1;
      if (response.endsWith("\r\n"))
        response = response.substring(0, response.length() - 2);

      if (response.endsWith("\r") || response.endsWith("\n"))
        response = response.substring(0, response.length() - 1);

      if (txtDebug != null)
        txtDebug.writeLine(response);

    } while ((response.length() != 3) && (response.charAt(3) != ' '));

    return (new Integer(response.substring(0, 3))).intValue();
  }
  public boolean getPop3Response() {
    try {
      response = in.readLine();
    }
    catch (Exception e) {
      return false;
    }
    if (response == null)
      return false;
    if (response.endsWith("\r\n"))
      response = response.substring(0, response.length() - 2);
    if ( (response.endsWith("\r")) || (response.endsWith("\n")))
      response = response.substring(0, response.length() - 1);
    if (txtDebug != null)
      txtDebug.writeLine(response);

    if (response.startsWith("+"))
      return true;
    return false;
  }
  /**
   * CRLF is appended and the writer is flushed at once so the server sees the command; a failed
   * write returns before logging.
   */
  public void sendCommand(String command) {
    try {
      out.write(command + (char)13 + (char)10, 0, command.length() + 2);
      out.flush();
    }
    catch (Exception e) {
      return;
    }
    if (txtDebug != null)
      txtDebug.writeLine(command);
  }
  public void sendLine(String line) {
    try {
      out.write(line + (char)13 + (char)10, 0, line.length() + 2);
      out.flush(); }
    catch (Exception e) {
    }
  }
  public void sendString(String s) {
    try {
      out.write(s, 0, s.length());
      out.flush();
    }
    catch (Exception e) {
    }
  }
  /**
   * Uses the hostName and port fields and reports the resolve and connect steps in fetchStatus;
   * sendMail calls the two-argument form instead.
   */
  public boolean open() {
    if (mailClient != null)
      mailClient.fetchStatus.setText("Resolving NEWS host name");
    try {
      address = InetAddress.getByName(hostName);
    }
    catch (Exception e) {
      if (mailClient != null) {
        mailClient.fetchStatus.setText("Can't resolve NEWS host name");
      }
      return false;
    }
    if (mailClient != null)
      mailClient.fetchStatus.setText("Connecting");

    try {
      socket = new Socket(address, port);
      // The 60-second read timeout makes a silent server fail the next readLine, which getResponse
      // turns into -1.
      socket.setSoTimeout(60000);
    }
    catch (Exception e) {
      return false;
    }
    try {
      in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
    }
    catch (Exception e) {
      return false;
    }
    try {
      // ISO-8859-1 writes each char from 0 to 255 as one byte, which the body loop depends on.
      out = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream(), "ISO-8859-1"));
    }
    catch (Exception e) {
      return false;
    }
    return true;
  }
  public boolean open(String host, int port) {
    try {
      address = InetAddress.getByName(host);
    }
    catch (Exception e) {
      return false;
    }
    try {
      socket = new Socket(address, port);
      socket.setSoTimeout(60000);
    }
    catch (Exception e) {
      return false;
    }
    try {
      in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
    }
    catch (Exception e) {
      return false;
    }
    try {
      out = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream(), "ISO-8859-1"));
    }
    catch (Exception e) {
      return false;
    }
    return true;
  }

  /**
   * Resolves the news host locally, connects to the proxy at firewallName and firewallPort, and
   * sends a SOCKS4 CONNECT for the host. Succeeds only when the reply's first byte is 0 and its
   * second is 0x5A, the SOCKS4 grant code; later traffic then uses the same socket.
   */
  public boolean openSocks(String host, int port) {
    InetAddress hostAddress;
    DataInputStream dataIn;

    try {
      hostAddress = InetAddress.getByName(host);
    }
    catch (Exception e) {
      return false;
    }
    try {
      address = InetAddress.getByName(firewallName);
    }
    catch (Exception e) {
      return false;
    }
    try {
      socket = new Socket(address, firewallPort);
      socket.setSoTimeout(60000);
    }
    catch (Exception e) {
      return false;
    }
    try {
      in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
      dataIn = new DataInputStream(socket.getInputStream());
    }
    catch (Exception e) {
      return false;
    }
    try {
      out = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream(), "ISO-8859-1"));
    }
    catch (Exception e) {
      return false;
    }
    // SOCKS4 CONNECT request: version, command, port high then low byte, four IPv4 address bytes,
    // then the 0 that ends the empty user id. Port 119 gives 0x00, 0x77.
    byte[] cmd = new byte[9];
    cmd[0] = 4; //version
    cmd[1] = 1; //command
    cmd[2] = (byte)((port & 0xFF00) >> 8);
    cmd[3] = (byte)(port & 0xFF);
    cmd[4] = hostAddress.getAddress()[0];
    cmd[5] = hostAddress.getAddress()[1];
    cmd[6] = hostAddress.getAddress()[2];
    cmd[7] = hostAddress.getAddress()[3];

    try {
      out.write(new String(cmd, "ISO-8859-1"), 0, cmd.length);
      out.flush();
    }
    catch (Exception e) {
      return false;
    }
    byte[] reply = new byte[8];
    try {

      dataIn.read(reply, 0, reply.length);
    }
    catch (Exception e) {
      return false;
    }
    if ( (reply[0] == 0x0) && (reply[1] == 0x5a))
      return true;
    return false;
  }
  /**
   * Sends QUIT and waits for its reply before closing the socket, and ignores errors from the
   * close.
   */
  public void close() {
    if (mailClient != null) {
      mailClient.fetchStatus.setText("Closing");
    }
    sendCommand("QUIT");
    getResponse();
    try {
      socket.close();
    }
    catch (Exception e) {
    }
  }
  /**
   * Only names ending in .nws or .NWS are listed; other mixes of case are skipped.
   */
  public boolean accept(File dir, String name) {
    if (!name.endsWith(".nws") &&
        !name.endsWith(".NWS"))
      return false;
    return true;
  }
  /**
   * Returns the next line without a trailing CR or LF. Returns null at end of file or if the
   * position check fails, and the text EOF if the read itself throws.
   */
  private String readLine(RandomAccessFile file) {
    String response = new String();
    try {
      if (file.getFilePointer() >= file.length())
        return null;
    }
    catch (Exception e) {
      return null;
    }
    try {
      response = file.readLine();
      if (response.endsWith("\r\n"))
        response = response.substring(0, response.length() - 2);
      if ( (response.endsWith("\r")) || (response.endsWith("\n")))
        response = response.substring(0, response.length() - 1);
      return response;
    }
    catch (Exception e) {
      return "EOF";
    }
  }
}
