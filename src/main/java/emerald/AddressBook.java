/*
 * Shows and edits address books stored as line-based text files in the working directory.
 * address.dat is the main book and each other addr*.dat file is another book, with the book title
 * on the first line and each entry as a run of tagged lines starting at an N: nickname line.
 * readList rebuilds the outliner tree from those files: one folder per book, whose user data is
 * its file name, and one node per entry, whose user data is its nickname. Selection, buttons and
 * the view choice all work through those two values. Each edit rewrites or appends to a file and
 * then calls setFolderState before readList, so the tree is rebuilt from disk while open books
 * stay open.
 */
package emerald;

import borland.jbcl.control.ButtonControl;
import borland.jbcl.control.DecoratedFrame;
import borland.jbcl.control.LabelControl;
import borland.jbcl.control.TabsetPanel;
import borland.jbcl.layout.XYConstraints;
import borland.jbcl.layout.XYLayout;

import java.awt.Choice;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.TextField;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.File;
import java.io.FilenameFilter;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.StringTokenizer;
import java.util.Vector;

import jclass.bwt.JCItemEvent;
import jclass.bwt.JCOutliner;
import jclass.bwt.JCOutlinerEvent;
import jclass.bwt.JCOutlinerFolderNode;
import jclass.bwt.JCOutlinerListener;
import jclass.bwt.JCOutlinerNode;
import jclass.bwt.JCOutlinerNodeStyle;
import jclass.util.JCUtilConverter;

/**
 * Frame that is both the user interface and the listener for all its controls; it also acts as the
 * file-name filter that finds the extra book files.
 */
public class AddressBook extends DecoratedFrame implements JCOutlinerListener, ActionListener, ItemListener, WindowListener, FilenameFilter
{
	XYLayout xYLayout1 = new XYLayout();
	JCOutliner list = new JCOutliner();
	TabsetPanel tabsetPanel1 = new TabsetPanel();
	ButtonControl to = new ButtonControl("To:");
	ButtonControl cc = new ButtonControl("Cc:");
	ButtonControl bcc = new ButtonControl("Bcc:");
	ButtonControl save = new ButtonControl();
	ButtonControl clear = new ButtonControl();
	ButtonControl delete = new ButtonControl();
	ButtonControl help = new ButtonControl();
	LabelControl labelControl1 = new LabelControl();
	Choice view = new Choice();
	LabelControl labelControl2 = new LabelControl();
	TextField nickName = new TextField();

	// mail client and compose window
	MailClient mailClient = null;
	/**
	 * Compose window reused by addToCompose: it is created on the first To, Cc or Bcc click while
	 * null, and brought to front on later clicks.
	 */
	MessageComposeWindow currentCompose = null;
	
	// tab pages
	private AddressBookGeneral general = null;
	private AddressBookAddresses addresses = null;
	private AddressBookNotes notes = null;
	
	// line prefix of the entries shown in the list
	private String prefix = "R:";
	
	// list of folders and entries
	private JCOutlinerFolderNode root = null;
	/**
	 * Parallel arrays indexed by a book's position in the tree: index 0 is the main book, then the
	 * addr*.dat files in the order File.list returned them. bookOpened carries each folder's open
	 * state across rebuilds, and bookFolders keeps the folder nodes so setFolderState can read
	 * that state.
	 */
	private int bookCount = 0;
	private boolean[] bookOpened = new boolean[64];
	private JCOutlinerFolderNode[] bookFolders = new JCOutlinerFolderNode[64];
	
	//Construct the frame
	public AddressBook()
	{
		// bookOpened is reset after jbInit so every book starts closed, except a main book that
		// has no other books beside it; then the tree is built.
		try
		{
			jbInit();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}

		// always at startup, show no book
		for(int i=0;i<this.bookOpened.length;i++)
			this.bookOpened[i] = false;

		// fill list with entries
		readList();
	}

	//Center this window on the screen
	public void centerWindow()
	{
		Dimension dimWindow;
		Dimension dimScreen =
			Toolkit.getDefaultToolkit().getScreenSize();

		//Make sure we have a sane size...
		dimWindow = this.getSize();

		//Adjust this (still not displayed) window to the screen
		//so that we can center it.
		if(dimWindow.height > dimScreen.height)
			dimWindow.height = dimScreen.height;

		if(dimWindow.width > dimScreen.width)
			dimWindow.width = dimScreen.width;

		// getSize returns a copy, so the clamping above changes only this local value, which keeps
		// the offset from going negative. For a 1024x768 screen and the 613x370 frame, the
		// top-left corner lands at (205, 199).
		setLocation((dimScreen.width - dimWindow.width) / 2,
				(dimScreen.height - dimWindow.height) / 2);
	}

	/**
	 * Builds the fixed 613x370 layout with absolute positions, creates the three tab pages, and
	 * registers this object as listener for each button, the view choice, the outliner and the
	 * window.
	 */
	private void jbInit() throws Exception
	{
		this.setLayout(xYLayout1);
		this.setResizable(false);
		this.setTitle("Address Book");
		this.setExitOnClose(false);
		xYLayout1.setWidth(613);
		xYLayout1.setHeight(370);
		save.setLabel("Save");
		clear.setLabel("New");
		delete.setLabel("Delete");
		help.setLabel("Help");
		labelControl1.setText("View:");
		labelControl2.setText("Nickname:");
		this.setLayout(xYLayout1);
		list.setBackground(Color.white);
		list.setAutoSelect(false);
		list.setRootVisible(false);
		view.add("Real Name");
		view.add("Nickname");
		tabsetPanel1.add(general = new AddressBookGeneral(),"General");
		tabsetPanel1.add(addresses = new AddressBookAddresses(),"Address(es)");
		tabsetPanel1.add(notes = new AddressBookNotes(),"Notes");
		this.add(labelControl1, new XYConstraints(5, 6, 42, -1));
		this.add(view, new XYConstraints(59, 6, 163, -1));
		this.add(list, new XYConstraints(5, 34, 217, 299));
		this.add(tabsetPanel1, new XYConstraints(230, 34, 380, 299));
		this.add(to, new XYConstraints(5, 341, 50, 26));
		this.add(cc, new XYConstraints(61, 341, 50, 26));
		this.add(bcc, new XYConstraints(117, 341, 50, 26));
		this.add(save, new XYConstraints(230, 341, 70, 26));
		this.add(clear, new XYConstraints(305, 341, 70, 26));
		this.add(delete, new XYConstraints(380, 341, 70, 26));
		this.add(help, new XYConstraints(540, 341, 70, 26));
		this.add(labelControl2, new XYConstraints(238, 6, 74, -1));
		this.add(nickName, new XYConstraints(314, 6, 186, -1));
		list.addItemListener(this);
		tabsetPanel1.setSelectedIndex(0);
		save.addActionListener(this);
		clear.addActionListener(this);
		delete.addActionListener(this);
		view.addItemListener(this);
		to.addActionListener(this);
		cc.addActionListener(this);
		bcc.addActionListener(this);
		help.addActionListener(this);
		this.addWindowListener(this);
	}
	
	/**
	 * Rebuilds the whole tree from disk on each call, rereading the icons, and relies on
	 * bookOpened having been filled by setFolderState beforehand. Batched mode stays on while
	 * nodes are added and is turned off once the new root is set.
	 */
	public void readList()
	{
		// create node styles
		Image icoAccount1 = JCUtilConverter.toImage(this, "icons/account1.gif");
		Image icoAccount2 = JCUtilConverter.toImage(this, "icons/account2.gif");
		Image icoBookClosedStd = JCUtilConverter.toImage(this, "icons/book1.gif");
		Image icoBookOpenedStd = JCUtilConverter.toImage(this, "icons/book3.gif");
		Image icoBookClosedSel = JCUtilConverter.toImage(this, "icons/book2.gif");
		Image icoBookOpenedSel = JCUtilConverter.toImage(this, "icons/book4.gif");

		JCOutlinerNodeStyle nstyleBook = new JCOutlinerNodeStyle();
		nstyleBook.setFolderClosedIcon(icoBookClosedStd);
		nstyleBook.setFolderOpenIcon(icoBookOpenedStd);
		nstyleBook.setFolderClosedSelectedIcon(icoBookClosedSel);
		nstyleBook.setFolderOpenSelectedIcon(icoBookOpenedSel);
		nstyleBook.setItemIcon(icoBookClosedStd);
		nstyleBook.setItemSelectedIcon(icoBookOpenedSel);
		nstyleBook.setShortcut(true);

		JCOutlinerNodeStyle nstyleEntry = new JCOutlinerNodeStyle();
		nstyleEntry.setFolderClosedIcon(icoAccount1);
		nstyleEntry.setFolderOpenIcon(icoAccount1);
		nstyleEntry.setFolderClosedSelectedIcon(icoAccount2);
		nstyleEntry.setFolderOpenSelectedIcon(icoAccount2);
		nstyleEntry.setShortcut(false);
		
		// create root
		this.root = new JCOutlinerFolderNode(null,"AddressBook");
		this.root.setStyle(nstyleBook);
		
		// create nodes
		list.setBatched(true);
		// The counter restarts so books get the same indices as in the previous build, which is
		// what lets bookOpened match them while the file listing keeps the same order.
		this.bookCount = 0;

		// list "addr*.dat" files
		String[] contents = new File(".").list(this);
		
		// create folder (state 1: closed)
		JCOutlinerFolderNode bookNode;
		// The main book is created in the closed state (1) only when other books exist and it was
		// not open. When it is the only book, it is built without the state argument so its
		// entries show.
		if(contents.length > 0 && this.bookOpened[this.bookCount] == false)
		{
			bookNode = new JCOutlinerFolderNode(null,1,"Main Address Book");
		}
		else
		{
			bookNode = new JCOutlinerFolderNode(null,"Main Address Book");
		}
		bookNode.setStyle(nstyleBook);
		
		// add folder
		this.root.addNode(bookNode);
		
		// store reference and increment counter
		this.bookFolders[this.bookCount] = bookNode;
		this.bookCount++;
		
		// read main address book
		readFile("address.dat",bookNode,nstyleEntry);
		
		// Each additional book's folder title is the first line of its file.
		for(int i=0;i<contents.length;i++)
		{
			// determine title
			TextFile tf = new TextFile(contents[i]);
			String title = tf.readLine();
			tf.close();

			// create folder
			if(this.bookOpened[this.bookCount] == false)
			{
				bookNode = new JCOutlinerFolderNode(null,1,title);
			}
			else
			{
				bookNode = new JCOutlinerFolderNode(null,title);
			}
			bookNode.setStyle(nstyleBook);
			
			// add folder
			this.root.addNode(bookNode);
			
			// store reference and increment counter
			this.bookFolders[this.bookCount] = bookNode;
			this.bookCount++;
			
			// read additional address book
			readFile(contents[i],bookNode,nstyleEntry);
		}
		
		// activate new list
		list.setRootNode(root);
		list.setBatched(false);
	}
	
	/**
	 * Adds one node per line starting with the current prefix, labelled with the rest of that line
	 * and carrying the nickname from the most recent N: line, so an entry's R: line must follow
	 * its N: line. The folder's user data becomes the file name, which every handler later uses to
	 * find the file.
	 */
	void readFile(String fileName, JCOutlinerFolderNode parent, JCOutlinerNodeStyle style)
	{
		String nickname = null;
		String incoming = null;
		
		Vector addresses = new Vector();
		
		parent.setUserData(fileName);
		
		TextFile tf = new TextFile(fileName);
		while((incoming = tf.readLine()) != null)
		{
			// read nickname
			if(incoming.startsWith("N:"))
				nickname = incoming.substring(2);
			
			// display address list
			if(incoming.startsWith(this.prefix))
			{
				JCOutlinerNode node = new JCOutlinerFolderNode(incoming.substring(2));
				node.setStyle(style);
				node.setUserData(nickname);
				
				// find sorted insert position
				int insertAt = 0;
				// A linear search keeps the folder sorted by String.compareTo, which is
				// case-sensitive: with Ann and Bob present, Al is inserted at 0 and Carl at 2. The
				// vector mirrors the labels so its positions line up with the folder's children.
				while(insertAt < addresses.size() && ((String)addresses.elementAt(insertAt)).compareTo(incoming.substring(2)) < 0)
					insertAt++;
				
				// insert into list and vector
				parent.addNode(node,insertAt);
				addresses.insertElementAt(incoming.substring(2),insertAt);
			}
		}
		tf.close();
	}
	
	/**
	 * Clears every form field first, so a null nickname or file name leaves a blank form;
	 * selecting a book folder gives this, because its parent, the root, holds no file name.
	 */
	void read(String nickname, String fileName)
	{
		int nReading = 0;
		String incoming = null;
		
		nickName.setText("");
		general.realName.setText("");
		general.postal.setText("");
		general.phone.setText("");
		general.fax.setText("");
		addresses.list.setText("");
		notes.text.setText("");
		
		if(nickname != null && fileName != null)
		{
			TextFile tf = new TextFile(fileName);
			while((incoming = tf.readLine()) != null)
			{
				// Reading starts at the N: line equal to the nickname and stops at the next N:
				// line. Because the flag is set before the check below, the matching N: line
				// itself fills the nickname field.
				if(incoming.startsWith("N:"))
				{
					if(nReading == 1)
						break;
					else if(incoming.substring(2).equals(nickname) == true)
						nReading = 1;
				}
				if(nReading == 1)
				{
					if(incoming.startsWith("N:"))
						nickName.setText(incoming.substring(2));
					else if(incoming.startsWith("R:"))
						general.realName.setText(incoming.substring(2));
					else if(incoming.startsWith("P:"))
					{
						String postal = incoming.substring(2);
						// Stored multi-line text has CR and LF replaced by þ and ý so it fits on
						// one line; this reverses the mapping written by save and update.
						postal = postal.replace('þ','\r');
						postal = postal.replace('ý','\n');
						general.postal.setText(postal);
					}
					else if(incoming.startsWith("T:"))
						general.phone.setText(incoming.substring(2));
					else if(incoming.startsWith("F:"))
						general.fax.setText(incoming.substring(2));
					else if(incoming.startsWith("A:"))
						addresses.list.setText(addresses.list.getText() + incoming.substring(2) + "\n");
					else if(incoming.startsWith("O:"))
					{
						String notes = incoming.substring(2);
						notes = notes.replace('þ','\r');
						notes = notes.replace('ý','\n');
						this.notes.text.setText(notes);
					}
				}
			}
			tf.close();
		}
	}
	
	/**
	 * Returns true when any N: line in the file equals the nickname exactly; a null argument gives
	 * false without opening a file.
	 */
	boolean nickExists(String nickname, String fileName)
	{
		boolean found = false;
		String incoming = null;
		if(nickname != null && fileName != null)
		{
			TextFile tf = new TextFile(fileName);
			while((incoming = tf.readLine()) != null)
			{
				if(incoming.startsWith("N:"))
				{
					if(incoming.substring(2).equals(nickname) == true)
					{
						found = true;
						break;
					}
				}
			}
			tf.close();
		}
		return found;
	}
	
	/**
	 * Copies each A: address of the given entry into the recipient list chosen by type: 0 To, 1
	 * Cc, 2 Bcc. With no compose window open, one is created and set up from mailClient's
	 * configuration and current account, so mailClient must be set before this runs.
	 */
	void addToCompose(String nickname, String fileName, int type)
	{
		String incoming = null;
		int nReading = 0;
		
		if(this.currentCompose == null)
		{
			MessageComposeWindow compose = new MessageComposeWindow();
			compose.validate();
			compose.setSize(this.mailClient.mailerCfg.getComposeWindowSize().width,this.mailClient.mailerCfg.getComposeWindowSize().height);
			compose.setLocation(this.mailClient.mailerCfg.getComposeWindowLocation());
			compose.setVisible(true);
			compose.mailClient = this.mailClient;
			compose.mailerCfg = this.mailClient.mailerCfg;
			compose.setOutboxFolder(this.mailClient.currentAccount.getLocation()+"/outbox");
			compose.setDraftsFolder(this.mailClient.currentAccount.getLocation()+"/drafts");
			compose.accountData = this.mailClient.currentAccount;
			compose.readSignatureList();
			compose.setSignature(this.mailClient.currentAccount.getSignatureFile());
			compose.setTitle("New Message - " + this.mailClient.currentAccount.getDescription());
			this.currentCompose = compose;
		}
		else
		{
			this.currentCompose.toFront();
			this.currentCompose.setEnabled(true);
		}

		TextFile tf = new TextFile(fileName);
		while((incoming = tf.readLine()) != null)
		{
			if(incoming.startsWith("N:"))
			{
				if(nReading == 1)
					break;
				else if(incoming.substring(2).equals(nickname) == true)
					nReading = 1;
			}
			if(nReading == 1)
			{
				if(incoming.startsWith("A:"))
				{
					if(type == 0)
					{
						this.currentCompose.toList.addElement(incoming.substring(2));
						// The compose window's visible list shows only the list picked by
						// displayList, so the address is added there only when that list has the
						// same type.
						if(this.currentCompose.displayList == 0)
							this.currentCompose.to.add(incoming.substring(2));
						// Only To addresses enable the two send buttons.
						this.currentCompose.buttonSend.setEnabled(true);
						this.currentCompose.buttonSendNow.setEnabled(true);
					}
					else if(type == 1)
					{
						this.currentCompose.ccList.addElement(incoming.substring(2));
						if(this.currentCompose.displayList == 1)
							this.currentCompose.to.add(incoming.substring(2));
					}
					else if(type == 2)
					{
						this.currentCompose.bccList.addElement(incoming.substring(2));
						if(this.currentCompose.displayList == 2)
							this.currentCompose.to.add(incoming.substring(2));
					}
				}
			}
		}
		tf.close();
	}

	/**
	 * Asks for a nickname with the book checkbox hidden, then appends an entry with the given real
	 * name and one address to the main book and rebuilds the tree.
	 */
	void addAddress(String realname, String email)
	{
		NewAddress addbox = new NewAddress(this);
		addbox.addressBook.setVisible(false);
		if(addbox.doModal())
		{
			// save new address
			createNew(addbox.name.getText(),realname,email);
			
			// refresh list
			setFolderState();
			readList();
		}
	}

	/**
	 * Rewrites the file through address.bak: the file is renamed, then copied back line by line,
	 * with the block of the given nickname replaced by the current form contents. The first line
	 * is copied unchanged because it holds the book title.
	 */
	void update(String nickname, String fileName)
	{
		int nReplacing = 0;
		String incoming = null;

		new File("address.bak").delete();
		new File(fileName).renameTo(new File("address.bak"));
		TextFile from = new TextFile("address.bak");
		TextFile to = new TextFile(fileName);
		
		if((incoming = from.readLine()) != null) to.writeLine(incoming);
		while((incoming = from.readLine()) != null)
		{
			if(incoming.startsWith("N:"))
			{
				if(nReplacing == 1)
					break;
				else if(incoming.substring(2).equals(nickname) == true)
					nReplacing = 1;
			}

			if(nReplacing == 1)
			{
				to.writeLine("N:" + nickName.getText());
				to.writeLine("R:" + general.realName.getText());
				String postal = general.postal.getText();
				postal = postal.replace('\r','þ');
				postal = postal.replace('\n','ý');
				to.writeLine("P:" + postal);
				to.writeLine("T:" + general.phone.getText());
				to.writeLine("F:" + general.fax.getText());
				// Addresses are split on CR and LF; StringTokenizer drops empty tokens, so blank
				// lines in the address text are not written.
				StringTokenizer addresses = new StringTokenizer(this.addresses.list.getText(),"\r\n");
				while(addresses.hasMoreTokens())
				{
					to.writeLine("A:" + addresses.nextToken());
				}
				String notes = this.notes.text.getText();
				notes = notes.replace('\r','þ');
				notes = notes.replace('\n','ý');
				to.writeLine("O:" + notes);

				// read until nickname detected
				while((incoming = from.readLine()) != null && incoming.startsWith("N:") == false) ;
				nReplacing = 0;
			}
			if(incoming != null) to.writeLine(incoming);
		}
		from.close();
		to.close();
		new File("address.bak").delete();
	}
	
	/**
	 * Appends the form as a new entry at the end of address.dat. An empty file gets the title line
	 * first, since readList and update take the first line as the title.
	 */
	void save()
	{
		TextFile tf = new TextFile("address.dat");
		tf.seek(tf.length());
		if(tf.length() == 0)
		{
			tf.writeLine("Main Address Book");
		}
		tf.writeLine("N:" + nickName.getText());
		tf.writeLine("R:" + general.realName.getText());
		String postal = general.postal.getText();
		postal = postal.replace('\r','þ');
		postal = postal.replace('\n','ý');
		tf.writeLine("P:" + postal);
		tf.writeLine("T:" + general.phone.getText());
		tf.writeLine("F:" + general.fax.getText());
		StringTokenizer tokenizer = new StringTokenizer(addresses.list.getText(),"\r\n");
		while(tokenizer.hasMoreTokens())
		{
			tf.writeLine("A:" + tokenizer.nextToken());
		}
		String notes = this.notes.text.getText();
		notes = notes.replace('\r','þ');
		notes = notes.replace('\n','ý');
		tf.writeLine("O:" + notes);
		tf.close();
	}
	
	/**
	 * Appends a minimal entry whose nickname and real name are both the given name, so it appears
	 * in either view.
	 */
	void createNew(String name, String fileName)
	{
		TextFile tf = new TextFile(fileName);
		tf.seek(tf.length());
		if(tf.length() == 0)
		{
			tf.writeLine("Main Address Book");
		}
		tf.writeLine("N:" + name);
		tf.writeLine("R:" + name);
		tf.close();
	}
	
	/**
	 * Appends an entry to the main book with a separate real name and a single address.
	 */
	void createNew(String nickname, String realname, String email)
	{
		TextFile tf = new TextFile("address.dat");
		tf.seek(tf.length());
		if(tf.length() == 0)
		{
			tf.writeLine("Main Address Book");
		}
		tf.writeLine("N:" + nickname);
		tf.writeLine("R:" + realname);
		tf.writeLine("A:" + email);
		tf.close();
	}
	
	/**
	 * Creates the first free file among addr0001.dat, addr0002.dat and so on, with the pattern
	 * padding the index to four digits, and writes the title as its only line. The new book
	 * appears on the next readList, which finds it through accept.
	 */
	public void createBook(String title)
	{
		NumberFormat nf = new DecimalFormat("0000");
		int i = 1;
		while(true)
		{
			if(!new File("addr" + nf.format(i) + ".dat").exists())
			{
				TextFile tf = new TextFile("addr" + nf.format(i) + ".dat");
				tf.writeLine(title);
				tf.close();
				break;
			}
			i++;
		}
	}
	
	/**
	 * Copies the file back from address.bak without the block of any N: line equal to the
	 * nickname; the N: line that ends a skipped block is written by the check below.
	 */
	void delete(String nickname, String fileName)
	{
		String incoming = null;
		
		new File("address.bak").delete();
		new File(fileName).renameTo(new File("address.bak"));
		TextFile from = new TextFile("address.bak");
		TextFile to = new TextFile(fileName);
		
		while((incoming = from.readLine()) != null)
		{
			if(incoming.startsWith("N:") && incoming.substring(2).equals(nickname) == true)
			{
				// read until nickname detected
				while((incoming = from.readLine()) != null && incoming.startsWith("N:") == false) ;
			}
			if(incoming != null) to.writeLine(incoming);
		}
		from.close();
		to.close();
	}
	
	/**
	 * Saves each folder's open state before a rebuild: state 1 is the closed state passed to the
	 * folder constructor in readList, and any other state counts as open.
	 */
	void setFolderState()
	{
		for(int i=0;i<this.bookCount;i++)
		{
			// state 1: folder closed
			if(this.bookFolders[i].getState() == 1)
				this.bookOpened[i] = false;
			else
				this.bookOpened[i] = true;
		}
	}
	
	/**
	 * Shows the selected entry in the form, using its nickname and the file name held by its
	 * parent folder.
	 */
	public void outlinerNodeSelectEnd(JCOutlinerEvent e)
	{
		JCOutlinerNode parent;
		JCOutlinerNode node = e.getNode();
		if(node != null)
		{
			parent = node.getParent();
			read((String)node.getUserData(),(String)parent.getUserData());
		}
	}

	public void outlinerNodeSelectBegin(JCOutlinerEvent e)
	{
	}

	public void outlinerFolderStateChangeBegin(JCOutlinerEvent e)
	{
	}

	public void outlinerFolderStateChangeEnd(JCOutlinerEvent e)
	{
	}

	public void itemStateChanged(JCItemEvent e)
	{
	}

	public void actionPerformed(ActionEvent e)
	{
		if(e.getSource() == clear)
		{
			// The New dialog either creates a book, when its book box is checked, or adds an entry
			// to the book that owns the current selection.
			NewAddress newbox = new NewAddress(this);
			if(newbox.doModal())
			{
				if(newbox.addressBook.getState() == true)
				{
					createBook(newbox.name.getText());
				}
				else
				{
					JCOutlinerNode selected = list.getSelectedNode();
					// A selected book holds its own file name. A selected entry takes the file
					// from its parent folder. With nothing selected the main book takes it.
					if(selected == null) selected = this.bookFolders[0];
					// A new entry is refused when its nickname already exists in that file,
					// because read, update and delete all find an entry by nickname.
					if(selected.getParent() == this.root)
					{
						if(nickExists(newbox.name.getText(),(String)selected.getUserData()) == true)
						{
							MsgBox2 msgbox = new MsgBox2(this);
							msgbox.setMessage("The nickname " + newbox.name.getText() + " already exists.");
							msgbox.doModal();
							return;
						}
						createNew(newbox.name.getText(),(String)selected.getUserData());
					}
					else
					{
						JCOutlinerNode parent = selected.getParent();
						if(nickExists(newbox.name.getText(),(String)parent.getUserData()) == true)
						{
							MsgBox2 msgbox = new MsgBox2(this);
							msgbox.setMessage("The nickname " + newbox.name.getText() + " already exists.");
							msgbox.doModal();
							return;
						}
						createNew(newbox.name.getText(),(String)parent.getUserData());
					}
				}
				
				// refresh list
				setFolderState();
				readList();
			}
		}
		else if(e.getSource() == save)
		{
			JCOutlinerNode selected = list.getSelectedNode();
			// A selected entry is rewritten in place. With nothing or a book selected, save adds
			// the entry to the main book.
			if(selected != null && selected.getParent() != this.root)
			{
				JCOutlinerNode parent = selected.getParent();
				update((String)selected.getUserData(),(String)parent.getUserData());
				
				// refresh list
				setFolderState();
				readList();
			}
			else
			{
				save();
				
				// refresh list
				setFolderState();
				readList();
			}
		}
		else if(e.getSource() == delete)
		{
			JCOutlinerNode selected = list.getSelectedNode();
			if(selected != null)
			{
				JCOutlinerNode parent = selected.getParent();
				if(parent == this.root)
				{
					MsgBox1 msgbox = new MsgBox1(this);
					msgbox.setMessage("Do you really want to delete this address book?");
					if(msgbox.doModal())
					{
						new File((String)selected.getUserData()).delete();
						
						// refresh list
						setFolderState();
						readList();
					}
				}
				else
				{
					MsgBox1 msgbox = new MsgBox1(this);
					msgbox.setMessage("Do you really want to delete this address?");
					if(msgbox.doModal())
					{
						delete((String)selected.getUserData(),(String)parent.getUserData());

						// refresh list
						setFolderState();
						readList();
					}
				}
			}
		}
		else if(e.getSource() == to)
		{
			JCOutlinerNode selected = list.getSelectedNode();
			if(selected != null)
			{
				JCOutlinerNode parent = selected.getParent();
				// Types 0, 1 and 2 pick the To, Cc and Bcc lists in addToCompose.
				addToCompose((String)selected.getUserData(),(String)parent.getUserData(),0);
			}
		}
		else if(e.getSource() == cc)
		{
			JCOutlinerNode selected = list.getSelectedNode();
			if(selected != null)
			{
				JCOutlinerNode parent = selected.getParent();
				addToCompose((String)selected.getUserData(),(String)parent.getUserData(),1);
			}
		}
		else if(e.getSource() == bcc)
		{
			JCOutlinerNode selected = list.getSelectedNode();
			if(selected != null)
			{
				JCOutlinerNode parent = selected.getParent();
				addToCompose((String)selected.getUserData(),(String)parent.getUserData(),2);
			}
		}
		else if(e.getSource() == help)
		{
			new Help().display("contents.htm");
		}
	}

	public void itemStateChanged(ItemEvent e)
	{
		if(e.getStateChange() == ItemEvent.SELECTED)
		{
			// Index 0 labels entries by their R: real-name lines and index 1 by their N: nickname
			// lines; the tree is then rebuilt with the new prefix.
			switch(this.view.getSelectedIndex())
			{
			case 0:
				this.prefix = "R:";

				// refresh list
				setFolderState();
				readList();
				break;
			case 1:
				this.prefix = "N:";

				// refresh list
				setFolderState();
				readList();
				break;
			}
		}
	}

	public void windowOpened(WindowEvent e)
	{
	}

	/**
	 * Clears the mail client's reference to this window before disposing it; the frame is set not
	 * to exit on close, so only this window goes away.
	 */
	public void windowClosing(WindowEvent e)
	{
		if(this.mailClient != null)
			this.mailClient.addressBook = null;
		this.dispose();
	}

	public void windowClosed(WindowEvent e)
	{
	}

	public void windowActivated(WindowEvent e)
	{
	}

	public void windowDeactivated(WindowEvent e)
	{
	}

	public void windowIconified(WindowEvent e)
	{
	}

	public void windowDeiconified(WindowEvent e)
	{
	}

	/**
	 * Accepts names starting with addr and ending in .dat, ignoring case, except address.dat,
	 * which readList loads separately as the main book.
	 */
	public boolean accept(File dir, String name)
	{
		String lower = name.toLowerCase();
		if(lower.equals("address.dat") == true) return false;
		if(lower.startsWith("addr") && lower.endsWith(".dat")) return true;
		return false;
	}
}
