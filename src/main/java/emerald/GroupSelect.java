/*
 * Newsgroup subscription dialog with three tabs: all groups read from news.rc, subscribed groups
 * taken from the descriptions of the account's fold* folders, and new groups read from newgrp.rc.
 * doModal starts a worker thread that polls every 100 ms and does all list loading and server
 * downloads. The event thread drives it through textChangedTime and refreshList, set by key
 * presses and the Refresh button. Subscribe creates a folder whose description is the group name;
 * Unsubscribe deletes the matching folder after confirmation. currentAccount, and mailerCfg for
 * Refresh, must be assigned before doModal because the thread reads them.
 */
package emerald;

import borland.jbcl.control.TabsetPanel;
import borland.jbcl.layout.XYConstraints;
import borland.jbcl.layout.XYLayout;

import java.awt.AWTEvent;
import java.awt.Button;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.InputStreamReader;
import java.util.Vector;

import jclass.bwt.JCList;
import jclass.util.JCSortInterface;
import jclass.util.JCString;
import jclass.util.JCUtilConverter;
import jclass.util.JCVector;
import jclass.util.JCqsort;

public class GroupSelect extends Dialog implements ActionListener, KeyListener, Runnable,
	JCSortInterface, FilenameFilter
{
	private Panel panel1 = new Panel();
	private XYLayout xYLayout1 = new XYLayout();
	private TabsetPanel tabsetPanel1 = new TabsetPanel();
	private Button subscribe = new Button();
	private Button unsubscribe = new Button();
	private Button refresh = new Button();
	private Button cancel = new Button();
	private Label label1 = new Label();
	private TextField text = new TextField();

	/**
	 * Package-visible so the caller can assign them; currentAccount.getLocation() is the directory
	 * holding news.rc, newgrp.rc and the group folders.
	 */
	AccountData currentAccount = null;
	MailerConfiguration mailerCfg = null;
	/**
	 * The owner frame when it is a MailClient, otherwise null; it gets the status text and is
	 * passed to NewsReceiver.
	 */
	MailClient mailClient = null;

	private GroupSelectList all = null;
	private GroupSelectList subscribed = null;
	private GroupSelectList newgroups = null;

	private Frame frame = null;

	/**
	 * Shared with the worker thread: -1 means idle and -2 means reload all three tabs. Any other
	 * value is a time in milliseconds at or after which the current tab is reloaded with the
	 * filter text. It is volatile so the worker sees writes made on the event thread.
	 */
	private volatile long textChangedTime = -1;
	private boolean state = false;
	/**
	 * Set by Refresh and cleared by the worker after the download.
	 */
	private boolean refreshList = false;

	public GroupSelect(Frame frame, String title, boolean modal)
	{
		super(frame, title, modal);

		this.frame = frame;
		if (frame instanceof MailClient) mailClient = (MailClient) frame;
		else mailClient = null;

		// Needed so processWindowEvent receives window events even though no WindowListener is
		// registered.
		enableEvents(AWTEvent.WINDOW_EVENT_MASK);

		try
		{
			jbInit();
			add(panel1);
			pack();
		}
		catch(Exception exception)
		{
			exception.printStackTrace();
		}

		Dimension screensize = Toolkit.getDefaultToolkit().getScreenSize();
		Dimension dimension = getSize();

		if(dimension.height > screensize.height) dimension.height = screensize.height;
		if(dimension.width > screensize.width) dimension.width = screensize.width;

		setLocation((screensize.width - dimension.width) / 2, (screensize.height - dimension.height) / 2);
	}

	public GroupSelect(Frame frame)
	{
		this(frame, "", false);
	}

	public GroupSelect(Frame frame, boolean modal)
	{
		this(frame, "", modal);
	}

	public GroupSelect(Frame frame, String title)
	{
		this(frame, title, false);
	}

	void jbInit() throws Exception
	{
		int width = 502;
		int height = 372;
		// On a runtime whose version string contains 1.1.6 the layout grows by 4 pixels each way,
		// so 502×372 becomes 506×376.
		if(System.getProperty("java.version").indexOf("1.1.6") != -1)
		{
			width = width + 4;
			height = height + 4;
		}

		xYLayout1.setWidth(width);
		xYLayout1.setHeight(height);
		panel1.setSize(new Dimension(501, 377));
		tabsetPanel1.setItemMargins(new Insets(4, 12, 4, 12));
		all = new GroupSelectList();
		tabsetPanel1.add(all, "All Groups");
		subscribed = new GroupSelectList();
		tabsetPanel1.add(subscribed, "Subscribed");
		newgroups = new GroupSelectList();
		tabsetPanel1.add(newgroups, "New Groups");
		tabsetPanel1.setReadOnly(true);
		tabsetPanel1.setTabsOnTop(false);
		tabsetPanel1.setSelectedIndex(0);
		subscribe.setLabel("Subscribe");
		unsubscribe.setLabel("Unsubscribe");
		refresh.setLabel("Refresh List");
		cancel.setLabel("Close");
		label1.setText("Display newsgroups which contain:");
		panel1.setLayout(xYLayout1);
		panel1.add(tabsetPanel1, new XYConstraints(10, 65, 369, 300));
		panel1.add(subscribe, new XYConstraints(388, 65, 102, 30));
		panel1.add(unsubscribe, new XYConstraints(388, 104, 102, 30));
		panel1.add(refresh, new XYConstraints(388, 143, 102, 30));
		panel1.add(cancel, new XYConstraints(388, 306, 102, 30));
		panel1.add(label1, new XYConstraints(14, 8, 255, -1));
		panel1.add(text, new XYConstraints(10, 32, 369, -1));
		text.addKeyListener(this);

		subscribe.addActionListener(this);
		unsubscribe.addActionListener(this);
		refresh.addActionListener(this);
		cancel.addActionListener(this);

		text.requestFocus();
	}

	protected void processWindowEvent(WindowEvent windowevent)
	{
		// Closing the window goes through cancel().
		if(windowevent.getID() == WindowEvent.WINDOW_CLOSING) cancel();

		super.processWindowEvent(windowevent);
	}

	private void readList(String filter)
	{
		// Reloads whichever tab is showing.
		readList(tabsetPanel1.getSelectedIndex(), filter);
	}

	/**
	 * Fills one tab: 0 is all groups, 1 subscribed, 2 new groups. The filter is a case-sensitive
	 * substring, and a null or empty filter keeps every line. If the list file cannot be opened,
	 * the tab keeps its old contents.
	 */
	private void readList(int listType, String filter)
	{
		Vector subscribedGroups = new Vector();
		JCList groups = null;
		String fileName = "/news.rc";
		String groupName = "";

		Vector sortedGroups = new JCVector();

		// Descriptions of the subscribed newsgroups, one folder each
		String folders[] = (new File(currentAccount.getLocation())).list(this);
		if(folders != null)
		{
			for(int i = 0; i < folders.length; i++)
			{
				// Only folders with a settings file count as subscribed; their descriptions are
				// the group names matched below.
				if((new File(currentAccount.getLocation()+"/"+folders[i]+"/settings")).exists())
					subscribedGroups.addElement((new FolderData(currentAccount.getLocation()+"/"+
						folders[i])).getDescription());
			}
		}

		Image folderIcon = JCUtilConverter.toImage(this, "icons/folder1.gif");
		Image noFolderIcon = JCUtilConverter.toImage(this, "icons/white1.gif");

		String dir = currentAccount.getLocation();

		switch(listType)
		{
			case 0:
				groups = all.list;
				break;
			// The subscribed tab is built from the folder descriptions alone and returns before
			// any file is read, so the filter does not apply to it.
			case 1:
				groups = subscribed.list;
				groups.removeAll();
				// Batching defers list updates until setBatched(false) after the loop.
				groups.setBatched(true);

				for(int i = 0; i < subscribedGroups.size(); i++)
				{
     				groupName = (String)subscribedGroups.elementAt(i);

					sortedGroups.addElement(new JCString(groupName, folderIcon, 10));
				}

				int[] sort = (new JCqsort(sortedGroups, this)).sort(3);

				for(int i = 0; i < sort.length; i++)
					for(int j = 0; j < sort.length; j++)
						if(sort[j] == i)
						{
							groups.addItem(sortedGroups.elementAt(i));
							break;
						}

				groups.setBatched(false);

				return;
			case 2:
				groups = newgroups.list;
				fileName = "/newgrp.rc";
				break;
		}

		FileInputStream input = null;
		try
		{
			input = new FileInputStream(dir+fileName);
		}
		catch(Exception e)
		{
			return;
		}

		BufferedReader reader = null;
		try
		{
			reader = new BufferedReader(new InputStreamReader(input));
		}
		catch(Exception e)
		{
			return;
		}

		groups.removeAll();
		groups.setBatched(true);

		if (mailClient != null) mailClient.fetchStatus.setText("Reading list of newsgroups...");

		while(true)
		{
			try
			{
				groupName = reader.readLine();
			}
			catch(Exception e)
			{
				groupName = null;
			}
			if(groupName == null) break;

			// Keeps only the text before the first comma, so "comp.lang.java,12" becomes
			// "comp.lang.java".
			if(groupName.indexOf(',') != -1)
				groupName = groupName.substring(0, groupName.indexOf(','));

			if(filter != null)
				if(groupName.indexOf(filter) == -1)
					continue;

			// A linear search of the subscribed names chooses the folder icon on an exact match
			// and the blank icon otherwise.
			int found = 0;
			for(int i = 0; i < subscribedGroups.size(); i++)
			{
				if(((String) subscribedGroups.elementAt(i)).equals(groupName))
				{
					groups.addItem(new JCString(groupName, folderIcon, 10));
					found++;
					break;
				}
			}

			if(found == 0)
				groups.addItem(new JCString(groupName, noFolderIcon, 10));
		}

		groups.setBatched(false);

		if (mailClient != null) mailClient.fetchStatus.setText("Idle");

		try
		{
			input.close();
		}
		catch(Exception e) {}
	}

	public boolean doModal()
	{
		// The thread starts before the -2 request, but its first check comes after a 100 ms sleep,
		// so it sees the request on that first pass and loads all three tabs.
		Thread thread = new Thread(this);
		thread.start();

		textChangedTime = -2;

		// For a modal dialog, show returns only after dispose; otherwise it returns at once, and
		// state is false unless an action has already set it.
		show();

		return(state);
	}

	void cancel()
	{
		dispose();
	}

	public void actionPerformed(ActionEvent actionevent)
	{
		if(actionevent.getSource() == subscribe)
		{
			JCList groups = null;
			int selected = -1;

			switch(tabsetPanel1.getSelectedIndex())
			{
				case 0:
					groups = all.list;
					break;
				case 1:
					groups = subscribed.list;
					break;
				case 2:
					groups = newgroups.list;
					break;
			}

			// Nothing happens without a selection.
			selected = groups.getSelectedIndex();
			if(selected == -1) return;
			// The code takes element 3 of this JCString, through toString, as the group name.
			Vector item = (JCString) groups.getSelectedItem();

			// Creates a folder record from the account directory and stores the group name as its
			// description, which is how readList later recognises the group as subscribed.
			FolderData settings = new FolderData(currentAccount.getLocation());

			settings.create();
			settings.setDescription(item.elementAt(3).toString());
			settings.setUnreadMailIcon(true);
			settings.setAnyMailIcon(false);
			settings.update();

			// Only this row's icon changes; the other tabs show the old icon until they are
			// reloaded.
			groups.replaceItem(JCString.parse(this, "[IMG=icons/folder1.gif][HORIZ_SPACE=10]"+item.elementAt(3).toString()), selected);

			state = true;
		}
		else if(actionevent.getSource() == unsubscribe)
		{
			JCList groups = null;
			int selected = -1;

			switch(tabsetPanel1.getSelectedIndex())
			{
				case 0:
					groups = all.list;
					break;
				case 1:
					groups = subscribed.list;
					break;
				case 2:
					groups = newgroups.list;
					break;
			}

			selected = groups.getSelectedIndex();
			if(selected == -1) return;
			Vector item = (JCString) groups.getSelectedItem();

			// Finds the first fold* folder whose description equals the selected group name; if
			// none matches, nothing is deleted and state is unchanged.
			String folders[] = (new File(currentAccount.getLocation())).list(this);
			if(folders != null)
			{
				for(int i = 0; i < folders.length; i++)
				{
					if((new File(currentAccount.getLocation()+"/"+folders[i]+"/settings")).exists())
					{
						FolderData settings = new FolderData(currentAccount.getLocation()+"/"+
							folders[i]);
						if(settings.getDescription().equals(item.elementAt(3).toString()))
						{
							MsgBox1 msg = new MsgBox1(frame);
							msg.setMessage("Do you really want to unsubscribe from this newsgroup?");
							// Declining the confirmation returns without deleting anything.
							if(!msg.doModal())
								return;

							// Removes the whole folder, including its settings file, so readList
							// no longer counts the group as subscribed.
							deleteDirectory(settings.getLocation());

							state = true;

							groups.replaceItem(JCString.parse(this, "[IMG=icons/white1.gif][HORIZ_SPACE=10]"+
								item.elementAt(3).toString()), selected);
							return;
						}
					}
				}
			}
		}
		else if(actionevent.getSource() == refresh)
		{
			// Only sets the flag; the download runs on the worker thread at its next poll.
			refreshList = true;
		}
		else if(actionevent.getSource() == cancel)
		{
			dispose();
		}
		return;
	}

	private void deleteDirectory(String location)
	{
		// Works depth-first: contents are removed before the directory itself because File.delete
		// does not remove a non-empty directory; failed deletes are not reported.
		File directory = new File(location);

		String files[] = directory.list();
		if(files != null)
		{
			for(int i = 0; i < files.length; i++)
			{
				File item = new File(location+"/"+files[i]);
				if(item.isDirectory())
					deleteDirectory(location+"/"+files[i]);
				else
					item.delete();
			}
		}

		directory.delete();
	}

	public void keyReleased(KeyEvent keyevent) {}

	public void keyPressed(KeyEvent keyevent) {}

	public void keyTyped(KeyEvent keyevent)
	{
		// Every keystroke moves the deadline 1000 ms ahead, so with 100 ms polling the list
		// reloads about 1 to 1.1 s after typing pauses.
		textChangedTime = System.currentTimeMillis()+1000;
	}

	/**
	 * Polls every 100 ms and ends when interrupted or once the dialog is disposed. Loading runs
	 * here, not on the event thread.
	 */
	public void run()
	{
		do
		{
			try
			{
				Thread.sleep(100);
			}
			catch(Exception _ex)
			{
				return;
			}

			// -2 requests a reload of all three lists. Each request is cleared before its reload, so
			// a keystroke during the reload sets a deadline that is kept.
			if(textChangedTime == -2)
			{
				textChangedTime = -1;
				readList(0, "");
				readList(1, "");
				readList(2, "");
			}

			// This is the deadline case; the 0 set after a refresh is already past, so the current
			// tab reloads on the next poll.
			if(textChangedTime != -1 && System.currentTimeMillis() >= textChangedTime)
			{
				textChangedTime = -1;
				if(text.getText().length() != 0)
					readList(text.getText());
				else
					readList(null);
			}

			if(refreshList)
			{
				// Downloads from the account's server, through a SOCKS proxy when one is
				// configured. Tab 0 fetches the full list into news.rc, and tab 2 calls
				// getNewNewsgroups with both file paths. Tab 1 downloads nothing but is still
				// reloaded.
				NewsReceiver receiver = new NewsReceiver(currentAccount.getPopReceiveServer(),
					currentAccount.getPopReceivePort());
				if(mailerCfg.getFirewallType() == MailerConfiguration.FW_SOCKS)
					receiver.useFirewall(mailerCfg.getSocksName(), mailerCfg.getSocksPort());

				receiver.setFrame(mailClient);

				receiver.mailClient = mailClient;
				receiver.currentAccount = currentAccount;

				if(tabsetPanel1.getSelectedIndex() == 0)
					receiver.getNewsgroups(currentAccount.getLocation()+"/news.rc");
				else if(tabsetPanel1.getSelectedIndex() == 2)
					receiver.getNewNewsgroups(currentAccount.getLocation()+"/news.rc", currentAccount.getLocation()+"/newgrp.rc");

				refreshList = false;

				textChangedTime = 0;
			}
		}
		while(isDisplayable());
	}

	/**
	 * Accepts only directories whose name starts with fold in any case, such as Folder3, but not a
	 * plain file named folder.txt.
	 */
	public boolean accept(File dir, String name)
	{
		String lower = name.toLowerCase();

		if(!(new File(dir, name)).isDirectory()) return(false);

		if(lower.startsWith("fold")) return(true);

		return(false);
	}

	/**
	 * Used by JCqsort: returns true when o1 orders after o2 by the case-sensitive
	 * String.compareTo.
	 */
	public boolean compare(Object o1, Object o2)
	{
		if(((String)o1).compareTo(((String)o2)) > 0) return true;
		return false;
	}
}
