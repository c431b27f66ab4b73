/*
 * Speaks the IMAP4 protocol over a direct socket or through a SOCKS 4 firewall, for the account
 * given in AccountData, so the mail client can log in, manage folders, fetch headers and whole
 * messages into local files, set flags and append messages. Each command goes through sendCommand,
 * which tags it with a fresh "A<n> " prefix kept in cmdPrefix. The reply loops then read lines
 * with getLine into the shared response field until one starts with that tag, and judge the result
 * from that line. Callers run connect, then login, then select a folder before any message-number
 * operation, and end with logout and close. Public methods are synchronized on the instance, so
 * one command and its replies run at a time.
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
import java.nio.file.Files;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Holds one session's state: the socket streams, the last reply line, the tag counter and the
 * credentials.
 */
public final class Imap4 {
	/**
	 * Replaced by the account's receive port in the constructor.
	 */
	int										port				=143;
	String									hostName			=new String();
	String									userName			=new String();
	String									password			=new String();
	/**
	 * Set only when a SELECT's tagged reply has been read.
	 */
	String									lastSelected		=new String();
	boolean									deleteFromServer	=false;
	boolean									useUidl				=false;
	InetAddress								address;
	Socket									socket;
	BufferedReader							in;
	DataOutputStream						out;
	/**
	 * Last line read from the server, without its line end. getLine and getResponse overwrite it,
	 * and every command method reads its reply from here.
	 */
	String									response			=new String();
	MailClient								mailClient			=null;
	String									firewallName		=new String();
	int										firewallPort		=1080;
	boolean									useFirewall			=false;
	/**
	 * Commands sent so far. sendCommand increments it before building the tag, so tags start at
	 * A1.
	 */
	private int								counter				=0;
	/**
	 * Tag of the last command, including its trailing space, e.g. "A3 ". A reply line that starts
	 * with it completes that command.
	 */
	private String							cmdPrefix			="";
	/**
	 * System time in milliseconds of the last write made by sendCommand or sendLine.
	 */
	long									lastActivity		=0;
	java.awt.Frame							frame				=null;
	AccountData							ad					=null;
	/**
	 * True when debug.flg exists in the working directory at construction. connect then opens the
	 * log.
	 */
	private boolean							writeDebug			=false;
	/**
	 * Gets every line read and every command sent. It stays null unless connect ran while
	 * writeDebug was set.
	 */
	private TextFile						txtDebug			=null;
	/**
	 * Results of parseAddress. Each call first resets both to empty, so they hold only the last
	 * address parsed.
	 */
	private String							parsedName			="";
	private String							parsedEmail			="";

	/**
	 * Copies server, user, password and port from the account's receive settings. An empty user or
	 * password is filled in later by login.
	 */
	public Imap4(java.awt.Frame frame,AccountData ad) {
		hostName=ad.getPopReceiveServer();
		userName=ad.getPopReceiveUserID();
		password=ad.getPopReceivePassword();
		port=ad.getPopReceivePort();
		this.frame=frame;
		this.ad=ad;

		// Status text is shown only when the frame is the MailClient. Otherwise mailClient stays
		// null and every status update is skipped.
		if(frame instanceof MailClient)
			mailClient=(MailClient)frame;

		writeDebug=(new File("debug.flg")).exists();
	}

	/**
	 * Switches connect to the SOCKS path. It must be called before connect to take effect.
	 */
	public void useFirewall(String name,int port) {
		firewallName=name;
		firewallPort=port;
		useFirewall=true;
	}

	/**
	 * Opens the connection and reads the greeting. It returns false when any step fails, and sends
	 * LOGOUT only when the greeting can't be read.
	 */
	public synchronized boolean connect() {
		if(mailClient!=null)
			mailClient.fetchStatus.setText("Connecting to IMAP4 server...");

		if(writeDebug) {
			// Seeking to the end makes the log append, so lines from earlier sessions are kept.
			txtDebug=new TextFile("ima4.log");
			txtDebug.seek(txtDebug.length());
		}

		if(!useFirewall) {
			if(!open(hostName,port))
				return false;
		}
		else {
			if(!openSocks(hostName,port))
				return false;
		}

		// The greeting is one untagged line, read before any command is sent.
		if(!getResponse()) {
			logout();
			return false;
		}

		return true;
	}

	/**
	 * Closes both streams and the socket and ignores failures. It sends nothing, so logout belongs
	 * before it.
	 */
	public synchronized void close() {
		try {
			in.close();
			out.close();
			socket.close();
		}catch(Exception e) {
		}

		if(writeDebug)
			txtDebug.close();
	}

	/************************************************************************/
	/* LOGIN                                                                */
	/************************************************************************/

	public synchronized boolean login() {
		// Credentials are taken in order from the account's stored values, then from the temporary
		// ones a previous login saved in AccountData, then from a dialog asking for whatever is
		// still missing.
		if(mailClient!=null)
			mailClient.fetchStatus.setText("Authenticating...");

		if(ad!=null) {
			if(userName.length()==0)
				userName=ad.temporaryUser;
			if(password.length()==0)
				password=ad.temporaryPassword;
		}

		// The dialogs need a parent, so the MailClient is used when no frame was given.
		if(frame==null)
			frame=mailClient;

		// show password dialog if needed
		if(userName.length()==0) {
			// With no user name, both fields are asked for. Cancelling returns false before
			// anything is sent.
			PasswordDialog1 pd=new PasswordDialog1(frame);
			if(!pd.doModal())
				return false;
			userName=pd.userName.getText();
			password=pd.password.getText();
		}
		else if(password.length()==0) {
			// The user is known, so only the password is asked for.
			PasswordDialog2 pd=new PasswordDialog2(frame);
			if(!pd.doModal())
				return false;
			password=pd.password.getText();
		}

		// store user name and password
		if(ad!=null) {
			// Saved before the server answers, so a later login reuses these values without a
			// dialog.
			ad.temporaryUser=userName;
			ad.temporaryPassword=password;
			ad.update();
		}

		// build command and send it, user and password as quoted strings (RFC 3501)
		sendCommand("LOGIN "+quoted(userName)+" "+quoted(password));

		// get reply
		while(true) {
			// Untagged lines are skipped until the tagged LOGIN reply. After a read failure one
			// more line is tried, and LOGOUT is sent if that also fails. The result is false
			// either way.
			if(!getResponse()) {
				if(!getResponse())
					logout();
				return false;
			}
			if(response.startsWith(cmdPrefix))
				break;
		}

		// "OK" anywhere in the tagged reply, in any case, counts as success. For example, "A1 OK
		// LOGIN completed" gives true and "A1 NO ..." gives false.
		if(response.toUpperCase().indexOf("OK")!=-1)
			return true;

		return false;
	}

	/************************************************************************/
	/* FOLDER OPERATIONS                                                    */
	/************************************************************************/

	public synchronized String[] folders() {
		// Collects LIST replies until the tagged completion. If the connection is lost before
		// that, it returns null rather than a partial list.
		Vector			vFolders=new Vector();
		String[]		folders=null;
		int				start=0,end=0;

		if(mailClient!=null)
			mailClient.fetchStatus.setText("Reading folders...");

		// An empty reference with the wildcard * asks for every folder at every level.
		sendCommand("LIST \"\" *");

		while(getLine()) {
			// The names are copied in the order the server sent them. The array may be empty.
			if(response.startsWith(cmdPrefix)) {
				folders=new String[vFolders.size()];
				for(int i=0;i<vFolders.size();i++)
					folders[i]=(String)vFolders.elementAt(i);
				return folders;
			}

			// * LIST (\Marked \NoInferiors) "/" Received

			// find quoted folder name
			if(response.endsWith("\"")) {
				// For a quoted name, the scan runs back from the closing quote to the opening one.
				// In `* LIST () "/" "My Mail"`, start lands on the quote before M, so My Mail is
				// taken without its quotes.
				end=response.lastIndexOf("\"");
				if(end==-1)
					continue;
				start=end-1;
				while(start>0) {
					if(response.charAt(start)=='\"')
						break;
					start--;
				}
			}

			// find unquoted folder name
			else {
				// An unquoted name is the text after the last space. In `* LIST (\Marked) "/"
				// Received`, start stops at the space before Received, and substring(start+1)
				// gives Received.
				end=response.length();
				start=end-1;
				while(start>0) {
					if(response.charAt(start)==' ')
						break;
					start--;
				}
			}

			// add to list
			if(start>=0)
				vFolders.addElement(response.substring(start+1,end));
		}
		return null;
	}

	public synchronized String[] subscribedFolders() {
		// Same parsing as folders, applied to the LSUB reply, so only subscribed names are
		// returned. The status text is cleared on success.
		Vector			vFolders=new Vector();
		String[]		folders=null;
		int				start=0,end=0;

		if(mailClient!=null)
			mailClient.fetchStatus.setText("Reading subscribed folders...");

		sendCommand("LSUB \"\" *");

		while(getLine()) {
			if(response.startsWith(cmdPrefix)) {
				folders=new String[vFolders.size()];
				for(int i=0;i<vFolders.size();i++)
					folders[i]=(String)vFolders.elementAt(i);
				if(mailClient!=null)
					mailClient.fetchStatus.setText("");
				return folders;
			}

			// * LSUB (\Marked \NoInferiors) "/" Received

			// find quoted folder name
			if(response.endsWith("\"")) {
				end=response.lastIndexOf("\"");
				if(end==-1)
					continue;
				start=end-1;
				while(start>0) {
					if(response.charAt(start)=='\"')
						break;
					start--;
				}
			}

			// find unquoted folder name
			else {
				end=response.length();
				start=end-1;
				while(start>0) {
					if(response.charAt(start)==' ')
						break;
					start--;
				}
			}

			// add to list
			if(start>=0)
				vFolders.addElement(response.substring(start+1,end));
		}
		return null;
	}

	/**
	 * Returns the message count from the EXISTS line, or 0 when there was none or the connection
	 * broke.
	 */
	public synchronized int select(String folderName) {
		int messages=0;

		// Names containing a space are sent in double quotes, others as a bare word. The same rule
		// recurs in the folder commands below.
		if(folderName.indexOf(' ')!=-1)
			sendCommand("SELECT \""+folderName+"\"");
		else
			sendCommand("SELECT "+folderName);

		while(getLine()) {
			// The tagged line ends the reply whatever its status. The name is recorded and the
			// count seen so far is returned.
			if(response.startsWith(cmdPrefix)) {
				lastSelected=folderName;
				return messages;
			}

			// * 151 EXISTS
			// * OK [UIDVALIDITY 3857529045] UID validity status
			// * OK [UIDNEXT 51] Predicted next UID

			if(response.toUpperCase().indexOf("EXISTS")!=-1) {
				// skip "* "
				String temp=response.substring(2);
				// get next space
				int space=temp.indexOf(' ');
				// From `* 151 EXISTS`, the text after "* " is `151 EXISTS`. It is cut at the first
				// space to `151`, which becomes the count.
				if(space!=-1)
					temp=temp.substring(0,space);
				// convert to integer
				messages=(new Integer(temp)).intValue();
			}
		}
		return 0;
	}

	/**
	 * Returns true only if the tagged reply contains OK, and false if the connection drops before
	 * it. createFolder, deleteFolder and unSubscribe follow the same pattern.
	 */
	public synchronized boolean subscribe(String folderName) {
		if(folderName.indexOf(' ')!=-1)
			sendCommand("SUBSCRIBE \""+folderName+"\"");
		else
			sendCommand("SUBSCRIBE "+folderName);

		while(true) {
			if(!getLine())
				return false;
			if(response.startsWith(cmdPrefix))
				break;
		}

		if(response.toUpperCase().indexOf("OK")!=-1)
			return true;

		return false;
	}

	public synchronized boolean createFolder(String folderName) {
		if(folderName.indexOf(' ')!=-1)
			sendCommand("CREATE \""+folderName+"\"");
		else
			sendCommand("CREATE "+folderName);

		while(true) {
			if(!getLine())
				return false;
			if(response.startsWith(cmdPrefix))
				break;
		}

		if(response.toUpperCase().indexOf("OK")!=-1)
			return true;

		return false;
	}

	/**
	 * Removes a whole folder on the server, not a message.
	 */
	public synchronized boolean deleteFolder(String folderName) {
		if(folderName.indexOf(' ')!=-1)
			sendCommand("DELETE \""+folderName+"\"");
		else
			sendCommand("DELETE "+folderName);

		while(true) {
			if(!getLine())
				return false;
			if(response.startsWith(cmdPrefix))
				break;
		}

		if(response.toUpperCase().indexOf("OK")!=-1)
			return true;

		return false;
	}

	public synchronized boolean unSubscribe(String folderName) {
		if(folderName.indexOf(' ')!=-1)
			sendCommand("UNSUBSCRIBE \""+folderName+"\"");
		else
			sendCommand("UNSUBSCRIBE "+folderName);

		while(true) {
			if(!getLine())
				return false;
			if(response.startsWith(cmdPrefix))
				break;
		}

		if(response.toUpperCase().indexOf("OK")!=-1)
			return true;

		return false;
	}

	/**
	 * number is a sequence number in the selected folder. SILENT keeps the server from echoing the
	 * new flags. With force, the message is expunged at once, which renumbers the messages after
	 * it, so numbers held by callers no longer match.
	 */
	public synchronized void delete(int number,boolean force) {
		sendCommand("STORE "+number+" +FLAGS.SILENT (\\Deleted)");

		while(true) {
			if(!getLine())
				return;
			if(response.startsWith(cmdPrefix))
				break;
		}

		// EXPUNGE is sent only after the STORE's tagged reply, so the flag is set before removal.
		if(force) {
			sendCommand("EXPUNGE");

			while(true) {
				if(!getLine())
					return;
				if(response.startsWith(cmdPrefix))
					break;
			}
		}
	}

	/**
	 * Clearing the flag helps only while no EXPUNGE has removed the message yet.
	 */
	public synchronized void unDelete(int number) {
		sendCommand("STORE "+number+" -FLAGS.SILENT (\\Deleted)");

		while(true) {
			if(!getLine())
				return;
			if(response.startsWith(cmdPrefix))
				break;
		}
	}

	/**
	 * Waits for the tagged reply but ignores its status. setReaded does the same with \Seen.
	 */
	public synchronized void setAnswered(int number) {
		sendCommand("STORE "+number+" +FLAGS.SILENT (\\Answered)");

		while(true) {
			if(!getLine())
				return;
			if(response.startsWith(cmdPrefix))
				break;
		}
	}

	public synchronized void setReaded(int number) {
		sendCommand("STORE "+number+" +FLAGS.SILENT (\\Seen)");

		while(true) {
			if(!getLine())
				return;
			if(response.startsWith(cmdPrefix))
				break;
		}
	}

	/**
	 * NOOP keeps the session active and refreshes lastActivity through sendCommand. Untagged
	 * updates that come with it are read and dropped.
	 */
	public synchronized void keepAlive() {
		sendCommand("NOOP");

		while(true) {
			if(!getLine())
				return;
			if(response.startsWith(cmdPrefix))
				break;
		}
	}

	/**
	 * Removes every message flagged \Deleted in the selected folder. The reply status is ignored.
	 */
	public synchronized void expunge() {
		sendCommand("EXPUNGE");

		while(true) {
			if(!getLine())
				return;
			if(response.startsWith(cmdPrefix))
				break;
		}
	}

	public synchronized void copy(int messageNumber,String targetFolder,boolean delete) {
		if(targetFolder.indexOf(' ')!=-1)
			sendCommand("COPY "+messageNumber+" \""+targetFolder+"\"");
		else
			sendCommand("COPY "+messageNumber+" "+targetFolder);

		// Untagged lines are skipped, so response holds the tagged reply for the move check below.
		while(true) {
			if(!getLine())
				return;
			if(response.startsWith(cmdPrefix))
				break;
		}
		// needed for move functionality - caution for COPY!!! Only a copy the server took is deleted.
		if(delete && response.toUpperCase().startsWith(cmdPrefix+"OK"))
			delete(messageNumber,true);
	}

	/**
	 * Uploads a local file as a new message using an IMAP literal. The byte count is announced
	 * first, the server's "+" continuation is awaited, and then the lines are sent.
	 */
	public synchronized boolean appendMessage(String name,String targetFolder) {
		TextReader		tr=null;
		String			line=null;
		int				length=0;

		// get length of message
		try {
			// This first pass only measures. Each line counts its characters plus 2 for the CRLF
			// it will be sent with, so lines "Subject: x" and "" give 10+2+0+2 = 14.
			tr=new TextReader(name);
			if(tr==null)
				return false;
		}catch(Exception e) {
			return false;
		}
		while((line=tr.readLine())!=null)
			length+=line.length()+2;
		tr.close();

		// send APPEND command incl. length
		try{
			if(targetFolder.indexOf(' ')!=-1)
				sendCommand("APPEND \""+targetFolder+"\" {"+length+"}");
			else
				sendCommand("APPEND "+targetFolder+" {"+length+"}");
		}catch(Exception e) {
			return false;
		}

		if(!getLine())
			return false;
		// Without a "+" continuation the server refused the literal, and none of the message is
		// sent.
		if(!response.startsWith("+"))
			return false;

		// send message
		try {
			// The file is read a second time for the upload, and each line gets the CRLF that was
			// counted for it.
			tr=new TextReader(name);
			if(tr==null)
				return false;
		}catch(Exception e) {
			return false;
		}
		try {
			while((line=tr.readLine())!=null) {
				out.write(line.getBytes());
				out.writeByte(13);
				out.writeByte(10);
			}
		}catch(Exception e) {
			e.printStackTrace();
		}
		tr.close();

		try {
			// send CRLF as delimiter, once: untagged replies before the tagged one get none
			out.writeByte(13);
			out.writeByte(10);
		}catch(Exception e){}

		while(true) {
			if(!getLine())
				return false;
			if(response.startsWith(cmdPrefix))
				break;
		}

		if(response.toUpperCase().indexOf("OK")!=-1)
			return true;

		return false;
	}

	/************************************************************************/
	/* MESSAGE OPERATIONS                                                   */
	/************************************************************************/

	public synchronized String[] listMessages(String folderName) {
		// Returns the raw reply lines, where each message begins with its `* n FETCH` line
		// followed by its header lines. It returns null for an empty folder or a dropped
		// connection.
		Vector		vList=new Vector();
		String[]	msgList=null;
		boolean		first=true;
		int			retries=0;

		// A zero count returns null, so an empty folder and a failed SELECT look the same to the
		// caller.
		int messages=select(folderName);
		if(messages==0)
			return null;

		// For 151 messages this sends FETCH 1:151 (FLAGS RFC822.HEADER).
		sendCommand("FETCH 1:"+messages+" (FLAGS RFC822.HEADER)");

		while(getLine()) {
			if(response.startsWith(cmdPrefix)) {
				// on a BAD reply the FETCH is sent once more
				if(response.indexOf(" BAD ")!=-1 && ++retries==1) {
					// The retry gets a new tag, which the loop now waits for. On a second BAD,
					// retries becomes 2 and the lines gathered so far are returned.
					sendCommand("FETCH 1:"+messages+" (FLAGS RFC822.HEADER)");
				}
				else {
					// build return array
					msgList=new String[vList.size()];
					for(int i=0;i<vList.size();i++)
						msgList[i]=(String)vList.elementAt(i);
					return msgList;
				}
			}

			// empty line
			if(response.length()==0) {
				// The blank line after a header block stops collection until the next start line.
				first=true;
			}

			// end of message
			else if(response.charAt(0)==')') {
				// A line starting with ')' closes the FETCH item, so the lines after it are not
				// header lines.
				first=true;
			}

			// start of message
			else if(response.charAt(0)=='*') {
				// The untagged start line, e.g. `* 3 FETCH (FLAGS (\Seen) RFC822.HEADER {512}`,
				// opens the group for that message.
				first=false;
				vList.addElement(response);
			}

			// header line
			else if(!first) {
				// Lines are kept only between a start line and the blank line or ')' that ends its
				// header.
				vList.addElement(response);
			}
		}
		return null;
	}

	public synchronized boolean readMessage(int number) {
		// The default target is temp.pop in the working directory.
		return readMessage(number,"temp.pop");
	}

	/**
	 * Writes the whole message to the file name. It returns false if the first line is already
	 * tagged or the connection drops, and true once the tagged reply arrives.
	 */
	public synchronized boolean readMessage(int number,String name) {
		RandomAccessFile raf=null;
		File file=null;

		sendCommand("FETCH "+number+" RFC822");

		// get start of message
		if(!getLine())
			return false;
		if(response.startsWith(cmdPrefix))
			return false;
		// size of the message literal, "{240}" at the end of the first line
		int left=Integer.parseInt(response.substring(response.lastIndexOf('{')+1,response.lastIndexOf('}')));

		// open local file
		file=new File(name);
		// Deleted first because RandomAccessFile in "rw" mode writes over an existing file in
		// place and would leave old bytes past the new end.
		file.delete();
		try {
			raf=new RandomAccessFile(file,"rw");
		}catch(Exception e) {
			return false;
		}

		while(getLine()) {
			if(response.startsWith(cmdPrefix)) {
				// close local file
				try {
					raf.close();
				}catch(Exception e) {}

				// success!
				return true;
			}
			// only the literal is written, not the ')' and flags that follow it
			if(left<=0)
				continue;
			// left is the number of literal bytes still expected, counting 2 per line for CRLF.
			// With {240}, a 40-character line leaves 198. A line longer than what is left is cut,
			// and once left reaches 0 the ')' line is skipped.
			if(response.length()>left)
				response=response.substring(0,left);
			left-=response.length()+2;
			try {
				raf.writeBytes(response+"\r\n");
			}catch(Exception e){}
		}

		return false;
	}

	/**
	 * Downloads a message and writes the From, To, Cc, X-Bcc, X-To and X-Cc addresses to jobFile,
	 * one per line in header order. It then removes X-Bcc headers from messageFile. It returns
	 * false only if the download or the creation of the job file fails.
	 */
	public synchronized boolean readToSend(int number,String messageFile,String jobFile) {
		RandomAccessFile raf=null;
		File file=null;
		String header=null,temp=null;

		// read message
		if(!readMessage(number,messageFile))
			return false;

		// scan for recipients
		Message msg=new Message(messageFile);

		// create job file
		file=new File(jobFile);
		// Deleted first so the "rw" file starts empty.
		file.delete();
		try {
			raf=new RandomAccessFile(file,"rw");
		}catch(Exception e) {
			return false;
		}

		// write addresses from the header
		for(int i=0;i<msg.header.size();) {
			// A header ending in a comma is joined with the continuation lines that follow, with
			// their leading blanks stripped, so a recipient list split over lines is parsed as
			// one. i moves past every line that is consumed.
			header=(String)msg.header.elementAt(i++);
			if(header.endsWith(",")) {
				while(i<msg.header.size()) {
					temp=(String)msg.header.elementAt(i);
					// only continuation lines belong to this header
					if(!temp.startsWith(" ") && !temp.startsWith("\t"))
						break;
					i++;
					while(temp.startsWith(" ") || temp.startsWith("\t"))
						temp=temp.substring(1,temp.length());
					header=header+temp;
				}
			}
			if(header.startsWith("From: ")) {
				parseAddress(header.substring(6));
				try{raf.writeBytes(parsedEmail+"\r\n");}catch(Exception e){}
			}
			else if(header.startsWith("To: ")) {
				// A single address is parsed whole. With commas, each part is trimmed of leading
				// blanks and parsed on its own, so two entries give two job lines.
				if(header.indexOf(',')==-1) {
					parseAddress(header.substring(4));
					try {raf.writeBytes(parsedEmail+"\r\n");}catch(Exception e){}
				}
				else {
					StringTokenizer st=new StringTokenizer(header.substring(4),",");
					while(st.hasMoreTokens()) {
						temp=st.nextToken();
						while(temp.startsWith(" ") || temp.startsWith("\t"))
							temp=temp.substring(1,temp.length());
						parseAddress(temp);
						try {raf.writeBytes(parsedEmail+"\r\n");}catch(Exception e){}
					}
				}
			}
			else if(header.startsWith("Cc: ")) {
				// Handled the same way as To.
				if(header.indexOf(',')==-1) {
					parseAddress(header.substring(4));
					try {raf.writeBytes(parsedEmail+"\r\n");}catch(Exception e){}
				}
				else {
					StringTokenizer st=new StringTokenizer(header.substring(4),",");
					while(st.hasMoreTokens()) {
						temp=st.nextToken();
						while(temp.startsWith(" ") || temp.startsWith("\t"))
							temp=temp.substring(1,temp.length());
						parseAddress(temp);
						try {raf.writeBytes(parsedEmail+"\r\n");}catch(Exception e){}
					}
				}
			}
			else if(header.startsWith("X-Bcc: ") || header.startsWith("X-To: ") || header.startsWith("X-Cc: ")) {
				// These headers carry one address each, taken from the text after the first space.
				parseAddress(header.substring(header.indexOf(' ')+1));
				try {raf.writeBytes(parsedEmail+"\r\n");}catch(Exception e){}
			}
		} // for

		try {
			raf.close();
		}catch(Exception e) {}

		// the Bcc recipients are in the job file now; the copy that is sent leaves out their header
		try {
			// ISO-8859-1 maps each byte to one char, so the file is written back unchanged except
			// for the removed lines.
			String text=new String(Files.readAllBytes(new File(messageFile).toPath()),"ISO-8859-1");
			// body points just past the CRLF that ends the last header line. If there is no blank
			// line, indexOf gives -1, body becomes 1 and the file is left as it is. Only the
			// header part is filtered, so an X-Bcc line inside the body stays.
			int body=text.indexOf("\r\n\r\n")+2;
			if(body>1)
				text=text.substring(0,body).replaceAll("(?m)^X-Bcc: [^\r\n]*\r\n","")+text.substring(body);
			Files.write(new File(messageFile).toPath(),text.getBytes("ISO-8859-1"));
		}catch(Exception e) {}

		// success!
		return true;
	}

	/**
	 * Returns the next untagged line, or null at the tagged reply or on a read failure.
	 */
	public synchronized String readNextLine() {
		if(!getLine())
			return null;
		if(response.startsWith(cmdPrefix))
			return null;
		return response;
	}

	/************************************************************************/
	/* SOCKET OPERATIONS                                                    */
	/************************************************************************/

	public synchronized boolean getResponse() {
		// Reads one line into response. It returns false on a read error or at end of stream, when
		// response is null.
		try {
			response=in.readLine();
		}catch(Exception e) {
			return false;
		}
		if(response==null)
			return false;

		if(response.endsWith("\r\n"))
			response=response.substring(0,response.length()-2);
		if(response.endsWith("\r") || response.endsWith("\n"))
			response=response.substring(0,response.length()-1);

		// logging enabled?
		if(txtDebug!=null)
			txtDebug.writeLine(response);

		return true;
	}

	/**
	 * Same steps as getResponse. The command methods read every reply line through this one.
	 */
	public synchronized boolean getLine() {
		try {
			response=in.readLine();
		}catch(Exception e) {
			return false;
		}
		if(response==null)
			return false;

		if(response.endsWith("\r\n"))
			response=response.substring(0,response.length()-2);
		if(response.endsWith("\r") || response.endsWith("\n"))
			response=response.substring(0,response.length()-1);

		// logging enabled?
		if(txtDebug!=null)
			txtDebug.writeLine(response);

		return true;
	}

	/**
	 * Write errors are ignored here. For the third command, "NOOP" goes out as A3 NOOP.
	 */
	public synchronized void sendCommand(String s) {
		lastActivity=System.currentTimeMillis();

		// new tag for this command
		counter++; cmdPrefix="A"+counter+" ";

		// cmdPrefix is updated before the write, so the reply loops compare against this command's
		// tag.
		try{out.writeBytes(cmdPrefix+s+"\r\n");
		}
		catch(Exception e){}

		// logging enabled? (credentials are not logged)
		if(txtDebug!=null)
			txtDebug.writeLine(cmdPrefix+(s.startsWith("LOGIN ")?"LOGIN ****":s));
	}

	/**
	 * Writes a raw line with CRLF and no tag, and leaves cmdPrefix unchanged.
	 */
	public synchronized void sendLine(String s) {
		lastActivity=System.currentTimeMillis();

		try{out.writeBytes(s+"\r\n");}
		catch(Exception e){}
	}

	/************************************************************************/
	/* OPEN SOCKET AND SOCKS CONNECTION                                     */
	/************************************************************************/

	public synchronized boolean open(String hostname,int port) {
		// Opens a direct TCP connection. Replies are read as text lines and commands are written
		// as bytes.
		if(mailClient!=null)
			mailClient.fetchStatus.setText("Resolving IMAP host name");

		try {
			address=InetAddress.getByName(hostname);
		}catch(Exception e) {
			if(mailClient!=null)
				mailClient.fetchStatus.setText("Can't resolve POP host name");
			return false;
		}

		if(mailClient!=null)
			mailClient.fetchStatus.setText("Connecting");

		try {
			// No read timeout is set here, so reads wait until the server answers or closes.
			socket=new Socket(address,port);
		}catch(Exception e) {
			return false;
		}
		try {
			in=new BufferedReader(new InputStreamReader(socket.getInputStream()));
		}catch(Exception e) {
			return false;
		}
		try {
			out=new DataOutputStream(socket.getOutputStream());
		}catch(Exception e) {
			return false;
		}

		return true;
	}

	/**
	 * Connects to the firewall and asks it, with a SOCKS 4 CONNECT request, for a link to
	 * hostname:port. After a granted reply, the socket carries IMAP like a direct one.
	 */
	public synchronized boolean openSocks(String hostname,int port) {
		if(mailClient!=null)
			mailClient.fetchStatus.setText("Resolving POP host name");

		InetAddress mailHost=null;
		DataInputStream dataIn=null;

		// get address of pop host
		try {
			// Resolved locally, because SOCKS 4 carries the four IPv4 address bytes in the
			// request.
			mailHost=InetAddress.getByName(hostname);
		}catch(Exception e) {
			if(mailClient!=null)
				mailClient.fetchStatus.setText("Can't resolve POP host name");
			return false;
		}

		if(mailClient!=null)
			mailClient.fetchStatus.setText("Resolving Firewall host name");

		// get address of firewall
		try {
			address=InetAddress.getByName(firewallName);
		}catch(Exception e) {
			if(mailClient!=null)
				mailClient.fetchStatus.setText("Can't resolve Firewall host name");
			return false;
		}
		if(mailClient!=null)
			mailClient.fetchStatus.setText("Connecting");

		// connect to firewall
		try {
			socket=new Socket(address,firewallPort);
			// milliseconds
			socket.setSoTimeout(60000);
		}catch(Exception e) {
			return false;
		}
		try {
			in=new BufferedReader(new InputStreamReader(socket.getInputStream()));
			// Both read the same socket stream. The 8-byte SOCKS reply is read with dataIn before
			// the BufferedReader has buffered anything.
			dataIn=new DataInputStream(socket.getInputStream());
		}catch(Exception e) {
			return false;
		}
		try {
			out=new DataOutputStream(socket.getOutputStream());
		}catch(Exception e) {
			return false;
		}

		// SOCKS version 4 CONNECT request to the mail host and port, with an empty user id ended by
		// its zero byte (buf[8])
		byte[] buf=new byte[9];
		buf[0]=(byte)4; // version
		buf[1]=(byte)1; // code (connect)
		// Port in network byte order: 143 gives 0 and 143, and 993 gives 3 and 225.
		buf[2]=(byte)((port & 0xFF00) >> 8);
		buf[3]=(byte)(port & 0xFF);
		buf[4]=mailHost.getAddress()[0];
		buf[5]=mailHost.getAddress()[1];
		buf[6]=mailHost.getAddress()[2];
		buf[7]=mailHost.getAddress()[3];
		try {
			out.write(buf,0,buf.length);
		}catch(Exception e) {
			return false;
		}

		// expect answer - blocking read!
		buf=new byte[8];
		try {
			dataIn.read(buf,0,buf.length);
		}catch(Exception e) {
			return false;
		}

		// check if server accepted CONNECT
		if(buf[0]!=0||buf[1]!=(byte)90)
			return false;

		return true;
	}

	public synchronized void logout() {
		// Reads only one line after LOGOUT. The socket stays open until close.
		if(mailClient!=null)
			mailClient.fetchStatus.setText("Closing");

		sendCommand("LOGOUT");
		getResponse();

		if(mailClient!=null)
			mailClient.fetchStatus.setText("");
	}

	/************************************************************************/
	/* OTHER UTILS                                                          */
	/************************************************************************/

	// random name of eight digits
	public synchronized String getRandomName() {
		String randomName="";
		// Each step adds one char from '0' (48) to '9', because Math.random()*10 truncates to
		// 0..9. For example, 0.73 gives 7 and char 55, which is '7'.
		randomName+=(char)(48+(int)(Math.random()*10));
		randomName+=(char)(48+(int)(Math.random()*10));
		randomName+=(char)(48+(int)(Math.random()*10));
		randomName+=(char)(48+(int)(Math.random()*10));
		randomName+=(char)(48+(int)(Math.random()*10));
		randomName+=(char)(48+(int)(Math.random()*10));
		randomName+=(char)(48+(int)(Math.random()*10));
		randomName+=(char)(48+(int)(Math.random()*10));
		return randomName;
	}

	// an IMAP quoted string: backslash and double quote are escaped with a backslash
	private static String quoted(String s) {
		// For example, a"b becomes "a\"b" inside the surrounding quotes, so each credential goes
		// out as one quoted string.
		return "\""+s.replace("\\","\\\\").replace("\"","\\\"")+"\"";
	}

	/**
	 * Takes the e-mail from angle brackets, or else the space-delimited word holding @. For
	 * example, `"Sales Desk" <desk>` gives the name Sales Desk and the e-mail desk.
	 */
	private void parseAddress(String s) {
		String	temp;
		int		quote,space,angle,at;

		parsedName=""; parsedEmail="";

		// name - quotes
		if((quote=s.indexOf('\"'))!=-1) {
			temp=s.substring(quote+1);
			// A single quote right after the opening double quote is dropped. The name then ends
			// at the next double or single quote.
			if(temp.charAt(0)=='\'')
				temp=temp.substring(1);
			if((quote=temp.indexOf('\"'))!=-1)
				temp=temp.substring(0,quote);
			if((quote=temp.indexOf('\''))!=-1)
				temp=temp.substring(0,quote);
			parsedName=temp;
		}
		// name - no quotes
		else if((space=s.indexOf(' '))!=-1) {
			// Without quotes, the text before '<', minus trailing spaces, is the name. If there is
			// no '<', the whole string is.
			temp=s;
			if((angle=temp.indexOf('<'))!=-1)
				temp=temp.substring(0,angle);
			while(temp.charAt(temp.length()-1)==' ')
				temp=temp.substring(0,temp.length()-1);
			parsedName=temp;
		}

		// email - angle brackets
		if((angle=s.indexOf('<'))!=-1) {
			s=s.substring(angle+1);
			if((angle=s.indexOf('>'))!=-1)
				s=s.substring(0,angle);
			parsedEmail=s;
		}
		// email - no angle brackets
		else if((at=s.indexOf('@'))!=-1) {
			// Without brackets, the scan goes back from @ to the preceding space and then cuts at
			// the next space or tab, so only the word holding @ remains.
			while(at>0 && s.charAt(at)!=' ')
				at--;
			if(s.charAt(at)==' ')
				at++;
			s=s.substring(at);
			if((space=s.indexOf(' '))!=-1)
				s=s.substring(0,space);
			if((space=s.indexOf('\t'))!=-1)
				s=s.substring(0,space);
			parsedEmail=s;
		}
	}
}
