/*
 * Loads mail-client settings from an INI-style text file when the object is built, and writes them
 * back to the same path when update is called. read looks for bracketed section headers and passes
 * the open TextFile to a private parser for each section. Each parser consumes key=value lines
 * until a blank line or end of file, then returns to read's loop. update writes the sections in a
 * fixed order, each followed by a blank line, and that blank line is what lets the parsers stop.
 * Message-list columns live in three parallel Vectors of strings that must stay index-aligned, and
 * the window-size getters return adjusted copies rather than the stored Dimensions.
 */
package emerald;

import java.awt.Dimension;
import java.awt.Point;
import java.io.File;
import java.util.StringTokenizer;
import java.util.Vector;

public final class MailerConfiguration
{
	/**
	 * Location and size fields start at fixed defaults, and readWindowsSection overwrites their
	 * coordinates in place, so any value missing from the file keeps its default.
	 */
	private Point mainWindowLocation = new Point(20,20);
	private Dimension mainWindowSize = new Dimension(600,440);
	private Point readWindowLocation = new Point(20,20);
	Dimension readWindowSize = new Dimension(600,440);
	Point composeWindowLocation = new Point(20,20);
	Dimension composeWindowSize = new Dimension(600,440);
	Dimension listWindowSize = new Dimension(100,100);
	Dimension treeWindowSize = new Dimension(150,150);
	int layout = 1;
	boolean markAsRead = true;
	boolean filterMessages = false;
	int seconds =5;
	String defaultEncoding = "ASCII";
	boolean wrap = true;
	
	boolean quoteReply = true;
	int wrapColumn = 75;
	int afterDeleteDisplay = 0;
	int newMessagesAt = 0;
	/**
	 * Parallel lists: index i of columnLabels, columnItems and columnWidths describes the same
	 * column. Items and widths are kept as decimal strings that the getters parse on every call.
	 */
	Vector columnLabels = new Vector();
	Vector columnItems = new Vector();
	Vector columnWidths = new Vector();
	String lastAccount = new String();
	String lastFolder = new String();
	/**
	 * Values meant for firewallType; firewallSection stores whatever integer the file holds
	 * without checking it against these.
	 */
	public static final int FW_NONE = 0;
	public static final int FW_GATEWAY = 1;
	public static final int FW_SOCKS = 2;
	int firewallType = FW_NONE;
	String socksName = new String();
	int socksPort =1080;
	boolean programClose = true;
	boolean closeOutgoing = true;
	boolean accountDeletion = true;
	boolean folderDeletion = true;
	boolean messageDeletion = true;
	boolean emptyTrashOnExit = false;
	String registerName = new String();
	String registerCode = new String();
	/**
	 * Indexes into fontName and fontSize, which both have exactly five slots, one per constant.
	 */
	public static final int FOLDER_TREE = 0;
	public static final int MESSAGE_LIST = 1;
	public static final int MESSAGE_BODY = 2;
	public static final int MESSAGE_PREVIEW = 3;
	public static final int PRINTER = 4;
	int[] fontSize = new int[5];
    String[] fontName = new String[5];
    /**
     * Holds the command for the running system's os.name only; lines for other systems are kept
     * verbatim in otherBrowsers so update can write them back unchanged.
     */
    String browserCommand = "";	
    /**
     * Set only by a read whose open succeeded; update writes to this path.
     */
    private String configurationFile = new String();
    private Vector otherBrowsers = new Vector();
	

	public MailerConfiguration(String config)
	{
		// Font defaults are set before read so that any Fonts entries in the file override them.
		fontName[FOLDER_TREE] = "Dialog";
		fontSize[FOLDER_TREE] = 12;
		fontName[MESSAGE_LIST] = "Dialog";
		fontSize[MESSAGE_LIST] = 12;
		fontName[MESSAGE_BODY] = "Courier";
		fontSize[MESSAGE_BODY] = 12;
		fontName[MESSAGE_PREVIEW] = "Courier";
		fontSize[MESSAGE_PREVIEW] = 12;
		fontName[PRINTER] = "Courier";
		fontSize[PRINTER] = 12;
		
		read(config);
		// Default columns are added only when the file supplied no labels, which includes a file
		// that could not be opened and a saved ColumnLabels= line with nothing after it. Items and
		// widths are not checked here, so a file with labels but no widths leaves getColumns at
		// zero.
		if(columnLabels.size()==0)
		{
			columnLabels.addElement("R");
			columnLabels.addElement("A");
			columnLabels.addElement("Subject");
			columnLabels.addElement("From Name");
			columnLabels.addElement("From Email");
			columnLabels.addElement("Date");
			columnLabels.addElement("Time");
			columnLabels.addElement("Size");

			columnItems.addElement("0");
			columnItems.addElement("1");
			columnItems.addElement("2");
			columnItems.addElement("3");
			columnItems.addElement("4");
			columnItems.addElement("7");
			columnItems.addElement("8");
			columnItems.addElement("9");

			columnWidths.addElement("32");
			columnWidths.addElement("32");
			columnWidths.addElement("200");
			columnWidths.addElement("120");
			columnWidths.addElement("120");
			columnWidths.addElement("80");
			columnWidths.addElement("70");
			columnWidths.addElement("70");
		}
	}
	
	/**
	 * The outer loop skips lines outside any known section, including unknown headers. Each
	 * section parser reads up to and including the blank line that ends its section, so a header
	 * is recognised only after a blank line; a header placed directly after a key line is read by
	 * the previous section parser as an unknown key and ignored.
	 */
	public void read(String config)
	{
		String line;
		TextFile file = new TextFile();
		// When the file cannot be opened, the fields keep their defaults and configurationFile is
		// not changed.
		if(!file.open(config))return;
		configurationFile = config;
		
		while((line=file.readLine())!=null)
		{
			if(line.equals("[General]"))
			{
				generalSection(file);
			}
			else if(line.equals("[Windows]"))
			{
				readWindowsSection(file);
			}
			else if(line.equals("[MessageList]"))
			{
				messageListSection(file);
			}
			else if(line.equals("[Firewall]"))
			{
				firewallSection(file);
			}
			else if(line.equals("[Confirmations]"))
			{
				confirmationsSection(file);
			}
			else if(line.equals("[Fonts]"))
			{
				fontsSection(file);
			}
			else if(line.equals("[Register]"))
			{
				registerSection(file);
			}
		}
		file.close();
	}

	public void update()
	{
		// The old file is deleted before the path is reopened for writing, and if the open then
		// fails nothing is written.
		File f = new File(configurationFile);
		f.delete();
		TextFile file = new TextFile();
		if(!file.open(configurationFile))return;
		
		file.writeLine("[General]");
		file.writeLine("LastAccount="+lastAccount);
		file.writeLine("LastFolder="+lastFolder);
		file.writeLine("Layout="+layout);
		if(markAsRead)
			file.writeLine("MarkAsRead=true");
		else
			file.writeLine("MarkAsRead=false");
		file.writeLine("Seconds="+seconds);
		// The key embeds os.name so each system keeps its own browser command; the other systems'
		// lines collected by generalSection follow unchanged.
		file.writeLine("BrowserCommand-"+System.getProperty("os.name")+"="+browserCommand);
		for(int i=0; i<otherBrowsers.size(); i++)
		{
			file.writeLine((String) otherBrowsers.elementAt(i));
		}
		file.writeLine("DefaultEncoding="+defaultEncoding);
		if(wrap)
			file.writeLine("Wrap=true");
		else
			file.writeLine("Wrap=false");
		file.writeLine("WrapColumn="+wrapColumn);
		file.writeLine("AfterDeleteDisplay="+afterDeleteDisplay);
		file.writeLine("NewMessagesAt="+newMessagesAt);
		if(emptyTrashOnExit)
			file.writeLine("EmptyTrashOnExit=true");
		else
			file.writeLine("EmptyTrashOnExit=false");
		if(filterMessages)
			file.writeLine("FilterMessages=true");
		else
			file.writeLine("FilterMessages=false");
		if(quoteReply)
			file.writeLine("QuoteReply=true");
		else
			file.writeLine("QuoteReply=false");
		// The blank line after each section is what makes the matching section parser stop on the
		// next read.
		file.writeLine("");
		
		file.writeLine("[Windows]");
		// The raw stored sizes are written here, not the adjusted values the getters return, so
		// repeated save and load cycles do not keep shrinking the heights.
		file.writeLine("Main="+mainWindowLocation.x+","+mainWindowLocation.y+","+mainWindowSize.width+","+mainWindowSize.height);
		file.writeLine("Read="+readWindowLocation.x+","+readWindowLocation.y+","+readWindowSize.width+","+readWindowSize.height);
		file.writeLine("Compose="+composeWindowLocation.x+","+composeWindowLocation.y+","+composeWindowSize.width+","+composeWindowSize.height);
		file.writeLine("List="+listWindowSize.width+","+listWindowSize.height);
		file.writeLine("Tree="+treeWindowSize.width+","+treeWindowSize.height);
		file.writeLine("");
		
		file.writeLine("[MessageList]");
		// Joins the elements with commas and no leading separator, so R, A, Subject becomes
		// R,A,Subject. An empty list writes the key with no value, which reads back as an empty
		// list.
		String labels = new String();
		for(int i=0; i<columnLabels.size(); i++)
		{
			if(i==0)
				labels += columnLabels.elementAt(i);
			else
				labels += ","+columnLabels.elementAt(i);
		}
		file.writeLine("ColumnLabels="+labels);

		String items = new String();
		for(int i=0; i<columnItems.size(); i++)
		{
			if(i==0)
				items += columnItems.elementAt(i);
			else
				items += ","+columnItems.elementAt(i);
		}
		file.writeLine("ColumnItems="+items);

		String widths = new String();
		for(int i=0; i<columnWidths.size(); i++)
		{
			if(i==0)
				widths += columnWidths.elementAt(i);
			else
				widths += ","+columnWidths.elementAt(i);
		}
		file.writeLine("ColumnWidths="+widths);

		file.writeLine("");

		file.writeLine("[Firewall]");
		file.writeLine("Type="+firewallType);
		file.writeLine("SocksName="+socksName);
		file.writeLine("SocksPort="+socksPort);
		file.writeLine("");
		
		file.writeLine("[Confirmations]");
		if(programClose)
			file.writeLine("ProgramClose=true");
		else
			file.writeLine("ProgramClose=false");
		if(closeOutgoing)
			file.writeLine("CloseOutgoingMessage=true");
		else
			file.writeLine("CloseOutgoingMessage=false");
		if(accountDeletion)
			file.writeLine("AccountDeletion=true");
		else
			file.writeLine("AccountDeletion=false");
		if(folderDeletion)
			file.writeLine("FolderDeletion=true");
		else
			file.writeLine("FolderDeletion=false");
		if(messageDeletion)
			file.writeLine("MessageDeletion=true");
		else
			file.writeLine("MessageDeletion=false");
		file.writeLine("");

		file.writeLine("[Fonts]");
		// Name and size are separated by a comma, matching the tokenizer in fontsSection.
		file.writeLine("FolderTree="+fontName[FOLDER_TREE]+","+fontSize[FOLDER_TREE]);
		file.writeLine("MessageList="+fontName[MESSAGE_LIST]+","+fontSize[MESSAGE_LIST]);
		file.writeLine("MessageBody="+fontName[MESSAGE_BODY]+","+fontSize[MESSAGE_BODY]);
		file.writeLine("MessagePreview="+fontName[MESSAGE_PREVIEW]+","+fontSize[MESSAGE_PREVIEW]);
		file.writeLine("Printer="+fontName[PRINTER]+","+fontSize[PRINTER]);
		file.writeLine("");

		file.writeLine("[Register]");
		file.writeLine("Name="+registerName);
		file.writeLine("Code="+registerCode);
		file.writeLine("");

		file.close();
	}
	
	public String getLastAccount()
	{
		return lastAccount;
	}

	public void setLastAccount(String last)
	{
		lastAccount = last;
	}

	public String getLastFolder()
	{
		return lastFolder;
	}

	public void setLastFolder(String last)
	{
		lastFolder = last;
	}
	
	/**
	 * Returns the shortest of the three parallel lists, so every index below the result exists in
	 * all of them; with 8 labels, 8 items and 5 widths it returns 5.
	 */
	public int getColumns()
	{
		int n =columnLabels.size();
		if(columnItems.size()<n)
			n=columnItems.size();
		if(columnWidths.size()<n)
			n=columnWidths.size();
		return n;
	}
	
	/**
	 * Appends to all three lists together to keep them aligned, storing the ints as decimal
	 * strings in the same form as parsed values.
	 */
	public void addColumn(String label, int item, int width)
	{
		columnLabels.addElement(label);
		columnItems.addElement(""+item);
		columnWidths.addElement(""+width);
	}

	/**
	 * Removes the same index from each list so later columns shift down together; an index outside
	 * a list throws ArrayIndexOutOfBoundsException.
	 */
	public void removeColumn(int index)
	{
		columnLabels.removeElementAt(index);
		columnItems.removeElementAt(index);
		columnWidths.removeElementAt(index);
	}
	
	public void removeAllColumns()
	{
		columnLabels.removeAllElements();
		columnItems.removeAllElements();
		columnWidths.removeAllElements();
	}
	
	public String getColumnLabel(int column)
	{
		return (String) columnLabels.elementAt(column);
	}
	
	public int getColumnWidth(int column)
	{
		// Parses the stored string on each call, so a non-numeric width read from the file throws
		// NumberFormatException here rather than during read.
		return new Integer((String) columnWidths.elementAt(column)).intValue();
	}
	
	public void setColumnWidth(int column, int width)
	{
		columnWidths.setElementAt(""+width,column);
	}
	
	public int getColumnItem(int column)
	{
		// Same per-call parsing as getColumnWidth, applied to the item list.
		return new Integer((String) columnItems.elementAt(column)).intValue();
	}
	
	public Point getMainWindowLocation()
	{
		// Returns the stored Point itself, so a caller that moves it changes the saved location;
		// the setters likewise keep the object they are passed.
		return mainWindowLocation;
	}

	public void setMainWindowLocation(Point p)
	{
		mainWindowLocation = p;
	}

	public Dimension getMainWindowSize()
	{
		// Copies the stored size so that the height adjustment below never reaches mainWindowSize
		// or the value update writes.
		Dimension size = new Dimension(mainWindowSize);
		// on Windows with Java 1.1.6+ or 1.2 the stored height is reduced by 19 pixels
		if(System.getProperty("os.name").indexOf("Windows")!=-1)
		{
			// Trace: java.version 1.1.7 gives pos 0 and charAt(4) '7', so a stored height of 440
			// becomes 421. Version 1.1.5 keeps 440, and 1.2.2 fails the 1.1. search but matches
			// 1.2., so it is reduced too.
			int pos = System.getProperty("java.version").indexOf("1.1.");
			if(pos!=-1)
			{
				if(System.getProperty("java.version").charAt(pos+4)>='6')
					size.setSize(size.width,size.height-19);
			}
			else if(System.getProperty("java.version").equals("1.2") || System.getProperty("java.version").indexOf("1.2.")!=-1)
			{
				size.setSize(size.width,size.height-19);
			}
		}
		return size;
	}

	public void setMainWindowSize(Dimension d)
	{
		mainWindowSize = d;
	}

	public Point getReadWindowLocation()
	{
		return readWindowLocation;
	}

	public void setReadWindowLocation(Point p)
	{
		readWindowLocation = p;
	}

	public Dimension getReadWindowSize()
	{
		// Same copy-and-adjust rule as getMainWindowSize, applied to the read window's stored
		// size.
		Dimension size = new Dimension(readWindowSize);
		// on Windows with Java 1.1.6+ or 1.2 the stored height is reduced by 19 pixels
		if(System.getProperty("os.name").indexOf("Windows")!=-1)
		{
			int pos = System.getProperty("java.version").indexOf("1.1.");
			if(pos!=-1)
			{
				if(System.getProperty("java.version").charAt(pos+4)>='6')
					size.setSize(size.width,size.height-19);
			}
			else if(System.getProperty("java.version").equals("1.2") || System.getProperty("java.version").indexOf("1.2.")!=-1)
			{
				size.setSize(size.width,size.height-19);
			}
		}
		return size;
	}

	public void setReadWindowSize(Dimension d)
	{
		readWindowSize = d;
	}

	public Point getComposeWindowLocation()
	{
		return composeWindowLocation;
	}

	public void setComposeWindowLocation(Point p)
	{
		composeWindowLocation = p;
	}

	public Dimension getComposeWindowSize()
	{
		// Same copy-and-adjust rule as getMainWindowSize, applied to the compose window's stored
		// size.
		Dimension size = new Dimension(composeWindowSize);
		// on Windows with Java 1.1.6+ or 1.2 the stored height is reduced by 19 pixels
		if(System.getProperty("os.name").indexOf("Windows")!=-1)
		{
			int pos = System.getProperty("java.version").indexOf("1.1.");
			if(pos!=-1)
			{
				if(System.getProperty("java.version").charAt(pos+4)>='6')
					size.setSize(size.width,size.height-19);
			}
			else if(System.getProperty("java.version").equals("1.2") || System.getProperty("java.version").indexOf("1.2.")!=-1)
			{
				size.setSize(size.width,size.height-19);
			}
		}
		return size;
	}

	public void setComposeWindowSize(Dimension d)
	{
		composeWindowSize = d;
	}

	public int getFirewallType()
	{
		return firewallType;
	}

	public void setFirewallType(int n)
	{
		firewallType = n;
	}

	public String getSocksName()
	{
		return socksName;
	}

	public void setSocksName(String s)
	{
		socksName = s;
	}

	public int getSocksPort()
	{
		return socksPort;
	}

	public void setSocksPort(int n)
	{
		socksPort = n;
	}


	public String getRegisterName()
	{
		return registerName;
	}

	public String getRegisterCode()
	{
		return registerCode;
	}

	/**
	 * Name and code are set together; update writes both into the Register section.
	 */
	public void setRegistration(String name, String code)
	{
		registerName = name;
		registerCode = code;
	}


	private void generalSection(TextFile file)
	{
		String line;
		// Built once per section from the running os.name, so only that system's BrowserCommand
		// line sets browserCommand.
		String browserKey = "BrowserCommand-"+System.getProperty("os.name")+"=";
		while((line=file.readLine())!=null)
		{
			// A blank line ends the section and hands control back to the header loop in read.
			if(line.length()==0)break;
			if(line.startsWith("LastAccount="))
			{
				// Each substring offset equals the length of its key including the equals sign;
				// for example, LastAccount= is 12 characters.
				lastAccount = line.substring(12);
			}
			else if(line.startsWith("LastFolder="))
			{
				lastFolder = line.substring(11);
			}
			else if(line.startsWith("Layout="))
			{
				// A non-numeric value throws NumberFormatException, which propagates out of read
				// and the constructor.
				layout = new Integer(line.substring(7)).intValue();
			}
			else if(line.startsWith("MarkAsRead="))
			{
				// Only a value of exactly true, ending the line as =true, gives true; TRUE, yes or
				// an empty value all give false.
				markAsRead = line.endsWith("=true");
			}
			else if(line.startsWith("Seconds="))
			{
				seconds = new Integer(line.substring(8)).intValue();
			}
			else if(line.startsWith(browserKey))
			{
				browserCommand = line.substring(browserKey.length());
			}
			else if(line.startsWith("DefaultEncoding="))
			{
				defaultEncoding = line.substring(16);
			}
			else if(line.startsWith("BrowserCommand-"))
			{
				// This test must come after the browserKey test: lines for other systems land here
				// and are kept whole, key included, for update to rewrite.
				otherBrowsers.addElement(line);
			}
			else if(line.startsWith("Wrap="))
			{
				// Wrap= and WrapColumn= cannot both match a line, because their fifth characters
				// differ.
				wrap = line.endsWith("=true");
			}
			else if(line.startsWith("WrapColumn="))
			{
				wrapColumn = new Integer(line.substring(11)).intValue();
			}
			else if(line.startsWith("AfterDeleteDisplay="))
			{
				afterDeleteDisplay = new Integer(line.substring(19)).intValue();
			}
			else if(line.startsWith("NewMessagesAt="))
			{
				newMessagesAt = new Integer(line.substring(14)).intValue();
			}
			else if(line.startsWith("EmptyTrashOnExit="))
			{
				emptyTrashOnExit = line.endsWith("=true");
			}
			else if(line.startsWith("FilterMessages="))
			{
				filterMessages = line.endsWith("=true");
			}
			else if(line.startsWith("QuoteReply="))
			{
				quoteReply = line.endsWith("=true");
			}
		}
	}

	private void registerSection(TextFile file)
	{
		String line;
		while((line=file.readLine())!=null)
		{
			if(line.length()==0)break;
			if(line.startsWith("Name="))
			{
				registerName = line.substring(5);
			}
			else if(line.startsWith("Code="))
			{
				registerCode = line.substring(5);
			}
		}
	}

	private void firewallSection(TextFile file)
	{
		String line;
		while((line=file.readLine())!=null)
		{
			if(line.length()==0)break;
			if(line.startsWith("Type="))
			{
				firewallType = new Integer(line.substring(5)).intValue();
			}
			else if(line.startsWith("SocksName="))
			{
				socksName = line.substring(10);
			}
			else if(line.startsWith("SocksPort="))
			{
				// SocksPort keeps its default of 1080 when the key is absent or the section is
				// missing.
				socksPort = new Integer(line.substring(10)).intValue();
			}
		}
	}

	private void confirmationsSection(TextFile file)
	{
		String line;
		while((line=file.readLine())!=null)
		{
			if(line.length()==0)break;
			if(line.startsWith("ProgramClose="))
			{
				// Uses the same endsWith test as generalSection, so only an exact true value turns
				// a confirmation on.
				programClose = line.endsWith("=true");
			}
			else if(line.startsWith("CloseOutgoingMessage="))
			{
				closeOutgoing = line.endsWith("=true");
			}
			else if(line.startsWith("AccountDeletion="))
			{
				accountDeletion= line.endsWith("=true");
			}
			else if(line.startsWith("FolderDeletion="))
			{
				folderDeletion = line.endsWith("=true");
			}
			else if(line.startsWith("MessageDeletion="))
			{
				messageDeletion= line.endsWith("=true");
			}
		}
	}

	private void readWindowsSection(TextFile file)
	{
		String line;
		while((line=file.readLine())!=null)
		{
			if(line.length()==0)break;
			if(line.startsWith("Main="))
			{
				// Tokens fill x, y, width and height in that order, updating the existing objects
				// in place. Main=10,20 sets only the location and leaves the size as it was.
				StringTokenizer tokens = new StringTokenizer(line.substring(5),",");
				if(tokens.hasMoreTokens())
				{
					Integer n = new Integer(tokens.nextToken());
					mainWindowLocation.x = n.intValue();
				}
				if(tokens.hasMoreTokens())
				{
					Integer n = new Integer(tokens.nextToken());
					mainWindowLocation.y = n.intValue();
				}
				if(tokens.hasMoreTokens())
				{
					Integer n = new Integer(tokens.nextToken());
					mainWindowSize.width = n.intValue();
				}
				if(tokens.hasMoreTokens())
				{
					Integer n = new Integer(tokens.nextToken());
					mainWindowSize.height = n.intValue();
				}
			}
			else if(line.startsWith("Read="))
			{
				StringTokenizer tokens = new StringTokenizer(line.substring(5),",");
				if(tokens.hasMoreTokens())
				{
					Integer n = new Integer(tokens.nextToken());
					readWindowLocation.x = n.intValue();
				}
				if(tokens.hasMoreTokens())
				{
					Integer n = new Integer(tokens.nextToken());
					readWindowLocation.y = n.intValue();
				}
				if(tokens.hasMoreTokens())
				{
					Integer n = new Integer(tokens.nextToken());
					readWindowSize.width = n.intValue();
				}
				if(tokens.hasMoreTokens())
				{
					Integer n = new Integer(tokens.nextToken());
					readWindowSize.height = n.intValue();
				}
			}
			else if(line.startsWith("Compose="))
			{
				StringTokenizer tokens = new StringTokenizer(line.substring(8),",");
				if(tokens.hasMoreTokens())
				{
					Integer n = new Integer(tokens.nextToken());
					composeWindowLocation.x = n.intValue();
				}
				if(tokens.hasMoreTokens())
				{
					Integer n = new Integer(tokens.nextToken());
					composeWindowLocation.y = n.intValue();
				}
				if(tokens.hasMoreTokens())
				{
					Integer n = new Integer(tokens.nextToken());
					composeWindowSize.width = n.intValue();
				}
				if(tokens.hasMoreTokens())
				{
					Integer n = new Integer(tokens.nextToken());
					composeWindowSize.height = n.intValue();
				}
			}
			else if(line.startsWith("List="))
			{
				// List and Tree lines carry only width and height, filled in that order.
				StringTokenizer tokens = new StringTokenizer(line.substring(5),",");
				if(tokens.hasMoreTokens())
				{
					Integer n = new Integer(tokens.nextToken());
					listWindowSize.width = n.intValue();
				}
				if(tokens.hasMoreTokens())
				{
					Integer n = new Integer(tokens.nextToken());
					listWindowSize.height = n.intValue();
				}
			}
			else if(line.startsWith("Tree="))
			{
				StringTokenizer tokens = new StringTokenizer(line.substring(5),",");
				if(tokens.hasMoreTokens())
				{
					Integer n = new Integer(tokens.nextToken());
					treeWindowSize.width = n.intValue();
				}
				if(tokens.hasMoreTokens())
				{
					Integer n = new Integer(tokens.nextToken());
					treeWindowSize.height = n.intValue();
				}
			}
		}
	}

	private void messageListSection(TextFile file)
	{
		String line;
		while((line=file.readLine())!=null)
		{
			if(line.length()==0)break;
			if(line.startsWith("ColumnLabels="))
			{
				// Clearing first makes the line replace the list rather than add to an earlier
				// line. StringTokenizer drops empty tokens, so A,,B yields two labels, and a label
				// containing a comma splits into several.
				columnLabels.removeAllElements();
				StringTokenizer tokens = new StringTokenizer(line.substring(13),",");
				while(tokens.hasMoreTokens())
				{
					columnLabels.addElement(tokens.nextToken());
				}
			}
			else if(line.startsWith("ColumnItems="))
			{
				columnItems.removeAllElements();
				StringTokenizer tokens = new StringTokenizer(line.substring(12),",");
				while(tokens.hasMoreTokens())
				{
					columnItems.addElement(tokens.nextToken());
				}
			}
			else if(line.startsWith("ColumnWidths="))
			{
				columnWidths.removeAllElements();
				StringTokenizer tokens = new StringTokenizer(line.substring(13),",");
				while(tokens.hasMoreTokens())
				{
					columnWidths.addElement(tokens.nextToken());
				}
			}
		}
	}

	private void fontsSection(TextFile file)
	{
		String line;
		while((line=file.readLine())!=null)
		{
			if(line.length()==0)break;
			if(line.startsWith("FolderTree="))
			{
				// A value without a comma sets only the font name; MessageBody=Courier,14 sets the
				// name Courier and the size 14.
				StringTokenizer tokens = new StringTokenizer(line.substring(11),",");
				if(tokens.hasMoreTokens())
				{
					fontName[FOLDER_TREE] = tokens.nextToken();
				}
				if(tokens.hasMoreTokens())
				{
					Integer p = new Integer(tokens.nextToken());
					fontSize[FOLDER_TREE] = p.intValue();
				}
			}
			else if(line.startsWith("MessageList="))
			{
				StringTokenizer tokens = new StringTokenizer(line.substring(12),",");
				if(tokens.hasMoreTokens())
				{
					fontName[MESSAGE_LIST] = tokens.nextToken();
				}
				if(tokens.hasMoreTokens())
				{
					Integer p = new Integer(tokens.nextToken());
					fontSize[MESSAGE_LIST] = p.intValue();
				}
			}
			else if(line.startsWith("MessageBody="))
			{
				StringTokenizer tokens = new StringTokenizer(line.substring(12),",");
				if(tokens.hasMoreTokens())
				{
					fontName[MESSAGE_BODY] = tokens.nextToken();
				}
				if(tokens.hasMoreTokens())
				{
					Integer p = new Integer(tokens.nextToken());
					fontSize[MESSAGE_BODY] = p.intValue();
				}
			}
			else if(line.startsWith("MessagePreview="))
			{
				StringTokenizer tokens = new StringTokenizer(line.substring(15),",");
				if(tokens.hasMoreTokens())
				{
					fontName[MESSAGE_PREVIEW] = tokens.nextToken();
				}
				if(tokens.hasMoreTokens())
				{
					Integer p = new Integer(tokens.nextToken());
					fontSize[MESSAGE_PREVIEW] = p.intValue();
				}
			}
			else if(line.startsWith("Printer="))
			{
				StringTokenizer tokens = new StringTokenizer(line.substring(8),",");
				if(tokens.hasMoreTokens())
				{
					fontName[PRINTER] = tokens.nextToken();
				}
				if(tokens.hasMoreTokens())
				{
					Integer p = new Integer(tokens.nextToken());
					fontSize[PRINTER] = p.intValue();
				}
			}
		}
	}
	
}
