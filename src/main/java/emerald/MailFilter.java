/*
 * Runs an account's mail filters over message files. Each filter has two conditions on header
 * fields or the body, joined by a boolean mode, and four action slots such as move, copy, delete,
 * queue in the outbox, decode attachments or run a command. rx supplies the inbox, account and
 * newly received file names; folderIndex is the index being filtered and is reused when it already
 * points at that folder. The apply methods batch the folder tree, run checkFilter on each file,
 * write the index back with update and refresh the shown message list; checkFilter scans a file
 * and calls filterMessage for every filter that matches.
 */
package emerald;

import borland.jbcl.control.LabelControl;

import java.io.File;
import java.util.StringTokenizer;

import jclass.bwt.JCOutlinerNode;

public class MailFilter {
	Pop3Receiver rx = null;
	FolderIndex folderIndex = null;
	AccountData account = null;
	LabelControl folderSummary = null;
	MailClient mailClient = null;
	
	public MailFilter(MailClient mc) {
		mailClient = mc;
	}
	
	void applyNewMessages() {
		// Does nothing until the receiver and its inbox are set; no folder need be shown.
		if (rx == null || rx.inboxFolder == null) return;
		if (folderSummary != null) folderSummary.setText("Apply mail filters...");
		FolderIndex inboxIndex = new FolderIndex();
		// Reuses the existing index when it covers the inbox, compared without case; otherwise the
		// inbox index is opened anew.
		if (folderIndex != null && rx.inboxFolder.equalsIgnoreCase(folderIndex.getLocation())) {
			inboxIndex = folderIndex;
		} else {
			inboxIndex = new FolderIndex(rx.inboxFolder);
		}
		// Picks up the entries the receiver appended to the index file before any filter changes
		// them.
		inboxIndex.readNewMessages(rx.inboxFolder);
		folderIndex = inboxIndex;
		account = rx.currentAccount;
		mailClient.folderTree.setBatched(true);
		mailClient.setFolderMessages(folderIndex.getLocation(),folderIndex.getNumber(),folderIndex.getUnreaded());
		for (int x = 0; x < rx.newFiles.size(); x++) {
			checkFilter((String)rx.newFiles.elementAt(x));
		}
		inboxIndex.update();
		mailClient.folderTree.setBatched(false);
		updateMessageList();
		if (folderSummary != null) folderSummary.setText("");
	}
	
	void applyAllMessages(String location) {
		folderSummary.setText("Apply mail filters...");
		FolderIndex index = new FolderIndex();
		if (folderIndex.getLocation().equalsIgnoreCase(location)) {
			index = folderIndex;
		} else {
			index = new FolderIndex(location);
		}
		folderIndex = index;
		mailClient.folderTree.setBatched(true);
		mailClient.setFolderMessages(folderIndex.getLocation(),folderIndex.getNumber(),folderIndex.getUnreaded());
		// Walks from the last entry down, so an entry removed at the current position leaves the
		// lower positions still to visit unchanged.
		for (int x = folderIndex.getNumber()-1; x >= 0; x--) {
			checkFilter(folderIndex.getField(x, FolderIndex.FILE));
		}
		index.update();
		mailClient.folderTree.setBatched(false);		
		updateMessageList();
		folderSummary.setText("");
	}
	
	/** Filters a message the receiver has just appended to the inbox index file. */
	void filterNewMessage(String fileName) {
		// Unlike applyNewMessages, this reads folderIndex, rx and account without checks, so they
		// must already be set.
		folderIndex.readNewMessages(rx.inboxFolder);
		checkFilter(fileName);
		folderIndex.update();
	}
	
	// fileName muß komplett sein
	void filterMessage(String fileName, int numFilter) {
		int nState = folderIndex.getMessageState(fileName);
		// Every slot runs in order on the same file name; an action code outside 0 to 5 does
		// nothing, as the switch has no default.
		for (int x = 0; x < 4; x++) {
			String s;
			switch (account.getFilterAction(numFilter,x)) {
				case 0: // Move to folder
					folderIndex.move(fileName,account.getFilterTarget(numFilter,x));
					mailClient.setFolderMessages(folderIndex.getLocation(),folderIndex.getNumber(),folderIndex.getUnreaded());
					// nState was read before any slot ran, so later slots still use the state the
					// message had on arrival.
					if (nState == FolderIndex.UNREADED)
						mailClient.setFolderMessages(account.getFilterTarget(numFilter,x),-1,-1);
					else
						mailClient.setFolderMessages(account.getFilterTarget(numFilter,x),-1,-2);
					break;
				case 1: // Copy to folder
					folderIndex.copy(fileName,account.getFilterTarget(numFilter,x));
					mailClient.setFolderMessages(folderIndex.getLocation(),folderIndex.getNumber(),folderIndex.getUnreaded());
					if (nState == FolderIndex.UNREADED)
						mailClient.setFolderMessages(account.getFilterTarget(numFilter,x),-1,-1);
					else
						mailClient.setFolderMessages(account.getFilterTarget(numFilter,x),-1,-2);
					break;
				case 2: // delete message
					folderIndex.delete(fileName);
					mailClient.setFolderMessages(folderIndex.getLocation(),folderIndex.getNumber(),folderIndex.getUnreaded());
					break;
				case 3: // auto send
					// copy returns the new path; the job file name drops its last four characters,
					// e.g. 17.txt becomes 17.job, and holds the sender address, then one recipient
					// per line, split on spaces, commas and semicolons.
					s = folderIndex.copy(fileName,account.getLocation()+"/outbox");
					TextFile jobFile = new TextFile();
					if (jobFile.open(s.substring(0,s.length()-4)+".job")) {
						jobFile.writeLine(account.getFromEmail());
						StringTokenizer st = new StringTokenizer(account.getFilterText(numFilter,x)," ,;");
						while (st.hasMoreTokens()) {
							jobFile.writeLine(st.nextToken());
						}
						jobFile.close();
					}
					mailClient.setFolderMessages(account.getLocation()+"/outbox",-1,-1);
					break;
				case 4: // decode attachments
					Message message = new Message(fileName);
					for (int z=0; z < message.numberOfAttachments(); z++) {
						// The filter names a directory; each attachment keeps its own name there.
						message.decode(z,account.getFilterText(numFilter,x)+File.separator+new File((String)message.attach.elementAt(z)).getName());
					}
					break;
				case 5: // execute
					s = account.getFilterText(numFilter,x);
					StringTokenizer cmdTokens = new StringTokenizer(s);
					String[] cmd = new String[cmdTokens.countTokens()];
					for (int t = 0; t < cmd.length; t++) {
						String arg = cmdTokens.nextToken();
						int index;
						int from = 0;
						// The search resumes after the inserted name, so a path that itself
						// contains %f is not expanded again; e.g. the token in=%f with file
						// a/7.txt becomes in=a/7.txt.
						while ( (index = arg.indexOf("%f", from)) != -1) {
							arg = arg.substring(0,index) + fileName + arg.substring(index+2);
							from = index + fileName.length();
						}
						cmd[t] = arg;
					}
					try {
						// Tokens are split on whitespace only, so no argument can contain a space;
						// a command that fails to start is ignored.
						Runtime.getRuntime().exec(cmd);
					} catch (Exception e) {
					}
					break;
			}
		}
	}
	
	private boolean compareFilterString(String toCheck, String filter) {
		// Without commas or semicolons the filter is one search term; otherwise each part is
		// tried. Terms are lowercased and the callers pass toCheck lowercased, so any term found
		// as a substring matches regardless of case; e.g. ads;spam matches cheap spam offer.
		if (filter.indexOf(",") == -1 && filter.indexOf(";") == -1) {
			if (toCheck.indexOf(filter.toLowerCase()) != -1) return true;
		} else {
			StringTokenizer st = new StringTokenizer(filter.toLowerCase(),",;");
			while (st.hasMoreTokens()) {
				if (toCheck.indexOf(st.nextToken()) != -1) return true;
			}
		}
		return false;
	}
	
	// fileName muß komplett sein
	private void checkFilter(String fileName) { 
		// Per filter, whether its first and second condition matched.
		boolean res1[] = new boolean[account.getFilterNumber()];
		boolean res2[] = new boolean[account.getFilterNumber()];
		for (int i=0; i < account.getFilterNumber(); i++) {
			res1[i] = false;
			res2[i] = false;
		}
		TextFile msgFile = new TextFile();
		if (!msgFile.open(fileName))
			return;
		String s,s1;
		do {
			s = msgFile.readLine();
			// An empty line ends the header block; the rest of the file is read below only for
			// field 6.
			if (s == null || s.length() == 0) break;
			// join header continuation lines; the next header is read again in the next turn
			while (s.endsWith(",")) {
				long next = msgFile.getFilePointer();
				s1 = msgFile.readLine();
				if (s1 == null) break;
				if (!s1.startsWith(" ") && !s1.startsWith("\t")) {
					msgFile.seek(next);
					break;
				}
				while (s1.startsWith(" ") || s1.startsWith("\t"))
					s1 = s1.substring(1,s1.length());
				s += s1;
			}
			s1 = s.toLowerCase();
			// Field 5 tests every header line; any line that matches makes the condition true.
			for (int i=0; i < account.getFilterNumber(); i++) {
				if (account.getFilterField(i,0) == 5)
					res1[i] |= compareFilterString(s1,account.getFilterSearch(i,0));
				if (account.getFilterField(i,1) == 5)
					res2[i] |= compareFilterString(s1,account.getFilterSearch(i,1));
			}
			// Named headers assign rather than OR the result, so a repeated header is decided by
			// its last occurrence: field 1 is From, 0 To, 2 Cc, 3 Subject, 4 Reply-To. The prefix
			// is cut before matching, e.g. Subject: Hello is tested as hello.
			if (s.startsWith("From: ")) {
				s1 = s1.substring(6,s1.length());
				for (int i=0; i < account.getFilterNumber(); i++) {
					if (account.getFilterField(i,0) == 1)
						res1[i] = compareFilterString(s1,account.getFilterSearch(i,0));
					if (account.getFilterField(i,1) == 1)
						res2[i] = compareFilterString(s1,account.getFilterSearch(i,1));
				}
			} else
			if (s.startsWith("To: ")) {
				s1 = s1.substring(4,s1.length());
				for (int i=0; i < account.getFilterNumber(); i++) {
					if (account.getFilterField(i,0) == 0)
						res1[i] = compareFilterString(s1,account.getFilterSearch(i,0));
					if (account.getFilterField(i,1) == 0)
						res2[i] = compareFilterString(s1,account.getFilterSearch(i,1));
				}
			} else
			if (s.startsWith("Cc: ")) {
				s1 = s1.substring(4,s1.length());
				for (int i=0; i < account.getFilterNumber(); i++) {
					if (account.getFilterField(i,0) == 2)
						res1[i] = compareFilterString(s1,account.getFilterSearch(i,0));
					if (account.getFilterField(i,1) == 2)
						res2[i] = compareFilterString(s1,account.getFilterSearch(i,1));
				}
			} else
			if (s.startsWith("Subject: ")) {
				s1 = s1.substring(9,s1.length());
				for (int i=0; i < account.getFilterNumber(); i++) {
					if (account.getFilterField(i,0) == 3)
						res1[i] = compareFilterString(s1,account.getFilterSearch(i,0));
					if (account.getFilterField(i,1) == 3)
						res2[i] = compareFilterString(s1,account.getFilterSearch(i,1));
				}
			} else
			if (s.startsWith("Reply-To: ")) {
				s1 = s1.substring(10,s1.length());
				for (int i=0; i < account.getFilterNumber(); i++) {
					if (account.getFilterField(i,0) == 4)
						res1[i] = compareFilterString(s1,account.getFilterSearch(i,0));
					if (account.getFilterField(i,1) == 4)
						res2[i] = compareFilterString(s1,account.getFilterSearch(i,1));
				}
			}
		} while (true);
		int f;
		// The body is only read when some filter uses field 6; as for field 5, any line may match.
		for (f=0; f < account.getFilterNumber(); f++)
			if (account.getFilterField(f,0) == 6 || account.getFilterField(f,1) == 6) break;
		if (f < account.getFilterNumber()) {
			do {
				s = msgFile.readLine();
				if (s == null) break;
				s1 = s.toLowerCase();
				for (int i=0; i < account.getFilterNumber(); i++) {
					if (account.getFilterField(i,0) == 6)
						res1[i] |= compareFilterString(s1,account.getFilterSearch(i,0));
					if (account.getFilterField(i,1) == 6)
						res2[i] |= compareFilterString(s1,account.getFilterSearch(i,1));
				}
			} while (true);
		}
		msgFile.close();
		for (int i=0; i < account.getFilterNumber(); i++) {
			// Mode 0 uses the first condition only, 1 needs either, 2 needs both; any other mode
			// never acts. Several filters may match one message, and each acts in filter order.
			if (account.getFilterBoolean(i).equals("0")) {
				if (res1[i]) {
					filterMessage(fileName,i);
				}
			} else
				if (account.getFilterBoolean(i).equals("1")) {
					if (res1[i] || res2[i]) {
						filterMessage(fileName,i);
					}
				} else
					if (account.getFilterBoolean(i).equals("2")) {
						if (res1[i] && res2[i]) {
							filterMessage(fileName,i);
						}
					}
		}
	}
	
	void updateMessageList() {
		// Nothing is refreshed with no selection, the root selected, or a node holding other data.
		JCOutlinerNode n = mailClient.folderTree.getSelectedNode();
		if (n == null || n == mailClient.folderTree.getRootNode()) return;
		if (n.getUserData() instanceof FolderData) {
			FolderData fd = (FolderData)n.getUserData();
			mailClient.updateMessageList(fd.swapFromTo());
		}
	}
	
}
