/*
 * Main window of a mail and news client that keeps several accounts on disk and works against
 * IMAP4 servers. It builds the menus, toolbar, folder tree, message list and preview pane, and all
 * of their events arrive at this one object, which dispatches them to account, folder and message
 * operations. buildFoldersTree fills the tree and the accounts and folderNodes lists from
 * directories on disk. Selecting a tree node sets currentAccount and loads folderIndex, whose
 * entries match the message list rows one for one. Receivers and transmitters report back through
 * endFetchMail and endSendMail. run, when executed on a thread, performs startup checks, timed
 * mail checks, delayed mark-as-read and IMAP4 keep-alive calls.
 */
package emerald;

import borland.jbcl.control.BevelPanel;
import borland.jbcl.control.DecoratedFrame;
import borland.jbcl.control.LabelControl;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.Panel;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.File;
import java.io.FilenameFilter;
import java.util.StringTokenizer;
import java.util.Vector;

import jclass.bwt.JCActionEvent;
import jclass.bwt.JCActionListener;
import jclass.bwt.JCItemEvent;
import jclass.bwt.JCItemListener;
import jclass.bwt.JCMultiColumnList;
import jclass.bwt.JCMultiColumnListComponent;
import jclass.bwt.JCOutliner;
import jclass.bwt.JCOutlinerComponent;
import jclass.bwt.JCOutlinerEvent;
import jclass.bwt.JCOutlinerFolderNode;
import jclass.bwt.JCOutlinerListener;
import jclass.bwt.JCOutlinerNode;
import jclass.bwt.JCOutlinerNodeStyle;
import jclass.bwt.JCSplitterWindow;
import jclass.util.JCUtilConverter;

import jp.kyasu.awt.Button;
import jp.kyasu.awt.TextArea;
import jp.kyasu.awt.ToggleButton;
import jp.kyasu.graphics.ClickableTextAction;
import jp.kyasu.graphics.Text;
import jp.kyasu.graphics.TextStyle;
import jp.kyasu.graphics.VImage;

/**
 * Implementing every listener interface here lets each menu item, button, list, tree, window and
 * key event be handled by this frame. FilenameFilter is passed to File.list to pick account and
 * folder directories, and Runnable supplies the background polling loop.
 */
public final class MailClient extends DecoratedFrame 
  implements ActionListener, WindowListener, JCOutlinerListener, 
  JCActionListener, JCItemListener, FilenameFilter, ItemListener,
  KeyListener, Runnable, FocusListener {
  /**
   * Shown in the window title, in the welcome text of the status bar and as the prefix of every
   * per-folder title set on tree selection.
   */
  private String appTitle = new String("Emerald Mail (Evaluation)");
  private BorderLayout borderLayout1 = new BorderLayout();
  private MenuBar menuBar = new MenuBar();
  private Menu menuFile = new Menu("File");
  private MenuItem menuFileFetchNews = new MenuItem("Check News Accounts");
  private MenuItem menuFileFetchMail = new MenuItem("Check Mail Accounts");
  private MenuItem menuFileFetchAll = new MenuItem("Check All Accounts");
  private MenuItem menuFilePreferences = new MenuItem("Preferences...");
  private MenuItem menuFileSaveAs = new MenuItem("Save As...");
  private MenuItem menuFileExit = new MenuItem("Exit");
  private Menu menuAccount = new Menu("Account");
  private MenuItem menuAccountFetch = new MenuItem("Check Mail");
  private MenuItem menuAccountSend = new MenuItem("Send Queued Messages");
  private MenuItem menuAccountCreate = new MenuItem("Create Mail...");
  private MenuItem menuAccountCreateNews = new MenuItem("Create News...");
  private Menu menuAccountNewsgroups = new Menu("Newsgroups");
  private MenuItem menuAccountNewsgroupsList = new MenuItem("List...");
  private MenuItem menuAccountNewsgroupsSubscribe = new MenuItem("Subscribe...");
  private MenuItem menuAccountNewsgroupsUnsubscribe = new MenuItem("Unsubscribe");
  private MenuItem menuAccountDelete = new MenuItem("Delete");
  private MenuItem menuAccountEmptyTrash = new MenuItem("Empty Trash Folder");
  private MenuItem menuAccountProperties = new MenuItem("Property...");
  private Menu menuFolder = new Menu("Folder");
  private MenuItem menuFolderCreateAtRoot = new MenuItem("Create Folder...");
  private MenuItem menuFolderCreateAsChild = new MenuItem("Create Subfolder...");
  private MenuItem menuFolderSubscribe = new MenuItem("Subscribe...");
  private MenuItem menuFolderUnSubscribe = new MenuItem("Unsubscribe...");
  private Menu menuFolderSetAs = new Menu("Set As...");
  private MenuItem menuFolderSetDrafts = new MenuItem("Drafts");
  private MenuItem menuFolderSetOutbox = new MenuItem("Outbox");
  private MenuItem menuFolderSetSentMail = new MenuItem("Sent Mail");
  private MenuItem menuFolderDelete = new MenuItem("Delete");
  private MenuItem menuFolderReindex = new MenuItem("Reindex");
  private MenuItem menuFolderPurge = new MenuItem("Compact");
  private MenuItem menuFolderDeleteAll = new MenuItem("Delete All Messages");
  private MenuItem menuFolderApplyFilters = new MenuItem("Apply Mail Filters");
  private MenuItem menuFolderProperties = new MenuItem("Property...");
  private Menu menuMessage = new Menu("Message");
  private MenuItem menuMessageNew = new MenuItem("New Message");
  private Menu menuMessageReply = new Menu("Reply To");
  private MenuItem menuMessageReplyQuote = new MenuItem("Include quoting");
  private MenuItem menuMessageReplyNoQuote = new MenuItem("Exclude quoting");
  private Menu menuMessageReplyAll = new Menu("Reply To All");
  private MenuItem menuMessageReplyAllQuote = new MenuItem("Include quoting");
  private MenuItem menuMessageReplyAllNoQuote = new MenuItem("Exclude quoting");
  private MenuItem menuMessageForward = new MenuItem("Forward");
  private MenuItem menuMessageRead = new MenuItem("Read");
  private Menu menuMessageSetAs = new Menu("Set As...");
  private MenuItem menuMessageSetAsReaded = new MenuItem("Read");
  private MenuItem menuMessageSetAsUnreaded = new MenuItem("Unread");
  private MenuItem menuMessageAttachments = new MenuItem("View Attachments");
  private MenuItem menuMessageMove = new MenuItem("Move");
  private MenuItem menuMessageCopy = new MenuItem("Copy");
  private MenuItem menuMessagePrint = new MenuItem("Print");
  private MenuItem menuMessageDelete = new MenuItem("Delete");
  private MenuItem menuMessageUndelete = new MenuItem("Undelete");
  private Menu menuTools = new Menu("Tools");
  private MenuItem menuMessageAddToAddress = new MenuItem("Add Sender to Address Book");
  private MenuItem menuToolsFind = new MenuItem("Find Messages");
  private MenuItem menuMessageAddressBook = new MenuItem("AddressBook");
  Menu menuHelp = new Menu("Help");
  MenuItem menuHelpContents = new MenuItem("Contents...");
  MenuItem menuHelpAbout = new MenuItem("About Emeral Mail");
  /**
   * The two splitters are built with different orientation arguments, and setDisplayStyle nests
   * them in different ways for each layout.
   */
  private JCSplitterWindow splitPanel1 = new JCSplitterWindow(0);
  private JCSplitterWindow splitPanel2 = new JCSplitterWindow(1);
  /**
   * Top-level nodes carry AccountData as user data and local folder nodes carry FolderData. IMAP4
   * folder nodes are created from server folder names and carry no user data, so handlers check
   * the account type before casting.
   */
  JCOutliner folderTree = new JCOutliner();
  /**
   * Row i of this list always shows entry i of folderIndex, because updateMessageList adds the
   * rows in index order; every handler uses the selected row number directly as an index into
   * folderIndex.
   */
  JCMultiColumnList messageList = new JCMultiColumnList();
  private Panel panel1 = new Panel();
  private GridLayout gridLayout1 = new GridLayout();
  private BevelPanel bevelPanel1 = new BevelPanel();
  private BevelPanel bevelPanel2 = new BevelPanel();
  private BevelPanel bevelPanel3 = new BevelPanel();
  /**
   * Left part of the status bar: it shows the message and unread counts of the displayed folder,
   * or progress text such as "Deleting Messages ...".
   */
  LabelControl folderSummary = new LabelControl();
  private BorderLayout borderLayout2 = new BorderLayout();
  private BorderLayout borderLayout3 = new BorderLayout();
  /**
   * Right part of the status bar, used for tree loading, "Idle" and the messages shown when an
   * IMAP4 special folder is assigned.
   */
  LabelControl fetchStatus = new LabelControl();
  // Toolbar buttons
  private Button buttonFetch = new Button();
  private Button buttonSend = new Button();
  private Button buttonCompose = new Button();
  private Button buttonReply = new Button();
  private Button buttonReplyAll = new Button();
  private Button buttonForward = new Button();
  private Button buttonMove = new Button();
  private Button buttonCopy = new Button();
  private Button buttonDelete = new Button();
  private ToggleButton buttonStandard = new ToggleButton();
  private ToggleButton buttonNavigator = new ToggleButton();
  private ToggleButton buttonExplorer = new ToggleButton();
  private Button buttonUp = new Button();
  private Button buttonDown = new Button();
  private Button buttonPrint = new Button();
  private Button buttonAddressBook = new Button();
  private Button buttonHelp = new Button();
  /**
   * Read-only preview pane, filled by previewMessage and placed in the window only in layouts 1
   * and 2.
   */
  private TextArea body = new TextArea();
  /**
   * Index of the folder that is displayed. readFolderIndex replaces it, selecting an account node
   * or collapsing an IMAP4 account sets it to null, and it may be the same object an open read
   * window uses.
   */
  FolderIndex folderIndex = new FolderIndex();
  /**
   * Read windows opened by readMessage. readMessage reuses a window bound to the same index
   * object, and readFolderIndex reuses the index of a window showing the same folder location.
   */
  Vector messageWindows = new Vector();
  /**
   * Account owning the selected tree node, found by walking up to the top-level node in
   * outlinerNodeSelectEnd. The default object here is used only until the first selection.
   */
  AccountData currentAccount = new AccountData();
  /**
   * Settings loaded from "mailer.INI": fonts, columns, window sizes, layout, deletion
   * confirmations, browser command and the last account and folder. Changes are written with
   * update().
   */
  MailerConfiguration mailerCfg = new MailerConfiguration("mailer.INI");
  /**
   * Three node styles: plain, holding messages, and holding unread messages. buildFoldersTree
   * assigns their icons; updateFolderTree and setFolderMessages pick one per folder node.
   */
  private JCOutlinerNodeStyle style = new JCOutlinerNodeStyle();
  private JCOutlinerNodeStyle hasMessages = new JCOutlinerNodeStyle();
  private JCOutlinerNodeStyle hasNewMessages = new JCOutlinerNodeStyle();
  /**
   * Flat list of every local folder node across all accounts. It lets the count and label methods
   * find a node by folder location; buildFoldersTree clears and refills it, and IMAP4 folder nodes
   * are never added.
   */
  Vector folderNodes = new Vector();
  /**
   * Created on first use by the address book actions and kept, so later requests only make it
   * visible again.
   */
  AddressBook addressBook = null;
  /**
   * One-shot flag: the run loop sets it before reselecting a row it has just marked read, and
   * previewMessage clears it and returns so that this selection does not rebuild the preview.
   */
  private boolean blockPainting = false;
  // 0 = explorer (no preview), 1 = navigator, 2 = standard
  private int displayStyle = -1;
  /**
   * Deadline in milliseconds for marking the previewed message read, or -1 when none is pending.
   * With a setting of 3 seconds and a selection at time t, the run loop marks the row once the
   * clock reaches t + 3000.
   */
  private long setReadedTime = -1;
  /**
   * Row last previewed by itemStateChanged; tree selection resets it to -1.
   */
  private int lastReadedMessage = -1;
  /**
   * AccountData for each account directory loaded by buildFoldersTree, in the same order as the
   * account nodes.
   */
  Vector accounts = new Vector();
  /**
   * True between the start of a send or fetch and its end callback. While it is set, tree
   * selection does not switch the fetch button and menu item on or off.
   */
  private boolean disableButtons = false;
  private java.lang.Object focusedObject = null;
  /** Constructor */
  public MailClient() {
    // The layout saved in the configuration decides which splitter arrangement is built. Any
    // exception during setup is only printed, leaving the frame partly built.
    try {
      jbInit(mailerCfg.layout);
    }
    catch(Exception e) {
      e.printStackTrace();
    }
  }
  /** Initialize the components */
  public void jbInit(int layout) throws Exception {
    // The frame must not exit by itself, because closing has to go through windowClosing and
    // closingWindow, which may ask the user and save state first.
    setExitOnClose(false);
    setLayout(borderLayout1);
    setSize(new Dimension(630, 440));
    setTitle(appTitle);
    // Each menu item reports to actionPerformed(ActionEvent), which tells them apart by comparing
    // the event source with these fields, so a new item needs both a listener here and a branch
    // there.
    menuFileFetchAll.addActionListener(this);
    menuFileFetchNews.addActionListener(this);
    menuFileFetchMail.addActionListener(this);
    menuFilePreferences.addActionListener(this);
    menuFileSaveAs.addActionListener(this);
    menuFileExit.addActionListener(this);
    menuAccountFetch.addActionListener(this);
    menuAccountSend.addActionListener(this);
    menuAccountCreate.addActionListener(this);
    menuAccountCreateNews.addActionListener(this);
    menuAccountNewsgroupsList.addActionListener(this);
    menuAccountNewsgroupsSubscribe.addActionListener(this);
    menuAccountNewsgroupsUnsubscribe.addActionListener(this);
    menuAccountDelete.addActionListener(this);
    menuAccountEmptyTrash.addActionListener(this);
    menuAccountProperties.addActionListener(this);
    menuFolderCreateAtRoot.addActionListener(this);
    menuFolderCreateAsChild.addActionListener(this);
    menuFolderSubscribe.addActionListener(this);
    menuFolderUnSubscribe.addActionListener(this);
    menuFolderSetSentMail.addActionListener(this);
    menuFolderSetDrafts.addActionListener(this);
    menuFolderSetOutbox.addActionListener(this);
    menuFolderDelete.addActionListener(this);
    menuFolderReindex.addActionListener(this);
    menuFolderDeleteAll.addActionListener(this);
    menuFolderProperties.addActionListener(this);
    menuFolderPurge.addActionListener(this);
    menuFolderApplyFilters.addActionListener(this);
    menuMessageNew.addActionListener(this);
    menuMessageReplyQuote.addActionListener(this);
    menuMessageReplyNoQuote.addActionListener(this);
    menuMessageReplyAllQuote.addActionListener(this);
    menuMessageReplyAllNoQuote.addActionListener(this);
    menuMessageForward.addActionListener(this);
    menuMessageRead.addActionListener(this);
    menuMessageSetAsReaded.addActionListener(this);
    menuMessageSetAsUnreaded.addActionListener(this);
    menuMessageAttachments.addActionListener(this);
    menuMessagePrint.addActionListener(this);
    menuMessageMove.addActionListener(this);
    menuMessageCopy.addActionListener(this);
    menuToolsFind.addActionListener(this);
    menuMessageAddToAddress.addActionListener(this);
    menuMessageAddressBook.addActionListener(this);
    menuMessageDelete.addActionListener(this);
    menuMessageUndelete.addActionListener(this);
    menuHelpContents.addActionListener(this);
    menuHelpAbout.addActionListener(this);
    // Fonts for the tree and list come from per-area configuration entries, indexed by the
    // MailerConfiguration area constants; Preferences reapplies them after the user changes them.
    folderTree.setFont(new Font(mailerCfg.fontName[MailerConfiguration.FOLDER_TREE],
      Font.PLAIN, mailerCfg.fontSize[MailerConfiguration.FOLDER_TREE]));
    folderTree.setBackground(Color.white);
    folderTree.setAutoSelect(false);
    folderTree.setRootVisible(false);
    folderTree.addItemListener(this);
    messageList.setFont(new Font(mailerCfg.fontName[MailerConfiguration.MESSAGE_LIST],
      Font.PLAIN, mailerCfg.fontSize[MailerConfiguration.MESSAGE_LIST]));
    messageList.getHeader().setPreferredSize(-999, 22);
    messageList.getList().setBackground(Color.white);
    messageList.getHeader().setBackground(Color.lightGray);
    messageList.setCursor(Cursor.getDefaultCursor());
    // Joins the configured column labels with commas, because the column buttons take a single
    // string list. Three columns labelled State, From and Subject give "State,From,Subject".
    String columnList = new String();
    for (int column = 0; column < mailerCfg.getColumns(); column ++) {
      if (column != 0)
        columnList = columnList.concat(",");
      columnList = columnList.concat(mailerCfg.getColumnLabel(column));
    }
    messageList.setColumnButtons(JCUtilConverter.toStringList(columnList));
    // Column widths are restored from the configuration; closingWindow writes the current widths
    // back on exit.
    for (int column = 0; column < mailerCfg.getColumns(); column ++) {
      messageList.setColumnWidth(column, mailerCfg.getColumnWidth(column));
    }
    // Multiple selection is what lets move, copy, delete and mark-as-read act on several rows at
    // once through getSelectedIndexes.
    messageList.setAllowMultipleSelections(true);
    messageList.setAutoSelect(true);
    messageList.setSpacing(0);
    // The list's action event (a row activation) and item event (selection change) both come to
    // this frame and reach actionPerformed(JCActionEvent) and itemStateChanged(JCItemEvent).
    messageList.addActionListener(this);
    messageList.addItemListener(this);
    // Header button clicks arrive at actionPerformed(JCActionEvent) with the column label as
    // action command, which is how a sort column is recognised.
    messageList.getHeader().addActionListener(this);
    // The list must not sort its own rows: sorting is done on folderIndex and the list is rebuilt,
    // which keeps row numbers and index entries aligned.
    messageList.setColumnLabelSort(false);
    bevelPanel3.setLayout(borderLayout3);
    bevelPanel1.setLayout(borderLayout2);
    panel1.setLayout(new BorderLayout());
    // An AWT MenuItem labelled "-" is drawn as a separator, so these entries only split the menus
    // into groups.
    menuFile.add(menuFileFetchAll);
    menuFile.add(new MenuItem("-"));
    menuFile.add(menuFileFetchMail);
    menuFile.add(menuFileFetchNews);
    menuFile.add(new MenuItem("-"));
    menuFile.add(menuFilePreferences);
    menuFile.add(new MenuItem("-"));
    menuFile.add(menuFileSaveAs);
    menuFile.add(new MenuItem("-"));
    menuFile.add(menuFileExit);
    menuAccount.add(menuAccountFetch);
    menuAccount.add(menuAccountSend);
    menuAccount.add(new MenuItem("-"));
    menuAccount.add(menuAccountCreate);
    menuAccount.add(menuAccountCreateNews);
    menuAccount.add(new MenuItem("-"));
    menuAccount.add(menuAccountNewsgroups);
    menuAccountNewsgroups.add(menuAccountNewsgroupsList);
    menuAccountNewsgroups.add(new MenuItem("-"));
    menuAccountNewsgroups.add(menuAccountNewsgroupsSubscribe);
    menuAccountNewsgroups.add(menuAccountNewsgroupsUnsubscribe);
    menuAccount.add(new MenuItem("-"));
    menuAccount.add(menuAccountDelete);
    menuAccount.add(menuAccountEmptyTrash);
    menuAccount.add(new MenuItem("-"));
    menuAccount.add(menuAccountProperties);
    menuFolder.add(menuFolderCreateAtRoot);
    menuFolder.add(menuFolderCreateAsChild);
    menuFolder.add(menuFolderDelete);
    menuFolder.add(new MenuItem("-"));
    menuFolder.add(menuFolderSubscribe);
    menuFolder.add(menuFolderUnSubscribe);
    menuFolder.add(menuFolderSetAs);
    menuFolderSetAs.add(menuFolderSetDrafts);
    menuFolderSetAs.add(menuFolderSetOutbox);
    menuFolderSetAs.add(menuFolderSetSentMail);
    menuFolder.add(new MenuItem("-"));
    menuFolder.add(menuFolderPurge);
    menuFolder.add(menuFolderReindex);
    menuFolder.add(menuFolderDeleteAll);
    menuFolder.add(new MenuItem("-"));
    menuFolder.add(menuFolderApplyFilters);
    menuFolder.add(new MenuItem("-"));
    menuFolder.add(menuFolderProperties);
    menuMessage.add(menuMessageNew);
    menuMessage.add(new MenuItem("-"));
    menuMessage.add(menuMessageReply);
    menuMessageReply.add(menuMessageReplyQuote);
    menuMessageReply.add(menuMessageReplyNoQuote);
    menuMessage.add(menuMessageReplyAll);
    menuMessageReplyAll.add(menuMessageReplyAllQuote);
    menuMessageReplyAll.add(menuMessageReplyAllNoQuote);
    menuMessage.add(menuMessageForward);
    menuMessage.add(new MenuItem("-"));
    menuMessage.add(menuMessageRead);
    menuMessage.add(menuMessageSetAs);
    menuMessageSetAs.add(menuMessageSetAsReaded);
    menuMessageSetAs.add(menuMessageSetAsUnreaded);
    menuMessage.add(menuMessageAttachments);
    menuMessage.add(new MenuItem("-"));
    menuMessage.add(menuMessageMove);
    menuMessage.add(menuMessageCopy);
    menuMessage.add(new MenuItem("-"));
    menuMessage.add(menuMessagePrint);
    menuMessage.add(new MenuItem("-"));
    menuMessage.add(menuMessageDelete);
    menuMessage.add(menuMessageUndelete);
    menuTools.add(menuMessageAddToAddress);
    menuTools.add(new MenuItem("-"));
    menuTools.add(menuMessageAddressBook);
    menuTools.add(menuToolsFind);
    menuHelp.add(menuHelpContents);
    menuHelp.add(new MenuItem("-"));
    menuHelp.add(menuHelpAbout);
    // The menu bar order here is the order of the menus on screen: File, Account, Folder, Message,
    // Tools, Help.
    menuBar.add(menuFile);
    menuBar.add(menuAccount);
    menuBar.add(menuFolder);
    menuBar.add(menuMessage);
    menuBar.add(menuTools);
    menuBar.add(menuHelp);
    // The trailing spaces widen the label's initial text so the left status area is not laid out
    // too narrow before the first folder summary.
    folderSummary.setText("Welcome to ".concat(appTitle).concat("              "));
    fetchStatus.setText("Reading folders tree...");
    // The status bar uses two bevelled panels inside panel1: folder counts on the West side and
    // fetch status in the Center.
    bevelPanel1.setMargins(new Insets(0, 6, 0, 6));
    panel1.add(bevelPanel1, "West");
    bevelPanel1.add(folderSummary, "Center");
    panel1.add(bevelPanel3, "Center");
    bevelPanel3.setMargins(new Insets(0, 6, 0, 6));
    bevelPanel3.add(fetchStatus, "Center");
    // The preview is not editable; it wraps lines, and links in it are made clickable by
    // previewMessage.
    body.setBackground(Color.white);
    body.setEditable(false);
    body.setLineWrap(1);
    body.setSelectionForeground(Color.white);
    body.setSelectionBackground(Color.lightGray);
    body.setCaretColor(Color.black);
    setMenuBar(menuBar);
    // The toolbar and status bar take North and South; the Center slot stays empty until
    // setDisplayStyle adds a splitter.
    add(createToolbar(), "North");
    add(panel1, "South");
    addWindowListener(this);
    // Keys typed in the frame or in the message list go to keyPressed, which handles the
    // navigation keys and shortcuts.
    addKeyListener(this);
    messageList.addKeyListener(this);
    // This call must come last because it adds the splitters to the Center; since displayStyle
    // starts at -1, it always performs a full build on this first call.
    setDisplayStyle(layout);
  }
  /** Changes the current layout */
  private void setDisplayStyle(int displayStyle) {
    // Returning on an unchanged value avoids tearing down and rebuilding the splitters when a
    // toggle or the Preferences dialog keeps the same layout.
    if (displayStyle == this.displayStyle)
      return;
    this.displayStyle = displayStyle;
    // Only one of the three toggles stays down. For a value other than 0, 1 or 2 no toggle
    // changes, the old panels are removed and nothing is added.
    if (displayStyle == 0) {
      buttonExplorer.setState(true);
      buttonNavigator.setState(false);
      buttonStandard.setState(false);
    }
    else if (displayStyle == 1) {
      buttonExplorer.setState(false);
      buttonNavigator.setState(true);
      buttonStandard.setState(false);
    }
    else if (displayStyle == 2) {
      buttonExplorer.setState(false);
      buttonNavigator.setState(false);
      buttonStandard.setState(true);
    }
    // The old arrangement is cleared first so the same tree, list and preview components can be
    // placed again under a different nesting.
    remove(splitPanel2);
    splitPanel1.removeAll();
    splitPanel2.removeAll();
    // Layout 0 puts tree and list in one splitter with no preview; 1 nests that splitter with the
    // preview in the second splitter; 2 nests list and preview in the second splitter and places
    // it beside the tree.
    switch (displayStyle) {
      case 0:
        // Preferred sizes come from the configuration so the splitters divide the space as the
        // user left it; closingWindow saves the actual sizes.
        messageList.setPreferredSize(mailerCfg.listWindowSize.width, mailerCfg.listWindowSize.height);
        folderTree.setPreferredSize(mailerCfg.treeWindowSize.width, mailerCfg.treeWindowSize.height);
        splitPanel1.add(folderTree);
        splitPanel1.add(messageList);
        add(splitPanel1, "Center");
        break;
      case 1:
        messageList.setPreferredSize(mailerCfg.listWindowSize.width, mailerCfg.listWindowSize.height);
        folderTree.setPreferredSize(mailerCfg.treeWindowSize.width, mailerCfg.treeWindowSize.height);
        splitPanel1.add(folderTree);
        splitPanel1.add(messageList);
        splitPanel2.add(splitPanel1);
        splitPanel2.add(body);
        add(splitPanel2, "Center");
        break;
      case 2:
        messageList.setPreferredSize(mailerCfg.listWindowSize.width, mailerCfg.listWindowSize.height);
        folderTree.setPreferredSize(mailerCfg.treeWindowSize.width, mailerCfg.treeWindowSize.height);
        splitPanel2.add(messageList);
        splitPanel2.add(body);
        splitPanel1.add(folderTree);
        splitPanel1.add(splitPanel2);
        add(splitPanel1, "Center");
        break;
    }
    // The container has changed since it was last laid out, so validate lays it out again and the
    // new splitter arrangement appears.
    validate();
  }
  /** Creates the toolbar */
  private BevelPanel createToolbar() {
    // Builds the toolbar as a left-aligned row of groups. Each group is a Panel of buttons wrapped
    // in a BevelPanel with a 6-pixel right margin that separates it from the next group.
    BevelPanel panel = new BevelPanel();
    panel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
    panel.setMargins(new Insets(1,1,1,1));
    Container fetchButtons = new Panel();
    fetchButtons.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
    // The button fields are replaced here with image buttons, so the listeners are registered on
    // these new objects and the objects made at field declaration go unused.
    buttonFetch = new Button(new VImage("toolbar/fetch.gif"));
    buttonFetch.setToolTipText("Check Mail");
    buttonFetch.addActionListener(this);
    fetchButtons.add(buttonFetch);
    buttonSend = new Button(new VImage("toolbar/send.gif"));
    buttonSend.setToolTipText("Send Queued Messages");
    buttonSend.addActionListener(this);
    fetchButtons.add(buttonSend);
    // A BevelPanel with inner bevel set to 0 and a right margin of 6 surrounds each group; every
    // group repeats the same steps.
    BevelPanel fetchPanel = new BevelPanel();
    fetchPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
    fetchPanel.setMargins(new Insets(0,0,0,6));
    fetchPanel.setBevelInner(0);
    fetchPanel.add(fetchButtons);
    panel.add(fetchPanel);
    Container composeButtons = new Panel();
    composeButtons.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
    buttonCompose = new Button(new VImage("toolbar/compose.gif"));
    buttonCompose.setToolTipText("New Message");
    buttonCompose.addActionListener(this);
    composeButtons.add(buttonCompose);
    BevelPanel composePanel = new BevelPanel();
    composePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
    composePanel.setMargins(new Insets(0,0,0,6));
    composePanel.setBevelInner(0);
    composePanel.add(composeButtons);
    panel.add(composePanel);
    Container replyButtons = new Panel();
    replyButtons.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
    buttonReply = new Button(new VImage("toolbar/reply.gif"));
    buttonReply.setToolTipText("Reply");
    buttonReply.addActionListener(this);
    replyButtons.add(buttonReply);
    buttonReplyAll = new Button(new VImage("toolbar/replyall.gif"));
    buttonReplyAll.setToolTipText("Reply to All");
    buttonReplyAll.addActionListener(this);
    replyButtons.add(buttonReplyAll);
    buttonForward = new Button(new VImage("toolbar/forward.gif"));
    buttonForward.setToolTipText("Forward");
    buttonForward.addActionListener(this);
    replyButtons.add(buttonForward);
    BevelPanel replyPanel = new BevelPanel();
    replyPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
    replyPanel.setMargins(new Insets(0,0,0,6));
    replyPanel.setBevelInner(0);
    replyPanel.add(replyButtons);
    panel.add(replyPanel);
    Container moveButtons = new Panel();
    moveButtons.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
    buttonMove = new Button(new VImage("toolbar/move.gif"));
    buttonMove.setToolTipText("Move");
    buttonMove.addActionListener(this);
    moveButtons.add(buttonMove);
    buttonCopy = new Button(new VImage("toolbar/copy.gif"));
    buttonCopy.setToolTipText("Copy");
    buttonCopy.addActionListener(this);
    moveButtons.add(buttonCopy);
    buttonDelete = new Button(new VImage("toolbar/delete.gif"));
    buttonDelete.setToolTipText("Delete");
    buttonDelete.addActionListener(this);
    moveButtons.add(buttonDelete);
    BevelPanel movePanel = new BevelPanel();
    movePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
    movePanel.setMargins(new Insets(0,0,0,6));
    movePanel.setBevelInner(0);
    movePanel.add(moveButtons);
    panel.add(movePanel);
    Container navButtons = new Panel();
    navButtons.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
    buttonUp = new Button(new VImage("toolbar/up.gif"));
    buttonUp.setToolTipText("Up");
    buttonUp.addActionListener(this);
    navButtons.add(buttonUp);
    buttonDown = new Button(new VImage("toolbar/down.gif"));
    buttonDown.setToolTipText("Down");
    buttonDown.addActionListener(this);
    navButtons.add(buttonDown);
    BevelPanel navPanel = new BevelPanel();
    navPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
    navPanel.setMargins(new Insets(0,0,0,6));
    navPanel.setBevelInner(0);
    navPanel.add(navButtons);
    panel.add(navPanel);
    Container printButtons = new Panel();
    printButtons.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
    buttonPrint = new Button(new VImage("toolbar/print.gif"));
    buttonPrint.setToolTipText("Print");
    buttonPrint.addActionListener(this);
    printButtons.add(buttonPrint);
    BevelPanel printPanel = new BevelPanel();
    printPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
    printPanel.setMargins(new Insets(0,0,0,6));
    printPanel.setBevelInner(0);
    printPanel.add(printButtons);
    panel.add(printPanel);
    Container styleButtons = new Panel();
    styleButtons.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
    // The layout buttons are toggles and report to itemStateChanged(ItemEvent), not
    // actionPerformed, so they switch layout rather than run an action.
    buttonStandard = new ToggleButton(new VImage("toolbar/standard.gif"));
    buttonStandard.setToolTipText("Standard");
    buttonStandard.addItemListener(this);
    styleButtons.add(buttonStandard);
    buttonNavigator = new ToggleButton(new VImage("toolbar/navigat.gif"));
    buttonNavigator.setToolTipText("Navigator");
    buttonNavigator.addItemListener(this);
    styleButtons.add(buttonNavigator);
    buttonExplorer = new ToggleButton(new VImage("toolbar/explorer.gif"));
    buttonExplorer.setToolTipText("Explorer");
    buttonExplorer.addItemListener(this);
    styleButtons.add(buttonExplorer);
    BevelPanel stylePanel = new BevelPanel();
    stylePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
    stylePanel.setMargins(new Insets(0,0,0,6));
    stylePanel.setBevelInner(0);
    stylePanel.add(styleButtons);
    panel.add(stylePanel);
    Container addressButtons = new Panel();
    addressButtons.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
    buttonAddressBook = new Button(new VImage("toolbar/address.gif"));
    buttonAddressBook.setToolTipText("Address Book");
    buttonAddressBook.addActionListener(this);
    addressButtons.add(buttonAddressBook);
    BevelPanel addressPanel = new BevelPanel();
    addressPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
    addressPanel.setMargins(new Insets(0,0,0,6));
    addressPanel.setBevelInner(0);
    addressPanel.add(addressButtons);
    panel.add(addressPanel);
    Container helpButtons = new Panel();
    helpButtons.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
    buttonHelp = new Button(new VImage("toolbar/help.gif"));
    buttonHelp.setToolTipText("Help");
    buttonHelp.addActionListener(this);
    // Only this button gets an explicit action command; actionPerformed still recognises it by its
    // event source.
    buttonHelp.setActionCommand("Help");
    helpButtons.add(buttonHelp);
    BevelPanel helpPanel = new BevelPanel();
    helpPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
    helpPanel.setMargins(new Insets(0,0,0,6));
    helpPanel.setBevelInner(0);
    helpPanel.add(helpButtons);
    panel.add(helpPanel);
    return panel;
  }
  /**
   * Waits 2 seconds, then checks each non-IMAP4 account marked for checking at startup, one after
   * another. After that it loops every 100 ms to apply delayed mark-as-read, start interval checks
   * and keep IMAP4 sessions alive. An interrupt during any sleep ends the thread.
   */
  public void run() {
    try {
      Thread.sleep(2000);
    }
    catch (Exception e) {
      return;
    }
    // Startup checks are run one at a time: each waits for the previous fetch to finish before the
    // next begins.
    for (int index = 0; index < accounts.size(); index ++) {
      AccountData accountData =
        (AccountData) accounts.elementAt(index);
      if (accountData.imap4 == false) {
        if (accountData.checkAtStartup == true) {
          // Setting lastCheckTime to -1 keeps the account out of the interval check below until
          // endFetchMail stamps the real completion time.
          accountData.lastCheckTime = -1;
          fetchMail(accountData);
          // The fetch button's enabled state serves as the signal that the fetch has finished;
          // this polls it every 100 ms.
          while (buttonFetch.isEnabled() == false) {
            try {
              Thread.sleep(100);
            }
            catch (Exception e) {
              return;
            }
          }
          // A one-second pause separates consecutive startup checks.
          try {
            Thread.sleep(1000);
          }
          catch (Exception e) {
            return;
          }
        }
      }
    }
    // Main polling loop; an interrupt in the 100 ms sleep breaks out and ends the thread.
    while (true) {
      try {
        Thread.sleep(100);
      }
      catch (Exception e) {
        break;
      }
      // Delayed mark-as-read runs only when a deadline is pending and a preview is visible, and it
      // clears the deadline before acting so it runs once.
      if (setReadedTime != -1) {
        if (displayStyle != 0) {
          if (System.currentTimeMillis() >= setReadedTime) {
            setReadedTime = -1;
            int message = messageList.getSelectedIndex();
            if (message >= 0) {
              folderIndex.setReaded(message, true);
              FolderData folderData =
                (FolderData) folderTree.getSelectedNode().getUserData();
              updateMessageState(message, folderData.swapFromTo());
              // Setting blockPainting before select makes the selection event skip previewMessage,
              // so the preview already shown is not rebuilt.
              blockPainting = true;
              messageList.select(message);
              updateFolderSummary();
              // With code -2 the message count stays the same and with -3 the unread count drops
              // by one, never below zero.
              setFolderMessages(folderData.getLocation(), -2, -3);
              // Only local indexes are written back; IMAP4 indexes are not saved to disk here.
              if (currentAccount.imap4 == false) {
                folderIndex.update();
              }
            }
          }
        }
      }
      // Interval checks start only while no transfer is running, as shown by the fetch button
      // being enabled. The break starts at most one account per pass, so the others wait for later
      // passes.
      if (buttonFetch.isEnabled() == true) {
        for (int index = 0; index < accounts.size(); index ++) {
          AccountData accountData =
            (AccountData) accounts.elementAt(index);
          if (accountData.imap4 == false) {
            if (accountData.lastCheckTime != -1) {
              if (accountData.checkMail == true) {
                long fetchTime = System.currentTimeMillis();
                // Elapsed time is divided into whole minutes: with checkMinutes 10, an elapsed
                // 599,999 ms gives 9 and waits, while 600,000 ms gives 10 and fetches.
                if (((fetchTime - accountData.lastCheckTime) / 60000) >=
                  accountData.checkMinutes) {
                  accountData.lastCheckTime = -1;
                  fetchMail(accountData);
                  break;
                }
              }
            }
          }
        }
      }
      // Each IMAP4 account with an open server connection that has been idle for at least 100
      // whole seconds is sent a keep-alive.
      for (int index = 0; index < accounts.size(); index ++) {
        AccountData accountData =
          (AccountData) accounts.elementAt(index);
        if (accountData.imap4 == true) {
          if (accountData.server != null) {
            if (accountData.server.lastActivity != 0) {
              long currentTime = System.currentTimeMillis();
              if (((currentTime - accountData.server.lastActivity) / 1000) >=
                100) {
                accountData.server.keepAlive();
              }
            }
          }
        }
      }
    }
  }
  /**
   * Renders a message file into the preview as styled text, line by line. Each line gets at most
   * one clickable link: the first "@" address, otherwise the first web or ftp reference. Lines
   * whose first '>' falls within the first six characters are drawn as quotes.
   */
  private synchronized void previewMessage(String file) {
    // Do not process if preview is not visible
    if (displayStyle == 0)
      return;
    // Don't draw, called by a selection event
    if (blockPainting == true) {
      blockPainting = false;
      return;
    }
    // The old text is cleared before the new message is parsed.
    body.setTEXT(new Text());
    // The parsed message body lines are what is rendered; the headers shown depend on what the
    // Message class keeps in text.
    Message message = new Message(file);
      // Plain lines are black and quoted lines blue; links get a separate underlined blue style
      // built per link.
      TextStyle plainStyle = new TextStyle(mailerCfg.fontName[MailerConfiguration.MESSAGE_PREVIEW],
        Font.PLAIN, mailerCfg.fontSize[MailerConfiguration.MESSAGE_PREVIEW], Color.black);
      TextStyle quotedStyle = new TextStyle(mailerCfg.fontName[MailerConfiguration.MESSAGE_PREVIEW],
        Font.PLAIN, mailerCfg.fontSize[MailerConfiguration.MESSAGE_PREVIEW], Color.blue);
      Text text = new Text();
      for (int line = 0; line < message.text.size(); line ++) {
        String eachLine = (String) message.text.elementAt(line);
        int pos;
        // Address links take priority over web links: a line with any "@" never gets a web link,
        // even if one appears earlier in it.
        if ((pos = eachLine.indexOf("@")) != -1) {
          while ((pos > 0) && (eachLine.charAt(pos) != ' ')
            && (eachLine.charAt(pos) != '\t') && (eachLine.charAt(pos) != '<')
            && (eachLine.charAt(pos) != ':'))
            pos --;
          // Steps over the delimiter found by the scan, giving 11 in the example, so the link
          // starts at 'a'. A line starting with "@" leaves the position at 0.
          if ((eachLine.charAt(pos) == ' ') || (eachLine.charAt(pos) == '\t')
            || (eachLine.charAt(pos) == '<') || (eachLine.charAt(pos) == ':')
            || (eachLine.charAt(pos) == '('))
            pos ++;
          int endPos = pos;
          while ((endPos < eachLine.length()) &&
            (eachLine.charAt(endPos) != ' ') &&
            (eachLine.charAt(endPos) != '\t') &&
            (eachLine.charAt(endPos) != '>') && (eachLine.charAt(endPos) != ')'))
            endPos ++;
          // The line is cut into the text before the link, the link itself and the rest, each
          // appended with its own style.
          String beforeLink = eachLine.substring(0, pos);
          String link = eachLine.substring(pos, endPos);
          String afterLink = eachLine.substring(endPos, eachLine.length());
          TextStyle linkStyle = new TextStyle(mailerCfg.fontName[MailerConfiguration.MESSAGE_PREVIEW],
          Font.PLAIN, mailerCfg.fontSize[MailerConfiguration.MESSAGE_PREVIEW], Color.blue, true);
          // The click action carries the link text; a click reaches the last branch of
          // actionPerformed(ActionEvent), which reads it as the action command.
          ClickableTextAction linkAction = new ClickableTextAction(link);
          linkAction.addActionListener(this);
          linkStyle.setClickableTextAction(linkAction);
          if ((beforeLink.indexOf('>') != -1) && (beforeLink.indexOf('>') < 6)) {
            text.append(new Text(beforeLink, quotedStyle));
            text.append(new Text(link, linkStyle));
            text.append(new Text(afterLink.concat("\n"), quotedStyle));
          }
          else {
            text.append(new Text(beforeLink, plainStyle));
            text.append(new Text(link, linkStyle));
            text.append(new Text(afterLink.concat("\n"), plainStyle));
          }
        }
        else {
          pos = eachLine.indexOf("http:");
          if (pos == -1)
            pos = eachLine.indexOf("ftp:");
          if (pos == -1)
            pos = eachLine.indexOf("www.");
          if (pos == -1)
            pos = eachLine.indexOf("ftp.");
          if (pos != -1) {
            int endPos = pos;
            while ((endPos < eachLine.length()) &&
              (eachLine.charAt(endPos) != ' '))
              endPos ++;
            String beforeLink = eachLine.substring(0, pos);
            String link = eachLine.substring(pos, endPos);
            String afterLink = eachLine.substring(endPos, eachLine.length());
            TextStyle linkStyle = new TextStyle(mailerCfg.fontName[MailerConfiguration.MESSAGE_PREVIEW],
            Font.PLAIN, mailerCfg.fontSize[MailerConfiguration.MESSAGE_PREVIEW], Color.blue, true);
            ClickableTextAction linkAction = new ClickableTextAction(link);
            linkAction.addActionListener(this);
            linkStyle.setClickableTextAction(linkAction);
            if ((beforeLink.indexOf('>') != -1) && (beforeLink.indexOf('>') < 6)) {
              text.append(new Text(beforeLink, quotedStyle));
              text.append(new Text(link, linkStyle));
              text.append(new Text(afterLink.concat("\n"), quotedStyle));
            }
            else {
              text.append(new Text(beforeLink, plainStyle));
              text.append(new Text(link, linkStyle));
              text.append(new Text(afterLink.concat("\n"), plainStyle));
            }
          }
          else {
            // Lines without a link are quoted or plain by the same first-'>'-within-six-characters
            // rule.
            if ((eachLine.indexOf('>') != -1) && (eachLine.indexOf('>') < 6))
              text.append(new Text(eachLine.concat("\n"), quotedStyle));
            else
              text.append(new Text(eachLine.concat("\n"), plainStyle));
          }
        }
      }
      text.append(new Text("", plainStyle));
      // The whole styled text is set at once, and clicking is turned on so the link actions can
      // fire.
      body.setTEXT(text);
      body.setClickable(true);
    message = null;
  }
  /**
   * Sends the queued messages of the account that owns the selected tree node.
   */
  private void sendMail() {
    sendMail(currentAccount);
  }
  /**
   * Starts a background transmitter for the account's outbox and sets disableButtons; the
   * transmitter reports back through the endSendMail overload for its type. For an account in
   * directory "acct1" the local outbox is "acct1/outbox".
   */
  void sendMail(AccountData accountData) {
    if (accountData.newsAccount == true) {
      // News accounts keep their server in the POP receive settings, so posting connects to that
      // host and port.
      NewsTransmitter transmit = new NewsTransmitter(accountData.getPopReceiveServer(),
        accountData.getPopReceivePort());
      transmit.accountData = accountData;
      transmit.setOutboxFolder(accountData.getLocation().concat("/outbox"));
      transmit.setFrame(this);
      if (mailerCfg.getFirewallType() == MailerConfiguration.FW_SOCKS)
        transmit.useFirewall(mailerCfg.getSocksName(), mailerCfg.getSocksPort());
      transmit.start();
    }
    else {
      SmtpTransmitter transmit = new SmtpTransmitter(accountData.getSmtpSendServer(),
        accountData.getSmtpSendPort(), accountData);
      transmit.setOutboxFolder(accountData.getLocation().concat("/outbox"));
      // For IMAP4 accounts the sent-mail and outbox values are server folder names; local accounts
      // save sent copies in the "/sent" directory.
      if (accountData.imap4 == true) {
        transmit.sentMailFolder = accountData.sentMailFolder;
        transmit.imapOutboxFolder = accountData.outboxFolder;
      }
      else {
        transmit.sentMailFolder = accountData.getLocation().concat("/sent");
      }
      // Saving copies and sending one message at a time are account options passed through
      // unchanged.
      transmit.saveToSentMail = accountData.saveCopyOfOutgoingMail();
      transmit.singleSend = accountData.singleSendMessages();
      transmit.setFrame(this);
      // Accounts that must check POP3 before sending pass their POP login to the transmitter.
      if (accountData.verifyPop3BeforeSending() == true)
        transmit.verifyPop3(accountData.getPopReceiveServer(), accountData.getPopReceivePort(),
          accountData.getPopReceiveUserID(), accountData.getPopReceivePassword());
      // A SOCKS firewall from the configuration is applied to every connection this class starts.
      if (mailerCfg.getFirewallType() == MailerConfiguration.FW_SOCKS)
        transmit.useFirewall(mailerCfg.getSocksName(), mailerCfg.getSocksPort());
      transmit.start();
    }
    // Set after start, so it stays true until the end callback clears it.
    disableButtons = true;
  }
  /**
   * Called after an SMTP send: refreshes folder labels, clears disableButtons and reloads the
   * displayed folder if the send may have changed it. IMAP4 folders are compared by label, local
   * ones by location.
   */
  void endSendMail(SmtpTransmitter transmitter) {
    updateFolderTree();
    disableButtons = false;
    JCOutlinerNode node = folderTree.getSelectedNode();
    // Nothing more is needed when no folder is selected or the invisible root is.
    if ((node == null) || (node == folderTree.getRootNode()))
      return;
    // An IMAP4 outbox, sent or drafts folder is reloaded with the sender and recipient columns
    // swapped, as on selection.
    if (transmitter.currentAccount.imap4 == true) {
      if ((node.getLabelString().equalsIgnoreCase(
        transmitter.currentAccount.outboxFolder) == true)
        || (node.getLabelString().equalsIgnoreCase(
          transmitter.currentAccount.sentMailFolder) == true)
        || (node.getLabelString().equalsIgnoreCase(
          transmitter.currentAccount.draftsFolder) == true)) {
        folderIndex.read(node.getLabelString());
        updateMessageList(true);
      }
    }
    else {
      // A local folder that is the outbox or sent folder of this send is reloaded and its counts
      // refreshed from the new index.
      if (node.getUserData() instanceof FolderData) {
        FolderData folderData = (FolderData) node.getUserData();
        if ((folderData.getLocation().equalsIgnoreCase(transmitter.outboxFolder) == true)
          || (folderData.getLocation().equalsIgnoreCase(transmitter.sentMailFolder) == true)) {
          folderIndex.read(folderData.getLocation());
          updateMessageList(folderData.swapFromTo());
          setFolderMessages(folderIndex.getLocation(), folderIndex.getNumber(),
            folderIndex.getUnreaded());
        }
        else {
          // For any other displayed folder this local index, which shadows the field, is read only
          // to refresh the outbox counts, so the folder on screen stays loaded.
          FolderIndex folderIndex = new FolderIndex(transmitter.outboxFolder);
          setFolderMessages(folderIndex.getLocation(), folderIndex.getNumber(),
            folderIndex.getUnreaded());
        }
      }
    }
  }
  /**
   * Called after a news posting: starts an SMTP transmit over the same local outbox, so the queue
   * is handled in two passes, news first and then mail. disableButtons is not cleared here; the
   * SMTP pass clears it in endSendMail(SmtpTransmitter).
   */
  void endSendMail(NewsTransmitter transmitter) {
    AccountData accountData = transmitter.accountData;
    SmtpTransmitter smtp = new SmtpTransmitter(accountData.getSmtpSendServer(),
      accountData.getSmtpSendPort(), accountData);
    smtp.setOutboxFolder(accountData.getLocation().concat("/outbox"));
    smtp.sentMailFolder = accountData.getLocation().concat("/sent");
    smtp.saveToSentMail = accountData.saveCopyOfOutgoingMail();
    smtp.singleSend = accountData.singleSendMessages();
    smtp.setFrame(this);
    if (accountData.verifyPop3BeforeSending() == true)
      smtp.verifyPop3(accountData.getPopReceiveServer(), accountData.getPopReceivePort(),
        accountData.getPopReceiveUserID(), accountData.getPopReceivePassword());
    if (mailerCfg.getFirewallType() == MailerConfiguration.FW_SOCKS)
      smtp.useFirewall(mailerCfg.getSocksName(), mailerCfg.getSocksPort());
    smtp.start();
  }
  /**
   * Fetches for the account that owns the selected tree node.
   */
  private void fetchMail() {
    fetchMail(currentAccount);
  }
  /**
   * The parameter shadows the currentAccount field, so timed and batch checks can fetch any
   * account without changing the selection. For IMAP4 accounts no receiver is started.
   */
  private void fetchMail(AccountData currentAccount) {
    disableButtons = true;
    // News is fetched with a NewsReceiver pointed at the POP receive settings, with the same size
    // limit and firewall options as mail.
    if (currentAccount.newsAccount == true) {
      NewsReceiver receiver = new NewsReceiver(currentAccount.getPopReceiveServer(),
        currentAccount.getPopReceivePort());
      if (currentAccount.skipBigger == true)
        receiver.maxMessageSize = currentAccount.skipSize;
      if (mailerCfg.getFirewallType() == MailerConfiguration.FW_SOCKS)
        receiver.useFirewall(mailerCfg.getSocksName(), mailerCfg.getSocksPort());
      receiver.setFrame(this);
      receiver.currentAccount = currentAccount;
      receiver.start();
    }
    else {
      if (currentAccount.imap4 == false) {
        Pop3Receiver receiver = new Pop3Receiver(this, currentAccount);
        // An empty stored password means the password is not saved; the one typed earlier in this
        // session is used, kept in temporaryPassword by endFetchMail.
        if ((currentAccount.getPopReceivePassword().length() == 0))
          receiver.password = currentAccount.temporaryPassword;
        if (currentAccount.skipBigger == true)
          receiver.maxMessageSize = currentAccount.skipSize;
        receiver.setInboxFolder(currentAccount.getLocation().concat("/inbox"));
        // When mail stays on the server, the receiver resumes after the last message already
        // received; otherwise it deletes the messages it has fetched from the server.
        if (currentAccount.leaveAllMailOnServer() == false) {
          receiver.setDeleteFromServer(true);
        }
        else {
          receiver.setLastReceived(currentAccount.getLastReceived());
        }
        if (mailerCfg.getFirewallType() == MailerConfiguration.FW_SOCKS)
          receiver.useFirewall(mailerCfg.getSocksName(), mailerCfg.getSocksPort());
        // UIDL use comes from the account and filtering from the global configuration, both handed
        // to the receiver before it starts.
        receiver.useUidl = currentAccount.useUidl;
        receiver.applyFilters = mailerCfg.filterMessages;
        receiver.setFrame(this);
        receiver.currentAccount = currentAccount;
        receiver.start();
      }
    }
  }
  /**
   * Called after a POP3 fetch: saves the resume point, stamps lastCheckTime, which restarts the
   * interval timer in run, keeps the password for later checks and hands the new messages to the
   * mail filter.
   */
  void endFetchMail(Pop3Receiver receiver) {
    disableButtons = false;
    // The last-received marker matters only when mail is left on the server, and it is saved at
    // once so the next fetch resumes from it.
    if (receiver.currentAccount.leaveAllMailOnServer() == true) {
      receiver.currentAccount.setLastReceived(receiver.getLastReceived());
      receiver.currentAccount.update();
    }
    receiver.currentAccount.lastCheckTime = System.currentTimeMillis();
    // Whatever password the receiver used, possibly one the user typed, is kept for this session;
    // closingWindow blanks it.
    receiver.currentAccount.temporaryPassword = receiver.password;
    // Keep the check time of the matching account entry in sync
    for (int index = 0; index < accounts.size(); index ++) {
      AccountData accountData =
        (AccountData) accounts.elementAt(index);
      if (accountData == receiver.currentAccount) {
        accountData.lastCheckTime = receiver.currentAccount.lastCheckTime;
        break;
      }
    }
    // The filter gets the receiver, the displayed index and the status label, so it can file the
    // new messages and update what is on screen.
    MailFilter mailFilter = new MailFilter(this);
    mailFilter.rx = receiver;
    mailFilter.folderIndex = folderIndex;
    mailFilter.account = receiver.currentAccount;
    mailFilter.folderSummary = folderSummary;
    mailFilter.applyNewMessages();
  }
  /**
   * Called after a news fetch: clears disableButtons, stamps the check time and reloads the
   * selected local folder. No filters run for news.
   */
  void endFetchMail(NewsReceiver receiver) {
    disableButtons = false;
    receiver.currentAccount.lastCheckTime = System.currentTimeMillis();
    // Keep the check time of the matching account entry in sync
    for (int index = 0; index < accounts.size(); index ++) {
      AccountData accountData =
        (AccountData) accounts.elementAt(index);
      if (accountData == receiver.currentAccount) {
        accountData.lastCheckTime = receiver.currentAccount.lastCheckTime;
        break;
      }
    }
    // A selected folder is reloaded whether or not it received articles.
    JCOutlinerNode node = folderTree.getSelectedNode();
    if ((node == null) || (node == folderTree.getRootNode()))
      return;
    if (node.getUserData() instanceof FolderData) {
      FolderData folderData = (FolderData) node.getUserData();
      folderIndex.read(folderData.getLocation());
      updateMessageList(folderData.swapFromTo());
    }
  }
  /**
   * Runs the filters over every message already in the current account's inbox, not only new
   * arrivals.
   */
  private void applyMailFilters() {
    MailFilter mailFilter = new MailFilter(this);
    mailFilter.folderIndex = folderIndex;
    mailFilter.account = currentAccount;
    mailFilter.folderSummary = folderSummary;
    mailFilter.applyAllMessages(currentAccount.getLocation().concat("/inbox"));
  }
  /**
   * Opens the new-account dialog titled for news or mail; only when the user confirms is the
   * account created on disk and the tree rebuilt from disk.
   */
  void createAccount(boolean newsAccount) {
    AccountProperties accountProperties;
    if (newsAccount == true)
      accountProperties = new AccountProperties(this, "New News Account Properties");
    else
      accountProperties = new AccountProperties(this, "New Mail Account Properties");
    accountProperties.newsAccount = newsAccount;
    if (accountProperties.doModal() == true) {
      accountProperties.create();
      buildFoldersTree(false);
    }
  }
  /**
   * Rebuilds the whole tree from the working directory: each accepted directory with a "settings"
   * file becomes an account node. Local accounts get their folder subtree at once; IMAP4 accounts
   * start closed and empty until expanded. It then refreshes labels, enables controls if any
   * account exists and reselects the last used folder.
   */
  void buildFoldersTree(boolean batched) {
    boolean active = false;
    JCOutlinerFolderNode accountFolder = null;
    // Icons are loaded on every rebuild; the selected variants are the ones shown when a node is
    // highlighted.
    Image unselectedAccountFolderIcon =
      JCUtilConverter.toImage(this, "icons/account1.gif");
    Image selectedAccountFolderIcon =
      JCUtilConverter.toImage(this, "icons/account2.gif");
    Image unselectedFolderIcon = JCUtilConverter.toImage(this, "icons/folder1.gif");
    Image selectedFolderIcon = JCUtilConverter.toImage(this, "icons/folder3.gif");
    Image unselectedFolderSelectedIcon = JCUtilConverter.toImage(this, "icons/folder2.gif");
    Image selectedFolderSelectedIcon = JCUtilConverter.toImage(this, "icons/folder4.gif");
    Image unselectedNewFolderIcon = JCUtilConverter.toImage(this, "icons/folder1r.gif");
    Image selectedNewFolderIcon = JCUtilConverter.toImage(this, "icons/folder3r.gif");
    Image unselectedNewFolderSelectedIcon = JCUtilConverter.toImage(this, "icons/folder2r.gif");
    Image selectedNewFolderSelectedIcon = JCUtilConverter.toImage(this, "icons/folder4r.gif");
    Image unselectedMessageFolderIcon = JCUtilConverter.toImage(this, "icons/folder1g.gif");
    Image selectedMessageFolderIcon = JCUtilConverter.toImage(this, "icons/folder3g.gif");
    Image unselectedMessageFolderSelectedIcon = JCUtilConverter.toImage(this, "icons/folder2g.gif");
    Image selectedMessageFolderSelectedIcon = JCUtilConverter.toImage(this, "icons/folder4g.gif");
    // Account nodes use one icon pair whether open or closed, distinguished only by selection.
    JCOutlinerNodeStyle accountFolderStyle = new JCOutlinerNodeStyle();
    accountFolderStyle.setFolderClosedIcon(unselectedAccountFolderIcon);
    accountFolderStyle.setFolderOpenIcon(unselectedAccountFolderIcon);
    accountFolderStyle.setFolderClosedSelectedIcon(selectedAccountFolderIcon);
    accountFolderStyle.setFolderOpenSelectedIcon(selectedAccountFolderIcon);
    accountFolderStyle.setShortcut(true);
    // The shared styles are reconfigured in place, so nodes built earlier that use them change as
    // well.
    style.setFolderClosedIcon(unselectedFolderIcon);
    style.setFolderOpenIcon(unselectedFolderIcon);
    style.setFolderClosedSelectedIcon(selectedFolderSelectedIcon);
    style.setFolderOpenSelectedIcon(selectedFolderSelectedIcon);
    style.setItemIcon(unselectedFolderIcon);
    style.setItemSelectedIcon(selectedFolderSelectedIcon);
    style.setShortcut(true);
    hasNewMessages.setFolderClosedIcon(unselectedNewFolderIcon);
    hasNewMessages.setFolderOpenIcon(unselectedNewFolderIcon);
    hasNewMessages.setFolderClosedSelectedIcon(selectedNewFolderSelectedIcon);
    hasNewMessages.setFolderOpenSelectedIcon(selectedNewFolderSelectedIcon);
    hasNewMessages.setItemIcon(unselectedNewFolderIcon);
    hasNewMessages.setItemSelectedIcon(selectedNewFolderSelectedIcon);
    hasNewMessages.setShortcut(true);
    hasMessages.setFolderClosedIcon(unselectedMessageFolderIcon);
    hasMessages.setFolderOpenIcon(unselectedMessageFolderIcon);
    hasMessages.setFolderClosedSelectedIcon(selectedMessageFolderSelectedIcon);
    hasMessages.setFolderOpenSelectedIcon(selectedMessageFolderSelectedIcon);
    hasMessages.setItemIcon(unselectedMessageFolderIcon);
    hasMessages.setItemSelectedIcon(selectedMessageFolderSelectedIcon);
    hasMessages.setShortcut(true);
    // The root is hidden (setRootVisible(false) in jbInit), so account nodes appear as the top
    // level.
    JCOutlinerFolderNode root = new JCOutlinerFolderNode(null, "MailData");
    root.setStyle(style);
    // Directories are found through accept, so only names starting with "acct" or "fold" or the
    // five system folder names count.
    String dirs[] = new File(".").list(this);
    // When the directory cannot be listed, the method returns before clearing anything, leaving
    // the old tree and lists in place.
    if (dirs == null)
      return;
    // Batching keeps the tree from repainting for each node while it is rebuilt.
    if (batched == true)
      folderTree.setBatched(true);
    // Both lists are emptied here and refilled in step with the new nodes, so they never point at
    // nodes of the old tree.
    folderNodes.removeAllElements();
    accounts.removeAllElements();
    // At most two accounts are loaded
    int accountCounter = 0;
    for (int index = 0; (index < dirs.length) && (accountCounter < 2); index ++) {
      // A directory counts as an account only if it holds a "settings" file.
      if (new File(dirs[index].concat("/settings")).exists() == true) {
        AccountData accountData = new AccountData(dirs[index]);
        JCOutlinerFolderNode accountNode = new JCOutlinerFolderNode(null, accountData.getDescription());
        accountNode.setStyle(accountFolderStyle);
        accountNode.setUserData(accountData);
        accounts.addElement(accountData);
        // Location comparison ignores case; the match marks the account whose folder should be
        // reselected.
        if (accountData.getLocation().equalsIgnoreCase(mailerCfg.getLastAccount()) == true)
          accountFolder = accountNode;
        root.addNode(accountNode);
        // Node state 1 is what outlinerFolderStateChangeEnd saves as openFolder false, so a local
        // account reopens as it was left, while IMAP4 accounts always start that way.
        if (accountData.imap4 == false) {
          if (accountData.openFolder == false)
            accountNode.setState(1);
          buildSubfolderTree(dirs[index], accountNode, style);
        }
        else {
          accountNode.setState(1);
        }
        active = true;
        accountCounter ++;
      }
    }
    // Installing the root replaces the old tree; batching ends after this so the tree repaints
    // once.
    folderTree.setRootNode(root);
    if (batched == true)
      folderTree.setBatched(false);
    // Labels are refreshed with counts now that folderNodes holds the new nodes.
    updateFolderTree();
    // With no account at all, fetching, sending, composing and most account and folder actions are
    // disabled.
    menuFileFetchAll.setEnabled(active);
    menuFileFetchMail.setEnabled(active);
    menuFileFetchNews.setEnabled(active);
    menuAccountFetch.setEnabled(active);
    menuAccountSend.setEnabled(active);
    menuAccountDelete.setEnabled(active);
    menuAccountEmptyTrash.setEnabled(active);
    menuAccountProperties.setEnabled(active);
    menuFolderCreateAtRoot.setEnabled(active);
    menuFolderCreateAsChild.setEnabled(active);
    menuFolderDelete.setEnabled(active);
    menuFolderReindex.setEnabled(active);
    menuFolderProperties.setEnabled(active);
    buttonFetch.setEnabled(active);
    buttonSend.setEnabled(active);
    buttonCompose.setEnabled(active);
    // Reselect the last used folder of the last used account
    if (accountFolder != null) {
      // Only direct children of the last account are searched, so a last folder nested deeper is
      // not reselected. An IMAP4 account has no children at this point, so nothing is reselected
      // there.
      Vector children = accountFolder.getChildren();
      if (children != null) {
        for (int index = 0; index < children.size(); index ++) {
          JCOutlinerNode node = (JCOutlinerNode) children.elementAt(index);
          // The stored last folder is a location, compared without regard to case.
          if (((FolderData) node.getUserData()).getLocation().equalsIgnoreCase(
            mailerCfg.getLastFolder()) == true) {
            // A synthetic Event targeting the node is passed along, and the node is selected as
            // well as focused.
            folderTree.setFocusNode(node, new Event(folderTree, 0, node));
            folderTree.selectNode(node, new Event(folderTree, 0, node));
            break;
          }
        }
      }
    }
    // Marks the end of tree loading in the status bar.
    fetchStatus.setText("Idle");
  }
  /** Read folder data files and create folder tree */
  private void buildSubfolderTree(String location,
    JCOutlinerFolderNode parent, JCOutlinerNodeStyle style) {
    // Adds one node per subfolder of location under parent and recurses into each one that has
    // subfolders of its own. childrenSorted holds the descriptions already added at this level,
    // kept sorted, so each node is inserted where its description belongs.
    Vector childrenSorted = new Vector();
    // Only accepted directories are considered, and each must contain a "settings" file to become
    // a folder.
    String dirs[] = new File(location).list(this);
    for (int index = 0; index < dirs.length; index ++) {
      if (new File(location.concat("/").concat(dirs[index]).concat(
        "/settings")).exists() == true) {
        FolderData folderData = new FolderData(location.concat("/").concat(
          dirs[index]));
        // Finds the insertion point by case-sensitive comparison: with "Inbox" and "Sent" present,
        // "Outbox" goes to position 1, and a lowercase "archive" goes after "Sent".
        int position = 0;
        while ((position < childrenSorted.size()) &&
          ((((java.lang.String) childrenSorted.elementAt(position)).compareTo(
          folderData.getDescription())) < 0))
          position ++;
        childrenSorted.insertElementAt(folderData.getDescription(), position);
        // A folder with subfolders becomes an expandable node and is filled recursively; one
        // without becomes a leaf.
        if (hasSubfolders(location.concat("/").concat(dirs[index])) == true) {
          JCOutlinerFolderNode node = new JCOutlinerFolderNode(folderData.getDescription());
          node.setStyle(style);
          node.setUserData(folderData);
          folderNodes.addElement(node);
          parent.addNode(node, position);
          // A folder saved as closed is collapsed again with state 1, the value
          // outlinerFolderStateChangeEnd records as openFolder false.
          if (folderData.openFolder == false)
            node.setState(1);
          buildSubfolderTree(location.concat("/").concat(dirs[index]),
            node, style);
        }
        else {
          // Leaf folders also go into folderNodes so their counts can be updated by location.
          JCOutlinerNode node = new JCOutlinerNode(folderData.getDescription());
          node.setStyle(style);
          node.setUserData(folderData);
          folderNodes.addElement(node);
          parent.addNode(node, position);
        }
      }
    }
  }
  /** Update folders names including number of unreaded messages */
  void updateFolderTree() {
    // Rebuilds each local folder's label and icon from its stored counts. A folder with 3 unread
    // messages and the unread flag set shows "Inbox (3)"; failing that, with 12 messages and the
    // any-mail flag it shows "Inbox (12)"; otherwise the bare description.
    for (int index = 0; index < folderNodes.size(); index ++) {
      JCOutlinerNode node =
        (JCOutlinerNode) folderNodes.elementAt(index);
      if (node.getUserData() instanceof FolderData) {
        FolderData folderData = (FolderData) node.getUserData();
        // Folders with neither display flag set keep whatever label and style they already have.
        if ((folderData.getUnreadMailIcon() == true) ||
          (folderData.getAnyMailIcon() == true)) {
          if ((folderData.unreaded > 0) &&
            (folderData.getUnreadMailIcon() == true)) {
            node.setLabel(folderData.getDescription().concat(" (").concat(
              Integer.toString(folderData.unreaded)).concat(")"));
            node.setStyle(hasNewMessages);
          }
          else {
            if ((folderData.messages > 0) &&
              (folderData.getAnyMailIcon() == true)) {
              node.setLabel(folderData.getDescription().concat(" (").concat(
                Integer.toString(folderData.messages)).concat(")"));
              node.setStyle(hasMessages);
            }
            else {
              node.setLabel(folderData.getDescription());
              node.setStyle(style);
            }
          }
        }
      }
    }
    // One change notice for the root repaints the whole tree after all labels changed.
    folderTree.folderChanged(folderTree.getRootNode());
  }
  /**
   * Records a last-received value on the first local folder whose location matches, ignoring case;
   * later matches and IMAP4 folders are not touched.
   */
  void setLastReceived(String folder, int messages) {
    for (int index = 0; index < folderNodes.size(); index ++) {
      JCOutlinerNode node =
        (JCOutlinerNode) folderNodes.elementAt(index);
      if (node.getUserData() instanceof FolderData) {
        FolderData folderData = (FolderData) node.getUserData();
        if (folderData.getLocation().equalsIgnoreCase(folder) == true) {
          folderData.setLastReceived(messages);
          break;
        }
      }
    }
  }
  /**
   * Whether the folder of this node shows the recipient in place of the sender. IMAP4 folder nodes
   * carry no folder data: there the outbox, sent mail and drafts folders named in the account do,
   * as on selection.
   */
  private boolean swapFromTo(JCOutlinerNode node) {
    if (node.getUserData() != null)
      return ((FolderData) node.getUserData()).swapFromTo();
    String folder = node.getLabelString();
    return folder.equalsIgnoreCase(currentAccount.outboxFolder) ||
      folder.equalsIgnoreCase(currentAccount.sentMailFolder) ||
      folder.equalsIgnoreCase(currentAccount.draftsFolder);
  }
  /** Update message counters on folder list */
  void setFolderMessages(String folder, int messages, int unreaded) {
    // Updates one local folder's counters and label. For each counter, -1 adds one, -3 subtracts
    // one but not below zero, -2 keeps it, and any other value replaces it. Moving an unread
    // message, for example, calls (-1, -1) on the target and (-3, -3) on the source.
    for (int index = 0; index < folderNodes.size(); index ++) {
      JCOutlinerNode node =
        (JCOutlinerNode) folderNodes.elementAt(index);
      if (node.getUserData() instanceof FolderData) {
        FolderData folderData = (FolderData) node.getUserData();
        if (folderData.getLocation().equalsIgnoreCase(folder) == true) {
          // An IMAP4 destination name matches no node in folderNodes, so calls with server folder
          // names change nothing.
          if (messages == -1)
            folderData.messages ++;
          else {
            if (messages == -3) {
              if (folderData.messages > 0)
                folderData.messages --;
            }
            else {
              if (messages != -2)
                folderData.messages = messages;
            }
          }
          if (unreaded == -1)
            folderData.unreaded ++;
          else {
            if (unreaded == -3) {
              if (folderData.unreaded > 0)
                folderData.unreaded --;
            }
            else {
              if (unreaded != -2)
                folderData.unreaded = unreaded;
            }
          }
          // Unread display takes priority over the total, using the same rules as
          // updateFolderTree.
          if ((folderData.unreaded > 0) &&
            (folderData.getUnreadMailIcon() == true)) {
            node.setLabel(folderData.getDescription().concat(" (").concat(
              Integer.toString(folderData.unreaded)).concat(")"));
            node.setStyle(hasNewMessages);
          }
          else {
            if ((folderData.messages > 0) &&
              (folderData.getAnyMailIcon() == true)) {
              node.setLabel(folderData.getDescription().concat(" (").concat(
                Integer.toString(folderData.messages)).concat(")"));
              node.setStyle(hasMessages);
            }
            else {
              node.setLabel(folderData.getDescription());
              node.setStyle(style);
            }
          }
          // Counts are saved to the folder's data right away, so they survive without a reindex.
          folderData.update();
          // Notifying the parent is enough to repaint the changed node; the loop stops at the
          // first match.
          folderTree.folderChanged(node.getParent());
          break;
        }
      }
    }
  }
  /**
   * Lists location without the account filter, so any entry holding a "settings" file counts as a
   * subfolder.
   */
  private boolean hasSubfolders(String location) {
    String dirs[] = new File(location).list();
    for (int index = 0; index < dirs.length; index ++) {
      if (new File(location.concat("/").concat(dirs[index]).concat(
        "/settings")).exists() == true)
        return true;
    }
    return false;
  }
  /**
   * Deletes depth first: files are removed and directories recursed into, then the emptied
   * directory itself. Results of File.delete are not checked.
   */
  private void deleteDirectory(String location) {
    File directory = new File(location);
    String dirs[] = directory.list();
    for (int index = 0; index < dirs.length; index ++) {
      File entry = new File(location.concat("/").concat(dirs[index]));
      if (entry.isDirectory() == true) {
        deleteDirectory(location.concat("/").concat(dirs[index]));
      }
      else {
        entry.delete();
      }
    }
    directory.delete();
  }
  /**
   * Opens a compose window with the selected message prepared as a reply to the sender, or to all
   * when all is true, quoted or not. A local mail message is then marked answered in the index.
   */
  private void replyMessage(boolean all, boolean quote) {
    int index = messageList.getSelectedIndex();
    if (index == -1)
      return;
    // The window is sized and shown from the configuration before its text is filled in.
    MessageComposeWindow composeWindow = new MessageComposeWindow(currentAccount.newsAccount);
    composeWindow.validate();
    composeWindow.setSize(mailerCfg.getComposeWindowSize().width,
      mailerCfg.getComposeWindowSize().height);
    composeWindow.setLocation(mailerCfg.getComposeWindowLocation());
    composeWindow.setVisible(true);
    composeWindow.accountData = currentAccount;
    // IMAP4 replies read temp.pop, the copy itemStateChanged fetched for the preview, so they
    // depend on the message having been previewed first.
    if (currentAccount.imap4 == true) {
      if (composeWindow.readReplyText("temp.pop", all, false, quote) == false) {
        // If the reply text cannot be read, the window is closed and the main window shown again.
        composeWindow.dispose();
        setVisible(true);
        return;
      }
    }
    else {
      if (composeWindow.readReplyText(folderIndex.getField(index, FolderIndex.FILE),
        all, currentAccount.newsAccount, quote) == false) {
        composeWindow.dispose();
        setVisible(true);
        return;
      }
    }
    // For IMAP4 folder nodes this is null; it is used only in the local and news branches below.
    FolderData folderData = (FolderData)
      folderTree.getSelectedNode().getUserData();
    // The answered state is saved only for local indexes, and the row's icon is redrawn with the
    // folder's column swap.
    if (currentAccount.imap4 == false) {
      folderIndex.setMessageState(index, FolderIndex.ANSWERED);
      updateMessageState(index, folderData.swapFromTo());
      folderIndex.update();
    }
    // A news reply can be sent at once unless it comes from the news Outbox or Drafts folder.
    if (currentAccount.newsAccount == true) {
      if ((folderData.getDescription().equalsIgnoreCase("Outbox") == false) &&
        (folderData.getDescription().equalsIgnoreCase("Drafts") == false))
        composeWindow.setSendButtons(true);
    }
    composeWindow.mailClient = this;
    composeWindow.mailerCfg = mailerCfg;
    // The local outbox is always set; IMAP4 accounts also get their server outbox and drafts
    // folders.
    composeWindow.setOutboxFolder(currentAccount.getLocation().concat("/outbox"));
    if (currentAccount.imap4 == true) {
      composeWindow.setImapOutboxFolder(currentAccount.outboxFolder);
      composeWindow.setDraftsFolder(currentAccount.draftsFolder);
    }
    else {
      composeWindow.setDraftsFolder(currentAccount.getLocation().concat("/drafts"));
    }
    composeWindow.readSignatureList();
    composeWindow.setSignature(currentAccount.getSignatureFile());
    composeWindow.setTitle("New Message - ".concat(currentAccount.getDescription()));
    // Focus goes to the body because the recipient is already filled from the original message.
    composeWindow.body.requestFocus();
  }
  /**
   * Opens a compose window carrying the selected message as a forward; the folders and signature
   * are set before the forward text is read.
   */
  private void forwardMessage() {
    int index = messageList.getSelectedIndex();
    if (index == -1)
      return;
    MessageComposeWindow composeWindow = new MessageComposeWindow(currentAccount.newsAccount);
    composeWindow.validate();
    composeWindow.setSize(mailerCfg.getComposeWindowSize().width,
      mailerCfg.getComposeWindowSize().height);
    composeWindow.setLocation(mailerCfg.getComposeWindowLocation());
    composeWindow.setVisible(true);
    composeWindow.mailClient = this;
    composeWindow.mailerCfg = mailerCfg;
    composeWindow.setOutboxFolder(currentAccount.getLocation().concat("/outbox"));
    if (currentAccount.imap4 == true) {
      composeWindow.setImapOutboxFolder(currentAccount.outboxFolder);
      composeWindow.setDraftsFolder(currentAccount.draftsFolder);
    }
    else {
      composeWindow.setDraftsFolder(currentAccount.getLocation().concat("/drafts"));
    }
    composeWindow.accountData = currentAccount;
    composeWindow.setTitle("New Message - ".concat(currentAccount.getDescription()));
    composeWindow.readSignatureList();
    composeWindow.setSignature(currentAccount.getSignatureFile());
    // As with replies, IMAP4 forwards read the previewed temp.pop.
    if (currentAccount.imap4 == true) {
      composeWindow.readForwardText("temp.pop");
    }
    else {
      composeWindow.readForwardText(folderIndex.getField(index, FolderIndex.FILE));
    }
  }
  /**
     Moves the selected messages to another folder. IMAP4 and local
     (pop3/fs) accounts are handled differently.
  */
  private void moveMessage() {
    int indexes[] = messageList.getSelectedIndexes();
    if (indexes.length == 0)
      return;
    folderSummary.setText("Moving Messages ...");
    // The folder dialog returns a location, a local folder path or an IMAP4 folder name, and the
    // chosen account; null means cancelled.
    SelectFolder selectFolder = new SelectFolder(this);
    selectFolder.currentAccount = currentAccount.getDescription();
    // Messages moved to an IMAP4 account are appended to the server folder,
    // otherwise they are moved or copied into the local destination folder.
    String location = selectFolder.doModal();
    if (location != null) {
      // A pending mark-as-read is cancelled because the rows it refers to are about to move.
      setReadedTime = -1;
      // Only local moves delete list rows one by one, so only they batch repaints; IMAP4 rebuilds
      // the list afterwards.
      if (currentAccount.imap4 == false)
        messageList.setBatched(true);
      // Rows are handled from the highest selected index down, so deleting a row never shifts one
      // still to come: with [2, 5], row 5 goes first and row 2 keeps its number.
      for (int index = indexes.length - 1; index >= 0; index --) {
        if (currentAccount.imap4 == true) {
          // An IMAP4 row keeps its server message number in the file field (10), which stays
          // right after the list is sorted.
          int serverNumber = Integer.parseInt(folderIndex.getField(indexes[index], FolderIndex.FILE));
          // The server message is copied into "tempcpy.tmp", which is then appended or copied to
          // the target and deleted.
          currentAccount.server.readMessage(serverNumber, "tempcpy.tmp");
          // An IMAP4 target gets its own connection for each message: connect, login, append,
          // logout, close.
          if (selectFolder.account.imap4 == true) {
            Imap4 imap4 = new Imap4(this, selectFolder.account);
            imap4.mailClient = this;
            if (imap4.connect() == true) {
              if (imap4.login() == true) {
                imap4.appendMessage("tempcpy.tmp", location);
                imap4.logout();
              }
              imap4.close();
            }
          }
          else {
            // A local target receives a copy of the temporary file.
            folderIndex.copy("tempcpy.tmp", location);
          }
          new File("tempcpy.tmp").delete();
          // The source is deleted on the server and flagged in the index, and the row stays until
          // the list is rebuilt below.
          currentAccount.server.delete(serverNumber, false);
          folderIndex.setDeleted(indexes[index], true);
        }
        else {
          // The state is read before the move, because after it the entry no longer belongs to
          // this index.
          int messageState = folderIndex.getMessageState(indexes[index]);
          // Local to IMAP4: the local entry is deleted only if the append succeeded.
          if (selectFolder.account.imap4 == true) {
            Imap4 imap4 = new Imap4(this, selectFolder.account);
            imap4.mailClient = this;
            if (imap4.connect() == true) {
              if (imap4.login() == true) {
                if (imap4.appendMessage(folderIndex.getField(indexes[index], FolderIndex.FILE),
                  location) == true)
                  folderIndex.delete(indexes[index]);
                imap4.logout();
              }
              imap4.close();
            }
          }
          else {
            // A failed local move skips this message, leaving its row and counts unchanged.
            if (folderIndex.move(indexes[index], location) == false)
              continue;
          }
          messageList.deleteItem(indexes[index]);
          // Set destiny messages
          if (messageState == FolderIndex.UNREADED) {
            // An unread message raises both counts of the target and lowers both of the source; a
            // read one changes only the totals.
            setFolderMessages(location, -1, -1);
            // Set source messages
            setFolderMessages(folderIndex.getLocation(), -3, -3);
          }
          else {
            setFolderMessages(location, -1, -2);
            // Set source messages
            setFolderMessages(folderIndex.getLocation(), -3, -2);
          }
        }
      }
      // IMAP4 lists are rebuilt, swapping columns for the outbox, sent and drafts folders; a
      // single moved row is selected again at its old position.
      if (currentAccount.imap4 == true) {
        JCOutlinerNode node = folderTree.getSelectedNode();
        if ((node.getLabelString().equalsIgnoreCase(
          currentAccount.outboxFolder) == true) ||
          (node.getLabelString().equalsIgnoreCase(
          currentAccount.sentMailFolder) == true) ||
          (node.getLabelString().equalsIgnoreCase(
          currentAccount.draftsFolder) == true)) {
          updateMessageList(true);
        }
        else {
          updateMessageList(false);
        }
        updateFolderSummary();
        if (indexes.length == 1)
          messageList.select(indexes[0]);
      }
      else {
        // The local index is saved once after all moves, then painting resumes and message actions
        // are disabled because nothing is selected.
        folderIndex.update();
        messageList.setBatched(false);
        updateFolderSummary();
        enableMessageItems(false);
      }
    }
    // The preview is cleared even when the dialog was cancelled.
    body.setText("");
    updateFolderSummary();
  }
  /**
   * Copies the selected messages to a chosen folder, through a temporary file for IMAP4 sources.
   * Nothing is removed, so the order of processing does not matter.
   */
  private void copyMessage() {
    int indexes[] = messageList.getSelectedIndexes();
    if (indexes.length == 0)
      return;
    folderSummary.setText("Copying Messages ...");
    SelectFolder selectFolder = new SelectFolder(this);
    selectFolder.currentAccount = currentAccount.getDescription();
    // Messages copied to an IMAP4 account are appended to the server folder,
    // otherwise they are copied into the local destination folder.
    String location = selectFolder.doModal();
    if (location != null) {
      for (int index = 0; index < indexes.length; index ++) {
        if (currentAccount.imap4 == true) {
          int serverNumber = Integer.parseInt(folderIndex.getField(indexes[index], FolderIndex.FILE));
          currentAccount.server.readMessage(serverNumber, "tempcpy.tmp");
          if (selectFolder.account.imap4 == true) {
            Imap4 imap4 = new Imap4(this, selectFolder.account);
            if (imap4.connect() == true) {
              if (imap4.login() == true) {
                imap4.appendMessage("tempcpy.tmp", location);
                imap4.logout();
              }
              imap4.close();
            }
          }
          else {
            folderIndex.copy("tempcpy.tmp", location);
          }
          new File("tempcpy.tmp").delete();
        }
        else {
          if (selectFolder.account.imap4 == true) {
            Imap4 imap4 = new Imap4(this, selectFolder.account);
            if (imap4.connect() == true) {
              if (imap4.login() == true) {
                imap4.appendMessage(folderIndex.getField(indexes[index], FolderIndex.FILE),
                  location);
                imap4.logout();
              }
              imap4.close();
            }
          }
          else {
            folderIndex.copy(indexes[index], location);
          }
        }
        // Set destiny messages
        if (folderIndex.getMessageState(indexes[index]) == FolderIndex.UNREADED) {
          // The target's counts follow the source state: an unread copy adds to both counts, a
          // read one only to the total. IMAP4 targets match no folder node and stay unchanged.
          setFolderMessages(location, -1, -1);
        }
        else {
          setFolderMessages(location, -1, -2);
        }
      }
    }
    updateFolderSummary();
  }
  /**
   * Opens a blank compose window.
   */
  private void composeMessage() {
    composeMessage(null);
  }
  /**
   * Opens a compose window for the current account; recipient is filled in when the window is
   * opened from an address link in the preview.
   */
  private void composeMessage(String recipient) {
    MessageComposeWindow composeWindow =
      new MessageComposeWindow(currentAccount.newsAccount);
    composeWindow.validate();
    composeWindow.setSize(mailerCfg.getComposeWindowSize().width,
      mailerCfg.getComposeWindowSize().height);
    composeWindow.setLocation(mailerCfg.getComposeWindowLocation());
    composeWindow.setVisible(true);
    composeWindow.mailClient = this;
    composeWindow.mailerCfg = mailerCfg;
    composeWindow.setOutboxFolder(currentAccount.getLocation().concat("/outbox"));
    if (currentAccount.imap4 == true) {
      composeWindow.setImapOutboxFolder(currentAccount.outboxFolder);
      composeWindow.setDraftsFolder(currentAccount.draftsFolder);
    }
    else {
      composeWindow.setDraftsFolder(currentAccount.getLocation().concat("/drafts"));
    }
    composeWindow.accountData = currentAccount;
    composeWindow.readSignatureList();
    composeWindow.setSignature(currentAccount.getSignatureFile());
    composeWindow.setTitle("New Message - ".concat(currentAccount.getDescription()));
    composeWindow.toEntry.requestFocus();
    // A news message composed inside a newsgroup folder is addressed to that group, except in the
    // news Outbox and Drafts folders.
    if (currentAccount.newsAccount == true) {
      JCOutlinerNode node = folderTree.getSelectedNode();
      if (node.getUserData() instanceof FolderData) {
        FolderData folderData = (FolderData) node.getUserData();
        if (folderData.getDescription().equalsIgnoreCase("Outbox") == false &&
          folderData.getDescription().equalsIgnoreCase("Drafts") == false) {
          composeWindow.newsgroup.setText(folderData.getDescription());
          composeWindow.setSendButtons(true);
        }
      }
    }
    // The recipient goes into both the visible field and the address list, and focus moves on to
    // the subject.
    if (recipient != null) {
      composeWindow.to.add(recipient);
      composeWindow.toList.addElement(recipient);
      composeWindow.setSendButtons(true);
      composeWindow.subject.requestFocus();
    }
  }
  /**
   * Deletes the selected messages after an optional confirmation: IMAP4 messages are flagged on
   * the server; local mail goes to the account's trash, or is removed if already in trash or if it
   * is news.
   */
  private void deleteMessage() {
    int indexes[] = messageList.getSelectedIndexes();
    if (indexes.length == 0)
      return;
    // The confirmation text matches the number of selected messages.
    if (mailerCfg.messageDeletion == true) {
      MsgBox1 msg = new MsgBox1(this);
      if (indexes.length == 1)
        msg.setMessage("Do you really want to delete this message?");
      else
        msg.setMessage("Do you really want to delete these messages?");
      if (msg.doModal() == false)
        return;
    }
    folderSummary.setText("Deleting Messages ...");
    if (currentAccount.imap4 == true) {
      // On IMAP4 a message is only flagged. State 5 marks an already flagged message and is
      // skipped, and undeleteMessage reverses the flag. The server number is the row's field 10, as
      // in moveMessage.
      for (int index = indexes.length - 1; index >= 0; index --) {
        int serverNumber = Integer.parseInt(folderIndex.getField(indexes[index], FolderIndex.FILE));
        if (folderIndex.getMessageState(indexes[index]) != FolderIndex.DELETED) {
          currentAccount.server.delete(serverNumber, false);
          folderIndex.setDeleted(indexes[index], true);
        }
      }
      // IMAP4 rows are redrawn from the index with no column swap and a single row is selected
      // again.
      updateMessageList(false);
      updateFolderSummary();
      if (indexes.length == 1)
        messageList.select(indexes[0]);
    }
    else {
      // A pending mark-as-read is cancelled because rows are about to disappear.
      setReadedTime = -1;
      // Holds the loop position of the first failure, or -1 when every message was handled.
      int failed = -1;
      for (int index = indexes.length - 1; index >= 0; index --) {
        // Local mail outside the trash folder is moved to trash. Messages already in trash, and
        // news articles, are deleted outright. A failed move or delete stops the loop at once;
        // the messages done before it are still removed below, and the failed one and the rest
        // stay. If the first one fails, nothing changes.
        if ((currentAccount.newsAccount == false) &&
          (folderIndex.getLocation().equalsIgnoreCase(
          currentAccount.getLocation().concat("/trash")) == false)) {
          if (folderIndex.move(indexes[index],
            currentAccount.getLocation().concat("/trash")) == false) {
            failed = index;
            break;
          }
          setFolderMessages(currentAccount.getLocation().concat("/trash"), -1, -2);
        }
        else {
          if (folderIndex.delete(indexes[index]) == false) {
            failed = index;
            break;
          }
        }
      }
      // A failure at the first processed, highest, row means nothing changed. With [1, 4, 7], a
      // failure on 4 after 7 is moved gives failed = 1, and only row 7 is removed below.
      if (failed == indexes.length - 1)
        return;
      // The index and folder counts are saved before the rows are removed from the list.
      folderIndex.update();
      enableMessageItems(false);
      updateFolderSummary();
      setFolderMessages(folderIndex.getLocation(), folderIndex.getNumber(),
        folderIndex.getUnreaded());
      messageList.setBatched(true);
      // Only positions after the failure are removed, keeping rows whose messages were not moved
      // or deleted.
      for (int index = indexes.length - 1; index > failed; index --) {
        messageList.deleteItem(indexes[index]);
      }
      messageList.setBatched(false);
      if (indexes.length == 1) {
        if (folderIndex.getNumber() == 0) {
          body.setText("");
        }
        else {
          // After deleting row 4 of 10, setting 0 selects 3, setting 1 selects 4 (now the next
          // message), and any other setting selects 0. Deleting the last row, 9 of 10, with
          // setting 1 selects the new last row, 8.
          int selectedIndex = 0;
          // Select the previous message
          if (mailerCfg.afterDeleteDisplay == 0) {
            if (indexes[0] > 0)
              selectedIndex = indexes[0] - 1;
            else
              selectedIndex = indexes[0];
          }
          // Select the next message
          else if (mailerCfg.afterDeleteDisplay == 1) {
            if (indexes[0] >= folderIndex.getNumber())
              selectedIndex = folderIndex.getNumber() - 1;
            else
              selectedIndex = indexes[0];
          }
          // Otherwise, select the first message
          else {
            selectedIndex = 0;
          }
          messageList.select(selectedIndex);
        }
      }
      else {
        body.setText("");
      }
    }
  }
  /**
   * Clears the deleted flag of the selected IMAP4 messages; local accounts are ignored.
   */
  private void undeleteMessage() {
    int indexes[] = messageList.getSelectedIndexes();
    if (indexes.length == 0)
      return;
    if (currentAccount.imap4 == false)
      return;
    folderSummary.setText("Undeleting Messages ...");
    for (int index = indexes.length - 1; index >= 0; index --) {
      int serverNumber = Integer.parseInt(folderIndex.getField(indexes[index], FolderIndex.FILE));
      if (folderIndex.getMessageState(indexes[index]) == FolderIndex.DELETED) {
        currentAccount.server.unDelete(serverNumber);
        folderIndex.setDeleted(indexes[index], false);
      }
    }
    updateMessageList(false);
    updateFolderSummary();
    if (indexes.length == 1)
      messageList.select(indexes[0]);
  }
  /**
   * Deletes every message in the displayed folder after an optional confirmation, moving local
   * mail to trash as deleteMessage does. Each message that fails is skipped and its row kept.
   */
  private void deleteAllMessages() {
    if (mailerCfg.messageDeletion == true) {
      MsgBox1 msg = new MsgBox1(this);
      msg.setMessage("Do you really want to delete all messages?");
      if (msg.doModal() == false)
        return;
    }
    folderSummary.setText("Deleting Messages ...");
    messageList.setBatched(true);
    // Counting down keeps the remaining row numbers valid while rows are removed.
    for (int index = folderIndex.getNumber() - 1; index >= 0; index --) {
      if ((currentAccount.newsAccount == false) &&
        (folderIndex.getLocation().equalsIgnoreCase(
        currentAccount.getLocation().concat("/trash")) == false)) {
        if (folderIndex.move(index, currentAccount.getLocation().concat(
          "/trash")) == false)
          continue;
        // Each moved message adds one to the trash total and is counted as read there.
        setFolderMessages(currentAccount.getLocation().concat("/trash"), -1, -2);
      }
      else {
        if (folderIndex.delete(index) == false)
          continue;
      }
      messageList.deleteItem(index);
    }
    // The index is saved once after the loop, then the folder's counts are recalculated from it.
    folderIndex.update();
    messageList.setBatched(false);
    enableMessageItems(false);
    updateFolderSummary();
    setFolderMessages(folderIndex.getLocation(), folderIndex.getNumber(),
      folderIndex.getUnreaded());
    body.setText("");
  }
  /**
   * Empties the current account's trash after an optional confirmation. When the trash is not
   * displayed, its index is opened on its own; otherwise the visible list is emptied as well.
   */
  private void emptyTrashFolder() {
    if (mailerCfg.messageDeletion == true) {
      MsgBox1 msg = new MsgBox1(this);
      msg.setMessage("Do you really want to delete all messages?");
      if (msg.doModal() == false)
        return;
    }
    folderSummary.setText("Deleting Messages ...");
    if (folderIndex.getLocation().equalsIgnoreCase(
      currentAccount.getLocation().concat("/trash")) == false) {
      // A separate index for the trash, with every entry deleted from the end, leaves the
      // displayed folder untouched.
      FolderIndex trash =
        new FolderIndex(currentAccount.getLocation().concat("/trash"));
      for (int index = trash.getNumber() - 1; index >= 0; index --) {
        trash.delete(index);
      }
      trash.update();
      setFolderMessages(trash.getLocation(), trash.getNumber(),
        trash.getUnreaded());
    }
    else {
      // Here the displayed folder is the trash, so each message goes through folderIndex.delete
      // and its row is removed.
      messageList.setBatched(true);
      for (int index = folderIndex.getNumber() - 1; index >= 0; index --) {
        if ((currentAccount.newsAccount == false) &&
          (folderIndex.getLocation().equalsIgnoreCase(
          currentAccount.getLocation().concat("/trash")) == false)) {
          if (folderIndex.move(index, currentAccount.getLocation().concat(
            "/trash")) == false)
            continue;
          setFolderMessages(currentAccount.getLocation().concat("/trash"), -1, -2);
        }
        else {
          if (folderIndex.delete(index) == false)
            continue;
        }
        messageList.deleteItem(index);
      }
      folderIndex.update();
      messageList.setBatched(false);
      enableMessageItems(false);
      updateFolderSummary();
      setFolderMessages(folderIndex.getLocation(), folderIndex.getNumber(),
        folderIndex.getUnreaded());
      body.setText("");
    }
  }
  /**
   * Opens the selected message in a read window, reusing an open window bound to the same index.
   * Marks it read and, for local accounts, updates the row, summary and folder counts.
   */
  private synchronized void readMessage() {
    int index = messageList.getSelectedIndex();
    if (index == -1)
      return;
    for (int item = 0; item < messageWindows.size(); item ++) {
      MessageReadWindow window =
        (MessageReadWindow) messageWindows.elementAt(item);
      // Identity comparison: only a window sharing this exact index object is reused, and
      // readFolderIndex makes that happen for the same folder location.
      if ((window.folderIndex == folderIndex)) {
        window.setVisible(true);
        window.read(index);
        folderIndex.setReaded(index, true);
        if (currentAccount.imap4 == false) {
        FolderData folderData =
          (FolderData) folderTree.getSelectedNode().getUserData();
        updateMessageState(index, folderData.swapFromTo());
        updateFolderSummary();
        setFolderMessages(folderData.getLocation(), folderIndex.getNumber(),
          folderIndex.getUnreaded());
        }
        return;
      }
    }
    JCOutlinerNode selectedNode = folderTree.getSelectedNode();
    // Don't show a non-folder item
    if ((selectedNode == null) || (selectedNode.getUserData() instanceof AccountData)) {
      return;
    }
    // A new window shares folderIndex, so its reads and state changes act on the same entries as
    // the list.
    MessageReadWindow readWindow = new MessageReadWindow(folderIndex);
    readWindow.setSize(
      mailerCfg.getReadWindowSize().width, mailerCfg.getReadWindowSize().height);
    readWindow.setLocation(mailerCfg.getReadWindowLocation());
    readWindow.mailerCfg = mailerCfg;
    readWindow.validate();
    readWindow.setVisible(true);
    // One adapter handles the read window's window events and its keys, and the window keeps it
    // for navigation.
    MessageNavigationAdapter adapter = new MessageNavigationAdapter(this, readWindow);
    readWindow.addWindowListener(adapter);
    readWindow.addKeyListener(adapter);
    readWindow.body.addKeyListener(adapter);
    readWindow.navigationListener = adapter;
    readWindow.accountData = currentAccount;
    readWindow.read(index);
    folderIndex.setReaded(index, true);
    FolderData folderData =
      (FolderData) selectedNode.getUserData();
    if (currentAccount.imap4 == false) {
      updateMessageState(index, folderData.swapFromTo());
      updateFolderSummary();
    }
    // The read window shows its own counts, in the singular for exactly one message.
    if (readWindow.folderIndex.getNumber() == 1)
      readWindow.statusBar1.setText(
        Integer.toString(readWindow.folderIndex.getNumber()).concat(
        " message in folder (").concat(
        Integer.toString(readWindow.folderIndex.getUnreaded())).concat(
        " unread)"));
    else
      readWindow.statusBar1.setText(
        Integer.toString(readWindow.folderIndex.getNumber()).concat(
        " messages in folder (").concat(
        Integer.toString(readWindow.folderIndex.getUnreaded())).concat(
        " unread)"));
    // Registering the window lets readFolderIndex and later reads find and reuse it.
    messageWindows.addElement(readWindow);
    if (currentAccount.imap4 == false) {
    setFolderMessages(folderData.getLocation(), folderIndex.getNumber(),
      folderIndex.getUnreaded());
    }
  }
  /**
   * Rebuilds a single list row from its index entry with the configured columns, matching
   * updateMessageList; a negative row is ignored.
   */
  void updateMessageState(int item, boolean swap) {
    if (item < 0)
      return;
    Vector list = new Vector();
    for (int column = 0; column < mailerCfg.getColumns(); column ++) {
      int columnItem = mailerCfg.getColumnItem(column);
      // The state column shows an icon per message state and an empty cell for any other state.
      if (columnItem == FolderIndex.STATE) {
        switch (folderIndex.getMessageState(item)) {
          case FolderIndex.UNREADED :
            list.addElement(JCUtilConverter.toImage(
              null, "icons/unreaded.gif"));
            break;
          case FolderIndex.ANSWERED :
            list.addElement(JCUtilConverter.toImage(
              null, "icons/answered.gif"));
            break;
          case FolderIndex.EDITABLE :
            list.addElement(JCUtilConverter.toImage(
              null, "icons/editable.gif"));
            break;
          case FolderIndex.OUTGOING :
            list.addElement(JCUtilConverter.toImage(
              null, "icons/outgoing.gif"));
            break;
          case FolderIndex.DELETED :
            list.addElement(JCUtilConverter.toImage(
              null, "icons/unread3.gif"));
            break;
          default :
            list.addElement("");
            break;
        }
      }
      else if (columnItem == FolderIndex.ATTACHMENT) {
        // The attachment flag is the text "1" in the index; any other value leaves the cell empty.
        if (folderIndex.getField(item, FolderIndex.ATTACHMENT).equals("1") == true) {
          list.addElement(JCUtilConverter.toImage(
            null, "icons/attach1.gif"));
        }
        else {
          list.addElement("");
        }
      }
      else {
        // Swap sender and recipient columns
        if (swap == true) {
          // In outbox-like folders the sender columns show recipient fields and the reverse, so
          // "From Name" displays the To name.
          if (columnItem == FolderIndex.FROM_NAME)
            columnItem = FolderIndex.TO_NAME;
          else if (columnItem == FolderIndex.FROM_EMAIL)
            columnItem = FolderIndex.TO_EMAIL;
          else if (columnItem == FolderIndex.TO_NAME)
            columnItem = FolderIndex.FROM_NAME;
          else if (columnItem == FolderIndex.TO_EMAIL)
            columnItem = FolderIndex.FROM_EMAIL;
        }
        list.addElement(folderIndex.getField(item, columnItem));
      }
    }
    // The row is replaced in place, keeping its position and selection.
    messageList.replaceItem(list, item);
  }
  void updateFolderSummary() {
    // Exactly one message uses the singular; 0 or 5 messages give "0 messages in folder (0
    // unread)" and "5 messages in folder (2 unread)".
    if (folderIndex.getNumber() == 1)
      folderSummary.setText(
        Integer.toString(folderIndex.getNumber()).concat(
        " message in folder (").concat(
        Integer.toString(folderIndex.getUnreaded())).concat(
        " unread)"));
    else
      folderSummary.setText(
        Integer.toString(folderIndex.getNumber()).concat(
        " messages in folder (").concat(
        Integer.toString(folderIndex.getUnreaded())).concat(
        " unread)"));
  }
  void enableMessageItems(boolean enable) {
    // Switches every message action on or off together, except Up and Down, which follow the
    // selection, Undelete, which is on only for IMAP4, and Move, which is left alone for news
    // accounts.
    buttonReply.setEnabled(enable);
    buttonReplyAll.setEnabled(enable);
    buttonForward.setEnabled(enable);
    buttonCopy.setEnabled(enable);
    buttonPrint.setEnabled(enable);
    buttonDelete.setEnabled(enable);
    // Up needs a selection past the first row, and Down needs a row after the selection.
    int index = messageList.getSelectedIndex();
    if (index <= 0)
      buttonUp.setEnabled(false);
    else
      buttonUp.setEnabled(true);
    if ((index != -999) && (index + 1 < messageList.countItems()))
      buttonDown.setEnabled(true);
    else
      buttonDown.setEnabled(false);
    menuMessageReply.setEnabled(enable);
    menuMessageReplyAll.setEnabled(enable);
    menuMessageForward.setEnabled(enable);
    menuMessageRead.setEnabled(enable);
    menuMessageAttachments.setEnabled(enable);
    menuMessageSetAs.setEnabled(enable);
    menuMessageCopy.setEnabled(enable);
    menuMessagePrint.setEnabled(enable);
    menuMessageAddToAddress.setEnabled(enable);
    menuMessageDelete.setEnabled(enable);
    if (currentAccount.imap4 == true)
      menuMessageUndelete.setEnabled(enable);
    else
      menuMessageUndelete.setEnabled(false);
    if (currentAccount.newsAccount == false) {
      buttonMove.setEnabled(enable);
      menuMessageMove.setEnabled(enable);
    }
  }
  void updateMessageList(boolean swap) {
    // Refills the list from folderIndex in index order, which keeps rows and entries aligned; swap
    // exchanges sender and recipient columns. Message actions are disabled until a row is
    // selected.
    messageList.setBatched(true);
    messageList.clear();
    buttonReply.setEnabled(false);
    buttonReplyAll.setEnabled(false);
    buttonForward.setEnabled(false);
    buttonMove.setEnabled(false);
    buttonCopy.setEnabled(false);
    buttonDelete.setEnabled(false);
    buttonPrint.setEnabled(false);
    // Computed right after clearing, so Down always ends disabled here.
    int index = messageList.getSelectedIndex();
    if (index <= 0)
      buttonUp.setEnabled(false);
    else
      buttonUp.setEnabled(true);
    if ((index != -999) && (index + 1 < messageList.countItems()))
      buttonDown.setEnabled(true);
    else
      buttonDown.setEnabled(false);
    // Icons are loaded once per rebuild and shared by all rows.
    Image unreadDotBlue =
      JCUtilConverter.toImage(this, "icons/unread1.gif");
    Image unreadDot =
      JCUtilConverter.toImage(this, "icons/unread3.gif");
    Image answerArrow =
      JCUtilConverter.toImage(this, "icons/answered.gif");
    Image editMessage =
      JCUtilConverter.toImage(this, "icons/editable.gif");
    Image outgoingArrow =
      JCUtilConverter.toImage(this, "icons/outgoing.gif");
    Image messageAttach =
      JCUtilConverter.toImage(this, "icons/attach1.gif");
    for (int row = 0; row < folderIndex.getNumber(); row ++) {
      Vector list = new Vector();
      for (int column = 0; column < mailerCfg.getColumns(); column ++) {
        int columnItem = mailerCfg.getColumnItem(column);
        if (columnItem == FolderIndex.STATE) {
          switch (folderIndex.getMessageState(row)) {
            case FolderIndex.UNREADED :
              list.addElement(unreadDotBlue);
              break;
            case FolderIndex.ANSWERED :
              list.addElement(answerArrow);
              break;
            case FolderIndex.EDITABLE :
              list.addElement(editMessage);
              break;
            case FolderIndex.OUTGOING :
              list.addElement(outgoingArrow);
              break;
            case FolderIndex.DELETED :
              list.addElement(unreadDot);
              break;
            default :
              list.addElement("");
              break;
          }
        }
        else if (columnItem == FolderIndex.ATTACHMENT) {
          if (folderIndex.getField(row, FolderIndex.ATTACHMENT).equals("1") == true) {
            list.addElement(messageAttach);
          }
          else {
            list.addElement("");
          }
        }
        else {
          // Swap sender and recipient columns
          if (swap == true) {
            if (columnItem == FolderIndex.FROM_NAME)
              columnItem = FolderIndex.TO_NAME;
            else if (columnItem == FolderIndex.FROM_EMAIL)
              columnItem = FolderIndex.TO_EMAIL;
            else if (columnItem == FolderIndex.TO_NAME)
              columnItem = FolderIndex.FROM_NAME;
            else if (columnItem == FolderIndex.TO_EMAIL)
              columnItem = FolderIndex.FROM_EMAIL;
          }
          list.addElement(folderIndex.getField(row, columnItem));
        }
      }
      // Rows are added in index order, so the row number equals the index entry number.
      messageList.addItem(list);
    }
    messageList.setBatched(false);
    // The summary is refreshed from the newly listed index.
    updateFolderSummary();
  }
  private void readFolderIndex(String location, boolean swap) {
    // Loads a folder's index and redraws the list. With swap set, labels starting "From" and "To"
    // trade prefixes, so "From Name" becomes "To Name".
    messageList.clear();
    String columns = new String();
    if (swap == true) {
      for (int column = 0; column < mailerCfg.getColumns(); column ++) {
        String columnLabel = mailerCfg.getColumnLabel(column);
        if (columnLabel.startsWith("From") == true)
          columnLabel = "To".concat(columnLabel.substring(4));
        else if (columnLabel.startsWith("To") == true)
          columnLabel = "From".concat(columnLabel.substring(2));
        if (column != 0)
          columns = columns.concat(",");
        columns = columns.concat(columnLabel);
      }
    }
    else {
      for (int column = 0; column < mailerCfg.getColumns(); column ++) {
        if (column != 0)
          columns = columns.concat(",");
        columns = columns.concat(mailerCfg.getColumnLabel(column));
      }
    }
    messageList.setColumnButtons(JCUtilConverter.toStringList(columns));
    buttonReply.setEnabled(false);
    buttonReplyAll.setEnabled(false);
    buttonForward.setEnabled(false);
    buttonMove.setEnabled(false);
    buttonCopy.setEnabled(false);
    buttonDelete.setEnabled(false);
    buttonPrint.setEnabled(false);
    int index = messageList.getSelectedIndex();
    if (index <= 0)
      buttonUp.setEnabled(false);
    else
      buttonUp.setEnabled(true);
    if ((index != -999) && (index + 1 < messageList.countItems()))
      buttonDown.setEnabled(true);
    else
      buttonDown.setEnabled(false);
    // Shown while a possibly large index loads.
    folderSummary.setText("Reading folder index...");
    // Reuse the index of an open read window showing the same folder
    int item = 0;
    // Reusing the index of a read window showing the same location makes both views share one
    // index object, so their changes stay in step.
    for (item = 0; item < messageWindows.size(); item ++) {
      MessageReadWindow window =
        (MessageReadWindow) messageWindows.elementAt(item);
      if (window.folderIndex.getLocation().
        equalsIgnoreCase(location) == true) {
        folderIndex = window.folderIndex;
        break;
      }
    }
    // When the loop ran to the end, no window matched and a new index is built, from the server
    // connection for IMAP4 or from the directory otherwise.
    if (item >= messageWindows.size()) {
      if (currentAccount.imap4 == true) {
        folderIndex = new FolderIndex(currentAccount.server, location);
      }
      else {
        folderIndex = new FolderIndex(location);
      }
    }
    updateMessageList(swap);
  }
  public void actionPerformed(JCActionEvent event) {
    // A column header click sorts the list by that column
    if (event.getActionCommand() != null) {
      // A header click sorts the index by that column's item, rebuilds the list, and selects again
      // the message that was selected before, found by its file field.
      for (int column = 0; column < mailerCfg.getColumns(); column ++) {
        if (event.getActionCommand().equals(
          mailerCfg.getColumnLabel(column)) == true) {
          int columnItem = mailerCfg.getColumnItem(column);
          // The selected message's file is remembered because sorting moves it to another row.
          int selected = messageList.getSelectedIndex();
          String file = folderIndex.getField(selected, FolderIndex.FILE);
          MessageListCompare compare = new MessageListCompare(columnItem);
          // The index is sorted, not the list, so rows and entries stay aligned after the rebuild.
          folderIndex.sort(columnItem, compare);
          updateMessageList(swapFromTo(folderTree.getSelectedNode()));
          // An empty file field skips the search, leaving no row selected.
          if (file.length() > 0)
            for (int item = 0; item < folderIndex.getNumber(); item ++) {
              if (file.equals(folderIndex.getField(item, FolderIndex.FILE)) == true) {
                messageList.select(item);
                break;
              }
            }
          compare = null;
          return;
        }
      }
    }
    // Any other action is a row activation: drafts are opened for editing, everything else is
    // read.
    int selectedIndex = messageList.getSelectedIndex();
    if (currentAccount.imap4 == true) {
      // If this is the drafts folder -> edit
      JCOutlinerNode node = folderTree.getSelectedNode();
      // In the IMAP4 drafts folder, the draft is fetched by its server number into temp.pop and
      // opened for editing.
      if ((node.getLabelString().equalsIgnoreCase(
        currentAccount.draftsFolder) == true)) {
        MessageComposeWindow composeWindow = new MessageComposeWindow();
        composeWindow.validate();
        composeWindow.setSize(mailerCfg.getComposeWindowSize().width,
          mailerCfg.getComposeWindowSize().height);
        composeWindow.setLocation(mailerCfg.getComposeWindowLocation());
        composeWindow.setVisible(true);
        composeWindow.readText("temp.pop", Integer.parseInt(folderIndex.getField(
          messageList.getSelectedIndex(), FolderIndex.FILE)));
        composeWindow.mailClient = this;
        composeWindow.mailerCfg = mailerCfg;
        composeWindow.setOutboxFolder(currentAccount.getLocation().concat("/outbox"));
        composeWindow.setImapOutboxFolder(currentAccount.outboxFolder);
        composeWindow.setDraftsFolder(currentAccount.draftsFolder);
        composeWindow.accountData = currentAccount;
        composeWindow.readSignatureList();
        composeWindow.setSignature(currentAccount.getSignatureFile());
        composeWindow.setTitle("Edit Message - ".concat(currentAccount.getDescription()));
      }
      else {
        readMessage();
      }
    }
    else {
      // A local message in the editable state opens in the compose window titled for editing
      // instead of the reader.
      if (folderIndex.getMessageState(selectedIndex) == FolderIndex.EDITABLE) {
        MessageComposeWindow composeWindow = new MessageComposeWindow();
        composeWindow.validate();
        composeWindow.setSize(mailerCfg.getComposeWindowSize().width,
          mailerCfg.getComposeWindowSize().height);
        composeWindow.setLocation(mailerCfg.getComposeWindowLocation());
        composeWindow.setVisible(true);
        composeWindow.readText(folderIndex.getField(selectedIndex, FolderIndex.FILE));
        composeWindow.mailClient = this;
        composeWindow.mailerCfg = mailerCfg;
        composeWindow.setOutboxFolder(currentAccount.getLocation().concat("/outbox"));
        composeWindow.setDraftsFolder(currentAccount.getLocation().concat("/drafts"));
        composeWindow.accountData = currentAccount;
        composeWindow.readSignatureList();
        composeWindow.setSignature(currentAccount.getSignatureFile());
        composeWindow.setTitle("Edit Message - ".concat(currentAccount.getDescription()));
      }
      else {
        readMessage();
      }
    }
  }
  public void itemStateChanged(JCItemEvent event) {
    // Only selection changes in the message list are handled; other sources are ignored.
    if (event.getSource() == messageList) {
      // A new selection cancels any pending mark-as-read from the previous one.
      setReadedTime = -1;
      enableMessageItems(true);
      int items[] = messageList.getSelectedIndexes();
      // No selection or several selected rows clear the preview, since only one message can be
      // shown.
      if (items == null) {
        body.setText("");
        return;
      }
      if (items.length > 1) {
        body.setText("");
        return;
      }
      // Do not process if preview is invisible
      if (displayStyle == 0)
        return;
      // The row is recorded and its message shown in the preview.
      int selectedIndex = messageList.getSelectedIndex();
      lastReadedMessage = selectedIndex;
      // Read directly from the current connection
      if (currentAccount.imap4 == true) {
        // IMAP4 messages are fetched by server number, the row's field 10 as in moveMessage.
        // previewMessage then reads temp.pop, which reply, forward and print reuse.
        int serverNumber = Integer.parseInt(folderIndex.getField(selectedIndex, FolderIndex.FILE));
        // Only a successful fetch updates the preview; otherwise the earlier preview text remains.
        if (currentAccount.server.readMessage(serverNumber) == true) {
          previewMessage("temp.pop");
        }
      }
      else {
        // Local messages are previewed straight from their file.
        previewMessage(folderIndex.getField((selectedIndex), FolderIndex.FILE));
        // Only unread messages get a mark-as-read deadline, and only if the setting is on.
        if (folderIndex.getMessageState(selectedIndex) == FolderIndex.UNREADED) {
          if (mailerCfg.markAsRead == true) {
             // With a delay of 2 seconds, selecting at time t sets the deadline to t + 2000 ms,
             // and the run loop marks the message within about 100 ms after that.
             setReadedTime = System.currentTimeMillis();
             setReadedTime += (mailerCfg.seconds * 1000);
          }
        }
      }
    }
  }
  private boolean closingWindow() {
    // Prepares for exit: optionally asks first, saves window, pane and column sizes, removes
    // temporary message files, deletes old read messages from folders configured for it and clears
    // session passwords. Returns false only if the user declines.
    if (mailerCfg.programClose == true) {
      MsgBox1 msg = new MsgBox1(this);
      msg.setMessage("Are you sure you want to close Emerald Mail?");
      if (msg.doModal() == false)
        return false;
    }
    // Geometry is saved before cleanup so it is kept even if a later step fails.
    mailerCfg.setMainWindowLocation(getLocation());
    mailerCfg.setMainWindowSize(getSize());
    mailerCfg.listWindowSize = messageList.getSize();
    mailerCfg.treeWindowSize = folderTree.getSize();
    for (int index = 0; index < mailerCfg.getColumns(); index ++) {
      mailerCfg.setColumnWidth(index, messageList.getColumnWidth(index));
    }
    mailerCfg.update();
    // temp.pop and msgtemp.pop are only working copies and are deleted on each exit.
    new File("msgtemp.pop").delete();
    new File("temp.pop").delete();
    // Delete read messages from folders configured for it
    for (int index = 0; index < accounts.size(); index ++) {
      // Only the folder directories directly inside each account are checked; nested folders are
      // not.
      AccountData accountData =
        (AccountData) accounts.elementAt(index);
      String files[] = new File(accountData.getLocation()).list(this);
      for (int index2 = 0; index2 < files.length; index2 ++) {
        if (new File(accountData.getLocation().concat("/").concat(
          files[index2]).concat("/settings")).exists() == true) {
          FolderData folderData =
            new FolderData(accountData.getLocation().concat("/").concat(
            files[index2]));
          // System folders are never pruned, even with the delete-read option set.
          if (folderData.isSystemFolder() == false) {
            if (folderData.deleteReaded == true) {
              fetchStatus.setText(
                "Deleting messages from ".concat(
                folderData.getDescription()).concat(" ..."));
              FolderIndex folderIndex =
                new FolderIndex(folderData.getLocation());
              // Read messages older than the folder's day limit are removed and the folder's
              // counts saved from the pruned index.
              folderIndex.deleteReaded(folderData.afterDays);
              folderData.messages = folderIndex.getNumber();
              folderData.unreaded = folderIndex.getUnreaded();
              folderData.update();
            }
          }
        }
      }
      // Credentials typed during the session are blanked and the account saved, so they do not
      // carry over to the next run.
      accountData.temporaryUser = "";
      accountData.temporaryPassword = "";
      accountData.update();
    }
    fetchStatus.setText("Idle");
    return true;
  }
  public void actionPerformed(ActionEvent event) {
    // Dispatches every menu item and toolbar button by comparing the event source. Any other
    // source is treated as a clicked preview link.
    if (event.getSource() == menuFileExit) {
      if (closingWindow() == true) System.exit(0);
    }
    else if (event.getSource() == menuFileSaveAs) {
      // The selected message's file (index field 10) is copied to the file the user picks.
      int index = messageList.getSelectedIndex();
      // Save As copies the selected message's file, as named in its index entry, to the chosen
      // file, replacing an existing one.
      if (index == -1)
        return;
      // The AWT FileDialog is modal, so show() returns only after the user chooses or cancels; a
      // null file name means cancelled.
      java.awt.FileDialog dialog =
        new java.awt.FileDialog(this, "Save As...", java.awt.FileDialog.SAVE);
      dialog.show();
      if (dialog.getFile() == null)
        return;
      // Copy failures are ignored and nothing is reported.
      try {
        java.nio.file.Files.copy(new File(folderIndex.getField(index, FolderIndex.FILE)).toPath(),
          new File(dialog.getDirectory(), dialog.getFile()).toPath(),
          java.nio.file.StandardCopyOption.REPLACE_EXISTING);
      }
      catch (Exception e) {
      }
    }
    else if (event.getSource() == menuFileFetchAll) {
      // Check All runs MultiProcess on its own thread over every non-IMAP4 account, news included,
      // keeping the interface responsive.
      MultiProcess multi = new MultiProcess();
      multi.mailClient = this;
      multi.mailerCfg = mailerCfg;
      for (int index = 0; index < accounts.size(); index ++) {
        AccountData accountData =
          (AccountData) accounts.elementAt(index);
        if (accountData.imap4 == false)
          multi.accounts.addElement(accountData);
      }
      new Thread(multi).start();
    }
    else if (event.getSource() == menuFileFetchMail) {
      // Check Mail takes only non-IMAP4 accounts that are not news accounts.
      MultiProcess multi = new MultiProcess();
      multi.mailClient = this;
      multi.mailerCfg = mailerCfg;
      for (int index = 0; index < accounts.size(); index ++) {
        AccountData accountData =
          (AccountData) accounts.elementAt(index);
        if ((accountData.imap4 == false) &&
          (accountData.newsAccount == false))
          multi.accounts.addElement(accountData);
      }
      new Thread(multi).start();
    }
    else if (event.getSource() == menuFileFetchNews) {
      // Check News takes only news accounts.
      MultiProcess multi = new MultiProcess();
      multi.mailClient = this;
      multi.mailerCfg = mailerCfg;
      for (int index = 0; index < accounts.size(); index ++) {
        AccountData accountData =
          (AccountData) accounts.elementAt(index);
        if (accountData.newsAccount == true)
          multi.accounts.addElement(accountData);
      }
      new Thread(multi).start();
    }
    else if (event.getSource() == menuFilePreferences) {
      // The current column widths are captured before the dialog because the column buttons are
      // reset below and the widths are put back afterwards.
      int listWidths[] = new int[mailerCfg.getColumns()];
      for (int index = 0; index < mailerCfg.getColumns(); index ++)
        listWidths[index] = messageList.getColumnWidth(index);
      Preferences preferences = new Preferences(this);
      preferences.mailerCfg = mailerCfg;
      preferences.initDialog();
      // Nothing changes unless the dialog is confirmed; then the settings are saved and the fonts
      // applied again.
      if (preferences.doModal() == true) {
        mailerCfg.update();
        folderTree.setFont(new Font(mailerCfg.fontName[MailerConfiguration.FOLDER_TREE],
          Font.PLAIN, mailerCfg.fontSize[MailerConfiguration.FOLDER_TREE]));
        messageList.setFont(new Font(mailerCfg.fontName[MailerConfiguration.MESSAGE_LIST],
          Font.PLAIN, mailerCfg.fontSize[MailerConfiguration.MESSAGE_LIST]));
        int selectedIndex = messageList.getSelectedIndex();
        // An account node shows no folder, so there is no index to preview from.
        if (folderIndex != null)
          previewMessage(folderIndex.getField(selectedIndex, FolderIndex.FILE));
        // The layout may have changed in the dialog; setDisplayStyle does nothing if it did not.
        setDisplayStyle(mailerCfg.layout);
        String columnList = new String();
        for (int index = 0; index < mailerCfg.getColumns(); index ++) {
          if (index != 0)
            columnList = columnList.concat(",");
          columnList = columnList.concat(mailerCfg.getColumnLabel(index));
        }
        // Headers are rebuilt from the configured labels, which may have changed, and the saved
        // widths are applied only to columns that still exist.
        messageList.setBatched(true);
        messageList.clear();
        messageList.setColumnButtons(JCUtilConverter.toStringList(columnList));
        for (int index = 0; index < mailerCfg.getColumns() &&
          index < listWidths.length; index ++) {
        messageList.setColumnWidth(index, listWidths[index]);
        }
        messageList.setBatched(false);
        // Refresh message list
        JCOutlinerNode node = folderTree.getSelectedNode();
        // The list is refilled for the selected node, using the folder's swap setting for local
        // folders and the label check of swapFromTo for IMAP4 ones.
        if ((node == null) || (node == folderTree.getRootNode()))
          return;
        if (node.getUserData() instanceof FolderData) {
          FolderData folderData =
            (FolderData) node.getUserData();
          updateMessageList(folderData.swapFromTo());
        }
        else if (folderIndex != null) {
          updateMessageList(swapFromTo(node));
        }
      }
    }
    else if ((event.getSource() == menuAccountFetch) ||
      (event.getSource() == buttonFetch)) {
      // The toolbar button and menu item share one path for fetching, and another below for
      // sending.
      fetchMail();
    }
    else if ((event.getSource() == menuAccountSend) ||
      (event.getSource() == buttonSend)) {
      sendMail();
    }
    else if (event.getSource() == menuAccountProperties) {
      // The dialog edits the current account's directory; afterwards the current account and every
      // listed account reload from disk, even if the dialog was cancelled.
      AccountProperties accountProperties =
        new AccountProperties(this, "\"".concat(
        currentAccount.getDescription()).concat("\" Properties"));
      accountProperties.setLocation(currentAccount.getLocation());
      accountProperties.newsAccount = currentAccount.newsAccount;
      if (accountProperties.doModal() == true)
        accountProperties.update();
      currentAccount.reload();
      for (int index = 0; index < accounts.size(); index ++) {
        AccountData accountData =
          (AccountData) accounts.elementAt(index);
        accountData.reload();
      }
    }
    else if (event.getSource() == menuAccountCreate) {
      createAccount(false);
    }
    else if (event.getSource() == menuAccountCreateNews) {
      createAccount(true);
    }
    else if (event.getSource() == menuAccountDelete) {
      // The account directory is deleted recursively, with all its folders and messages, and the
      // tree rebuilt from disk.
      if (mailerCfg.accountDeletion == true) {
        MsgBox1 msg = new MsgBox1(this);
        msg.setMessage("Do you really want to delete this account?");
        if (msg.doModal() == false)
          return;
      }
      deleteDirectory(currentAccount.getLocation());
      buildFoldersTree(false);
    }
    else if (event.getSource() == menuAccountEmptyTrash) {
      emptyTrashFolder();
    }
    else if (event.getSource() == menuFolderCreateAtRoot) {
      // For IMAP4 the subscribe dialog is reused with a "create:" label; the new folder is
      // created, subscribed and the folder list reloaded from the server.
      if (currentAccount.imap4 == true) {
        UnSubscribeDialog dialog = new UnSubscribeDialog(this);
        dialog.label2.setText("create:");
        if (dialog.doModal() == true) {
          currentAccount.server.createFolder(dialog.folder.getText());
          currentAccount.server.subscribe(dialog.folder.getText());
          refreshImapFolders();
        }
      }
      else {
        // Local mail accounts get a new folder directly in the account directory; news accounts
        // are skipped.
        if (currentAccount.newsAccount == false) {
          FolderSettings folderSettings = new FolderSettings(this);
          if (folderSettings.doModal() == true) {
            folderSettings.setLocation(currentAccount.getLocation());
            folderSettings.create();
            buildFoldersTree(false);
          }
        }
      }
    }
    else if (event.getSource() == menuAccountNewsgroupsList) {
      // Group listing and subscribing apply only to news accounts; the tree is rebuilt when a
      // dialog is confirmed.
      if (currentAccount.newsAccount == true) {
        GroupSelect groupSelect = new GroupSelect(this, "Newsgroups", true);
        groupSelect.currentAccount = currentAccount;
        groupSelect.mailerCfg = mailerCfg;
        if (groupSelect.doModal() == true) {
          buildFoldersTree(false);
        }
      }
    }
    else if (event.getSource() == menuAccountNewsgroupsSubscribe) {
      if (currentAccount.newsAccount == true) {
        FolderSettings folderSettings =
          new FolderSettings(this, "Subscribe", true, true);
        if (folderSettings.doModal() == true) {
          folderSettings.setLocation(currentAccount.getLocation());
          folderSettings.create();
          buildFoldersTree(false);
        }
      }
    }
    else if (event.getSource() == menuAccountNewsgroupsUnsubscribe) {
      // Unsubscribing a group deletes its folder directory; account nodes and system folders are
      // refused.
      if (currentAccount.newsAccount == false)
        return;
      JCOutlinerNode node = folderTree.getSelectedNode();
      if ((node == null) || (node.getUserData() instanceof AccountData))
        return;
      FolderData folderData = (FolderData) node.getUserData();
      if (folderData.isSystemFolder() == true)
        return;
      if (mailerCfg.folderDeletion == true) {
        MsgBox1 msg = new MsgBox1(this);
        msg.setMessage("Do you really want to unsubscribe from this group?");
        if (msg.doModal() == false)
          return;
      }
      deleteDirectory(folderData.getLocation());
      buildFoldersTree(false);
    }
    else if (event.getSource() == menuFolderCreateAsChild) {
      // A subfolder can be made only in local mail accounts; IMAP4 and news accounts do nothing.
      JCOutlinerNode node = folderTree.getSelectedNode();
      if (node == null)
        return;
      if (currentAccount.imap4 == false) {
        if (currentAccount.newsAccount == true)
          return;
        FolderData folderData = (FolderData) node.getUserData();
        String location = folderData.getLocation().toLowerCase();
        // Locations are lowercased, so any folder whose path ends in "drafts", "outbox" or
        // "trash", in any case, refuses subfolders.
        if (location.endsWith("drafts") || location.endsWith("outbox") ||
          location.endsWith("trash")) {
          MsgBox2 msg = new MsgBox2(this);
          msg.labelControl1.setText("You can't create a subfolder within the current folder");
          msg.doModal();
          msg = null;
          return;
        }
        FolderSettings folderSettings = new FolderSettings(this);
        if (folderSettings.doModal() == true) {
          folderSettings.setLocation(folderData.getLocation());
          folderSettings.create();
          buildFoldersTree(false);
        }
      }
    }
    else if (event.getSource() == menuFolderDelete) {
      // Deleting a folder asks for confirmation if configured; account nodes are skipped for local
      // accounts.
      JCOutlinerNode node = folderTree.getSelectedNode();
      if (node == null)
        return;
      if (mailerCfg.folderDeletion == true) {
        MsgBox1 msg = new MsgBox1(this);
        msg.setMessage("Do you really want to delete this folder?");
        if (msg.doModal() == false)
          return;
      }
      if (currentAccount.imap4 == true) {
        // INBOX is selected on the server first so the folder being unsubscribed and deleted is
        // not the one currently open.
        currentAccount.server.select("INBOX");
        currentAccount.server.unSubscribe(node.getLabelString());
        currentAccount.server.deleteFolder(node.getLabelString());
        refreshImapFolders();
      }
      else {
        if ((node.getUserData() instanceof AccountData) == false) {
          FolderData folderData = (FolderData) node.getUserData();
          deleteDirectory(folderData.getLocation());
          buildFoldersTree(false);
        }
      }
    }
    else if (event.getSource() == menuFolderReindex) {
      // Reindexing rebuilds the folder's index from its files, redisplays the folder and stores
      // the new counts in its data.
      JCOutlinerNode node = folderTree.getSelectedNode();
      if ((node == null) || (node.getUserData() instanceof AccountData))
        return;
      folderSummary.setText("Reindexing folder...");
      setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
      FolderData folderData = (FolderData) node.getUserData();
      // This local index shadows the field; readFolderIndex then loads the index that is
      // displayed.
      FolderIndex folderIndex = new FolderIndex(folderData.getLocation());
      folderIndex.reindex();
      readFolderIndex(folderData.getLocation(), folderData.swapFromTo());
      // The counts are taken from the reindexed copy, saved, and the tree labels refreshed.
      folderData.messages = folderIndex.getNumber();
      folderData.unreaded = folderIndex.getUnreaded();
      folderData.update();
      updateFolderTree();
      setCursor(Cursor.getDefaultCursor());
    }
    else if (event.getSource() == menuFolderDeleteAll) {
      deleteAllMessages();
    }
    else if (event.getSource() == menuFolderApplyFilters) {
      applyMailFilters();
    }
    else if (event.getSource() == menuFolderProperties) {
      // Edits a local folder's settings. System folders use the plain dialog constructor; others
      // use the one that takes the news flag.
      JCOutlinerNode node = folderTree.getSelectedNode();
      if ((node == null) || (node.getUserData() instanceof AccountData))
        return;
      FolderData folderData = (FolderData) node.getUserData();
      FolderSettings folderSettings;
      if (folderData.isSystemFolder() == false)
        folderSettings = new FolderSettings(this, currentAccount.newsAccount);
      else
        folderSettings = new FolderSettings(this);
      folderSettings.description.setText(folderData.getDescription());
      folderSettings.unreadMail.setState(folderData.getUnreadMailIcon());
      folderSettings.anyMail.setState(folderData.getAnyMailIcon());
      folderSettings.deleteReaded.setState(folderData.deleteReaded);
      folderSettings.deleteDays.setText("".concat(
        Integer.toString(folderData.afterDays)));
      if (folderSettings.doModal() == true) {
        folderData.setDescription(folderSettings.description.getText());
        folderData.setUnreadMailIcon(folderSettings.unreadMail.getState());
        folderData.setAnyMailIcon(folderSettings.anyMail.getState());
        folderData.deleteReaded = folderSettings.deleteReaded.getState();
        // A non-numeric day count throws NumberFormatException here, so update() is not reached
        // and nothing is saved.
        folderData.afterDays = new Integer(folderSettings.deleteDays.getText()).intValue();
        folderData.update();
        buildFoldersTree(false);
      }
    }
    else if ((event.getSource() == menuMessageNew) ||
      (event.getSource() == buttonCompose)) {
      // Compose, reply and forward actions share methods with the Alt key shortcuts.
      composeMessage();
    }
    else if (event.getSource() == menuMessageReplyQuote) {
      // Menu entries fix quoting on or off; the toolbar buttons and shortcuts use the configured
      // default.
      replyMessage(false, true);
    }
    else if (event.getSource() == buttonReply) {
      replyMessage(false, mailerCfg.quoteReply);
    }
    else if (event.getSource() == menuMessageReplyNoQuote) {
      replyMessage(false, false);
    }
    else if (event.getSource() == menuMessageReplyAllQuote) {
      replyMessage(true, true);
    }
    else if (event.getSource() == buttonReplyAll) {
      replyMessage(true, mailerCfg.quoteReply);
    }
    else if (event.getSource() == menuMessageReplyAllNoQuote) {
      replyMessage(true, false);
    }
    else if ((event.getSource() == menuMessageForward) ||
      (event.getSource() == buttonForward)) {
      forwardMessage();
    }
    else if (event.getSource() == menuMessageSetAsReaded) {
      // Marks every selected row read. The unread count drops by one per row, never below zero,
      // whatever the row's earlier state.
      int indexes[] = messageList.getSelectedIndexes();
      if (indexes.length == 0)
        return;
      // IMAP4 folder nodes have no data, so their counts are skipped.
      FolderData folderData = (FolderData)
        folderTree.getSelectedNode().getUserData();
      messageList.setBatched(true);
      for (int index = 0; index < indexes.length; index ++) {
        folderIndex.setReaded(indexes[index], true);
        if (folderData != null)
          setFolderMessages(folderData.getLocation(), -2, -3);
      }
      messageList.setBatched(false);
      // The whole list is redrawn once, using the swap rule of swapFromTo, and only a local index
      // is saved.
      updateMessageList(swapFromTo(folderTree.getSelectedNode()));
      updateFolderSummary();
      if (currentAccount.imap4 == false) {
        folderIndex.update();
      }
    }
    else if (event.getSource() == menuMessageSetAsUnreaded) {
      // Marks every selected row unread, adding one to the unread count per row.
      int indexes[] = messageList.getSelectedIndexes();
      if (indexes.length == 0)
        return;
      FolderData folderData = (FolderData)
        folderTree.getSelectedNode().getUserData();
      messageList.setBatched(true);
      for (int index = 0; index < indexes.length; index ++) {
        folderIndex.setReaded(indexes[index], false);
        if (folderData != null)
          setFolderMessages(folderData.getLocation(), -2, -1);
      }
      messageList.setBatched(false);
      updateMessageList(swapFromTo(folderTree.getSelectedNode()));
      updateFolderSummary();
      if (currentAccount.imap4 == false) {
        folderIndex.update();
      }
    }
    else if (event.getSource() == menuMessageRead) {
      readMessage();
    }
    else if (event.getSource() == menuMessageAttachments) {
      // Lists the attachments of the selected message, using the previewed temp.pop for IMAP4.
      int index = messageList.getSelectedIndex();
      if (index < 0)
        return;
      Attachments attachments = new Attachments(this);
      // IMAP4 reads temp.pop, the message fetched for the preview.
      attachments.addAttachments(currentAccount.imap4 == true ? "temp.pop" :
        folderIndex.getField(index, FolderIndex.FILE));
      attachments.show();
      attachments = null;
    }
    else if ((event.getSource() == menuMessageMove) ||
      (event.getSource() == buttonMove)) {
      moveMessage();
    }
    else if ((event.getSource() == menuMessageCopy) ||
      (event.getSource() == buttonCopy)) {
      copyMessage();
    }
    else if ((event.getSource() == menuMessageDelete) ||
      (event.getSource() == buttonDelete)) {
      deleteMessage();
    }
    else if (event.getSource() == menuMessageUndelete) {
      undeleteMessage();
    }
    else if (event.getSource() == menuMessageAddToAddress) {
      // The address book is created on first use and shown, then the selected message's sender
      // name and address are added.
      int index = messageList.getSelectedIndex();
      if (index == -1)
        return;
      if (addressBook != null) {
        addressBook.setVisible(true);
      }
      else {
        addressBook = new AddressBook();
        addressBook.mailClient = this;
        addressBook.pack();
        addressBook.centerWindow();
        addressBook.show();
      }
      addressBook.addAddress(folderIndex.getField(index, FolderIndex.FROM_NAME),
        folderIndex.getField(index, FolderIndex.FROM_EMAIL));
    }
    else if (event.getSource() == menuHelpAbout) {
      MailerAboutBox aboutBox = new MailerAboutBox(this);
      aboutBox.show();
      aboutBox = null;
    }
    else if (event.getSource() == buttonUp) {
      // Moves the selection up one row, scrolls it into view and updates both arrow buttons.
      int index = messageList.getSelectedIndex();
      if (index > 0) {
        messageList.deselect(index);
        index --;
        messageList.makeVisible(index);
        messageList.select(index);
        if (index <= 0)
          buttonUp.setEnabled(false);
        if ((index + 1) >= messageList.countItems())
          buttonDown.setEnabled(false);
        else
          buttonDown.setEnabled(true);
      }
    }
    else if (event.getSource() == buttonDown) {
      // Moves the selection down one row when there is one, mirroring the Up button.
      int index = messageList.getSelectedIndex();
      index ++;
      if (index < messageList.countItems()) {
        messageList.deselect(index - 1);
        messageList.makeVisible(index);
        messageList.select(index);
        if ((index + 1) >= messageList.countItems())
          buttonDown.setEnabled(false);
        if (index <= 0)
          buttonUp.setEnabled(false);
        else
          buttonUp.setEnabled(true);
      }
    }
    else if ((event.getSource() == buttonPrint) ||
      (event.getSource() == menuMessagePrint)) {
      // Printing needs a selection; IMAP4 prints the previewed temp.pop.
      if (messageList.getSelectedIndex() == -1)
        return;
      if (currentAccount.imap4 == true) {
        new Message("temp.pop").print(this);
      }
      else {
        new Message(folderIndex.getField(
          messageList.getSelectedIndex(), FolderIndex.FILE)).print(this);
      }
    }
    else if ((event.getSource() == buttonAddressBook) ||
      (event.getSource() == menuMessageAddressBook)) {
      // The address book is created once and reused, as for Add Sender.
      if (addressBook != null) {
        addressBook.setVisible(true);
      }
      else {
        addressBook = new AddressBook();
        addressBook.mailClient = this;
        addressBook.pack();
        addressBook.centerWindow();
        addressBook.show();
      }
    }
    else if (event.getSource() == menuHelpContents) {
      // Help opens the contents page for both the menu item and the button.
      new Help().display("contents.htm");
    }
    else if (event.getSource() == buttonHelp) {
      new Help().display("contents.htm");
    }
    else if (event.getSource() == menuToolsFind) {
      // Find messages
      FindMessages findMessages = new FindMessages();
      // The search window is sized, kept within the screen and centered: on a 1024 x 768 screen a
      // 519 x 332 window is placed at (252, 218).
      findMessages.setSize(new Dimension(519, 332));
      // Get screen and form size
      Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
      // Get current size of the form
      Dimension size = findMessages.getSize();
      // Verified size of the form doesn't exceed screen size
      if (size.height > screenSize.height)
        size.height = screenSize.height;
      if (size.width > screenSize.width)
        size.width = screenSize.width;
      // Center the form
      findMessages.setLocation((screenSize.width - size.width) / 2,
          (screenSize.height - size.height) / 2);
      findMessages.validate();
      findMessages.setVisible(true);
      // The search window gets the displayed index and this client after it is shown.
      findMessages.folderIndex = folderIndex;
      findMessages.mailClient = this;
    }
    else if (event.getSource() == menuFolderSubscribe) {
      // Subscribing to a server folder applies only to IMAP4 accounts and reloads the folder list
      // afterwards.
      if (currentAccount.imap4 == false)
        return;
      UnSubscribeDialog dialog = new UnSubscribeDialog(this);
      dialog.label2.setText("subscribe:");
      if (dialog.doModal() == true) {
        currentAccount.server.subscribe(dialog.folder.getText());
        refreshImapFolders();
      }
    }
    else if (event.getSource() == menuFolderPurge) {
      // Compact applies only to IMAP4: the server is expunged and the selected folder re-read with
      // no column swap.
      if (currentAccount.imap4 == true) {
        currentAccount.server.expunge();
        readFolderIndex(folderTree.getSelectedNode().getLabelString(), false);
      }
    }
    else if (event.getSource() == menuFolderSetSentMail) {
      // The selected IMAP4 folder becomes the account's sent mail folder and is saved; account
      // nodes are refused.
      if (currentAccount.imap4 == false)
        return;
      // Set sent mail folder
      JCOutlinerNode node = folderTree.getSelectedNode();
      if ((node == null) || (node.getUserData() instanceof AccountData))
        return;
      currentAccount.sentMailFolder = node.getLabelString();
      currentAccount.update();
      fetchStatus.setText("Sent Mail Folder set to ".concat(currentAccount.sentMailFolder));
    }
    else if (event.getSource() == menuFolderSetOutbox) {
      if (currentAccount.imap4 == false)
        return;
      // Set outbox folder
      JCOutlinerNode node = folderTree.getSelectedNode();
      if ((node == null) || (node.getUserData() instanceof AccountData))
        return;
      // Same as above for the outbox.
      currentAccount.outboxFolder = node.getLabelString();
      currentAccount.update();
      fetchStatus.setText("Outbox Folder set to ".concat(currentAccount.outboxFolder));
    }
    else if (event.getSource() == menuFolderSetDrafts) {
      if (currentAccount.imap4 == false)
        return;
      // Set drafts folder
      JCOutlinerNode node = folderTree.getSelectedNode();
      if ((node == null) || (node.getUserData() instanceof AccountData))
        return;
      // Same as above for drafts.
      currentAccount.draftsFolder = node.getLabelString();
      currentAccount.update();
      fetchStatus.setText("Drafts Folder set to ".concat(currentAccount.draftsFolder));
    }
    else if (event.getSource() == menuFolderUnSubscribe) {
      // Unsubscribing uses the same dialog with an "unsubscribe:" label and reloads the list.
      if (currentAccount.imap4 == false)
        return;
      UnSubscribeDialog dialog = new UnSubscribeDialog(this);
      dialog.label2.setText("unsubscribe:");
      if (dialog.doModal() == true) {
        currentAccount.server.unSubscribe(dialog.folder.getText());
        refreshImapFolders();
      }
    }
    else {
      // A clicked link in the preview: an e-mail address opens the compose form
      String url = event.getActionCommand();
      // A link containing "@" is treated as an address and opens a compose window addressed to it.
      if ((url != null) && (url.indexOf("@") != -1)) {
        composeMessage(url);
      }
      // Otherwise open the web browser with the link
      else {
        // Other links run the configured browser command. "%f" in it marks where the link goes;
        // without it, the link is appended after a space.
        String cmd = mailerCfg.browserCommand;
        int entryPos = cmd.indexOf("%f");
        String cmdToExec[];
        // If doesn't specify %f, then add with space a the end
        if (entryPos == -1) {
          // With command "browser" the arguments become ["browser", link].
          cmdToExec = browserArguments(cmd.concat(" "), String.valueOf(url), "");
        }
        // Otherwise, replace %f with the link
        else {
          // With "browser %f -new" the text before and after "%f" surrounds the link, giving
          // ["browser", link, "-new"].
          cmdToExec = browserArguments(cmd.substring(0, entryPos),
            String.valueOf(url), cmd.substring(entryPos + 2, cmd.length()));
        }
        try {
          // Errors starting the browser are ignored.
          Runtime.getRuntime().exec(cmdToExec);
        }
        catch (Exception ex) {
        }
      }
    }
  }
  /** Splits the browser command into arguments, keeping the link as one argument */
  private static String[] browserArguments(String prefix, String link,
    String suffix) {
    // Splits prefix and suffix on whitespace and keeps the link as one argument, even if it
    // contains spaces. Text touching the placeholder is joined to the link: prefix "view --url="
    // gives ["view", "--url=" + link].
    String separators = " \t\n\r\f";
    Vector args = new Vector();
    StringTokenizer before = new StringTokenizer(prefix, separators);
    while (before.hasMoreTokens())
      args.addElement(before.nextToken());
    String argument = link;
    // If the prefix does not end in whitespace, its last token is joined to the front of the link.
    if ((prefix.length() > 0) && (args.size() > 0) &&
      (separators.indexOf(prefix.charAt(prefix.length() - 1)) == -1)) {
      argument = ((String) args.lastElement()).concat(argument);
      args.removeElementAt(args.size() - 1);
    }
    StringTokenizer after = new StringTokenizer(suffix, separators);
    // If the suffix does not start with whitespace, its first token is joined to the end: "view
    // %f#top x" gives ["view", link + "#top", "x"].
    if ((suffix.length() > 0) && (separators.indexOf(suffix.charAt(0)) == -1)
      && after.hasMoreTokens())
      argument = argument.concat(after.nextToken());
    args.addElement(argument);
    while (after.hasMoreTokens())
      args.addElement(after.nextToken());
    // The arguments are returned as an array for Runtime.exec.
    String result[] = new String[args.size()];
    args.copyInto(result);
    return result;
  }
  public void itemStateChanged(ItemEvent event) {
    //Do not process unselect events in toggle buttons
    if (event.getStateChange() == ItemEvent.DESELECTED)
      return;
    // Explorer mode
    if (event.getSource() == buttonExplorer) {
      // Each layout button applies its layout and saves it in the configuration, so it is restored
      // at the next start.
      setDisplayStyle(0);
      mailerCfg.layout = 0;
      mailerCfg.update();
    }
    // Navigator mode
    else if (event.getSource() == buttonNavigator) {
      setDisplayStyle(1);
      mailerCfg.layout = 1;
      mailerCfg.update();
    }
    // Standard mode
    else if (event.getSource() == buttonStandard) {
      setDisplayStyle(2);
      mailerCfg.layout = 2;
      mailerCfg.update();
    }
  }
  public void outlinerNodeSelectEnd(JCOutlinerEvent event) {
    // Handles a new tree selection: clears preview state, finds the owning account, loads the
    // folder or clears the list for an account node, sets menus for the account type and saves the
    // account as the last one used.
    JCOutlinerNode node = event.getNode();
    JCOutliner outliner = (JCOutliner) event.getSource();
    if ((outliner == null) || (node == null) ||
        (node == outliner.getRootNode()))
        return;
    // Reset preview, selected messages and readed timestamp
    body.setText("");
    // Selection state from the previous folder is reset so the run loop cannot mark a row of the
    // new folder.
    lastReadedMessage = -1;
    setReadedTime = -1;
    // If it's a folder node... else... it's a account node...
    if (node.getParent() != outliner.getRootNode()) {
        // A node whose parent is not the root is a folder; the root's direct children are
        // accounts.
        menuFolderCreateAtRoot.setEnabled(true);
        menuFolderCreateAsChild.setEnabled(true);
        menuFolderDelete.setEnabled(true);
        menuFolderDeleteAll.setEnabled(true);
    } else {
        menuFolderCreateAtRoot.setEnabled(false);
        menuFolderCreateAsChild.setEnabled(false);
        menuFolderDelete.setEnabled(false);
        menuFolderDeleteAll.setEnabled(false);
        // An account node has no message list, so folderIndex becomes null, which the Preferences
        // branch checks for.
        messageList.clear();
        folderIndex = null;
        folderSummary.setText("Welcome to ".concat(appTitle));
    }
    // Walking up to the root's child finds the account node, whose user data is the account.
    JCOutlinerNode accountNode = event.getNode();
    enableMessageItems(false);
    // Get current account data
    while (accountNode.getParent() != outliner.getRootNode())
      accountNode = accountNode.getParent();
    currentAccount = (AccountData) accountNode.getUserData();
    if (node.getParent() != outliner.getRootNode()) {
      if (currentAccount.imap4 == true) {
        // The title shows the account and the IMAP4 folder name.
        setTitle(appTitle.concat(" - ").concat(accountNode.getLabelString()).concat(" (").concat(
          node.getLabelString()).concat(")"));
        // The last folder is cleared for IMAP4, because its folders exist only after the account
        // is expanded and buildFoldersTree could not reselect one.
        mailerCfg.setLastFolder("");
        // The IMAP4 outbox, sent and drafts folders are listed with sender and recipient columns
        // swapped.
        if ((node.getLabelString().equalsIgnoreCase(
          currentAccount.outboxFolder) == true) ||
          (node.getLabelString().equalsIgnoreCase(
          currentAccount.sentMailFolder) == true) ||
          (node.getLabelString().equalsIgnoreCase(
          currentAccount.draftsFolder) == true)) {
          readFolderIndex(node.getLabelString(), true);
        }
        else {
          readFolderIndex(node.getLabelString(), false);
        }
      }
      else {
        // Get folder data
          FolderData folderData =
          (FolderData) node.getUserData();
          // Update window title
          setTitle(appTitle.concat(" - ").concat(accountNode.getLabelString()).concat(" (").concat(
            folderData.getDescription()).concat(")"));
          // Remember the last selected folder
          mailerCfg.setLastFolder(folderData.getLocation());
        // Local folders use their own swap setting.
        readFolderIndex(folderData.getLocation(), folderData.swapFromTo());
      }
    }
    else {
      setTitle(appTitle.concat(" - ").concat(accountNode.getLabelString()));
      messageList.clear();
      folderIndex = null;
      folderSummary.setText("Welcome to ".concat(appTitle));
    }
    // IMAP4 accounts get the server folder actions; reindex, properties and filters are disabled,
    // and fetching is turned off unless a transfer is running.
    if (currentAccount.imap4 == true) {
      menuAccountNewsgroups.setEnabled(false);
      menuFolderSubscribe.setEnabled(true);
      menuFolderUnSubscribe.setEnabled(true);
      menuFolderSetAs.setEnabled(true);
      menuFolderPurge.setEnabled(true);
      menuFolderReindex.setEnabled(false);
      menuFolderProperties.setEnabled(false);
      menuFolderApplyFilters.setEnabled(false);
      // While a transfer runs, disableButtons leaves the fetch controls untouched.
      if (disableButtons == false) {
        menuAccountFetch.setEnabled(false);
        buttonFetch.setEnabled(false);
      }
    }
    else {
      // Local accounts get the folder actions only for folder nodes; filters are never offered for
      // news.
      menuFolderSubscribe.setEnabled(false);
      menuFolderUnSubscribe.setEnabled(false);
      menuFolderSetAs.setEnabled(false);
      menuFolderPurge.setEnabled(false);
      if (node.getParent() != outliner.getRootNode()) {
        menuFolderReindex.setEnabled(true);
        menuFolderProperties.setEnabled(true);
        if (currentAccount.newsAccount == true)
          menuFolderApplyFilters.setEnabled(false);
        else
          menuFolderApplyFilters.setEnabled(true);
      }
      else {
        menuFolderReindex.setEnabled(false);
        menuFolderProperties.setEnabled(false);
        menuFolderApplyFilters.setEnabled(false);
      }
      // News accounts cannot create, delete or move folders or messages, but get the newsgroup
      // menu.
      if (currentAccount.newsAccount == true) {
        menuFolderCreateAtRoot.setEnabled(false);
        menuFolderCreateAsChild.setEnabled(false);
        menuFolderDelete.setEnabled(false);
        menuMessageMove.setEnabled(false);
        buttonMove.setEnabled(false);
        menuAccountNewsgroups.setEnabled(true);
      }
      else {
        menuAccountNewsgroups.setEnabled(false);
      }
      // Delete controls stay off until a message is selected, which enableMessageItems(true) then
      // turns on.
      menuMessageDelete.setEnabled(false);
      menuMessageUndelete.setEnabled(false);
      buttonDelete.setEnabled(false);
      if (disableButtons == false) {
        menuAccountFetch.setEnabled(true);
        buttonFetch.setEnabled(true);
      }
    }
    // The account is saved as the last used one at once, so it is restored at the next start.
    mailerCfg.setLastAccount(currentAccount.getLocation());
    mailerCfg.update();

  }
  /**
   * Not used; selection is handled when it ends.
   */
  public void outlinerNodeSelectBegin(JCOutlinerEvent event)  {
  }
  public void outlinerFolderStateChangeBegin(JCOutlinerEvent event) {
  }
  void refreshImapFolders() {
    // Replaces the children of the selected IMAP4 account with its subscribed folders read from
    // the server again. A node must be selected.
    JCOutlinerNode selectedNode = folderTree.getSelectedNode();
    JCOutlinerFolderNode accountNode = null;
    // Get the account node
    if (selectedNode.getParent() != folderTree.getRootNode()) {
      accountNode = selectedNode.getParent();
      while (accountNode.getParent() != folderTree.getRootNode())
        accountNode = accountNode.getParent();
    }
    else {
      // If the account node itself is selected, it is used directly.
      accountNode = (JCOutlinerFolderNode) selectedNode;
    }
    // Remove and reload the subscribed folders
    accountNode.removeChildren();
    String folders[] = currentAccount.server.subscribedFolders();
    // When the server returns no list, the account is left with no folders.
    if (folders == null)
      return;
    for (int index = 0; index < folders.length; index ++) {
      JCOutlinerNode node = new JCOutlinerNode(folders[index]);
      node.setStyle(style);
      accountNode.addNode(node);
    }
    // Notifying the account node repaints its new children.
    folderTree.folderChanged(accountNode);
  }
  public void outlinerFolderStateChangeEnd(JCOutlinerEvent event) {
    // Runs after a node is opened or closed. Local accounts and folders save their open state.
    // Opening an IMAP4 account connects, logs in and lists its subscribed folders; closing it logs
    // out and clears everything loaded from it.
    JCOutlinerFolderNode folderItem =
      (JCOutlinerFolderNode) event.getNode();
    JCOutliner outliner = (JCOutliner) event.getSource();
    if ((outliner == null) || (folderItem == null) ||
        (folderItem == outliner.getRootNode()))
        return;
    if (folderItem.getUserData() instanceof AccountData) {
      AccountData accountData =
        (AccountData) folderItem.getUserData();
      if (accountData.imap4 == false) {
        // State 1 is stored as closed and any other state as open, matching the setState(1) calls
        // that restore closed nodes.
        if (folderItem.getState() != 1)
          accountData.openFolder = true;
        else
          accountData.openFolder = false;
        accountData.update();
      }
      else {
        // The connection is made each time the account opens, so the session lasts only while it
        // stays open.
        if (folderItem.getState() != 1) {
          // CONNECT TO SERVER
          accountData.server = new Imap4(this, accountData);
          // If connecting fails, the node stays open with no folders, and the new server object
          // stays assigned.
          if (accountData.server.connect() == false)
            return;
          // After login, each subscribed folder becomes a leaf without folder data.
          if (accountData.server.login() == true) {
            // LOAD SUBSCRIBED FOLDERS
            String folders[] = accountData.server.subscribedFolders();
            if (folders == null)
              return;
            for (int index = 0; index < folders.length; index ++) {
              JCOutlinerNode node = new JCOutlinerNode(folders[index]);
              node.setStyle(style);
              folderItem.addNode(node);
            }
            folderTree.folderChanged(folderItem.getParent());
          }
        }
        else {
          // CLOSE CONNECTION
          accountData.server.logout();
          // Closing ends the session, blanks the session credentials, removes the folder nodes and
          // clears the list and preview, since the index belonged to the closed connection.
          accountData.server.close();
          accountData.server = null;
          accountData.temporaryUser = "";
          accountData.temporaryPassword = "";
          accountData.update();
          folderItem.removeChildren();
          messageList.clear();
          // Invalidate reader
          folderIndex = null;
          body.setText("");
        }
      }
    }
    else if (folderItem.getUserData() instanceof FolderData) {
      // Local folders save their open state in the same way as local accounts.
      FolderData folderData =
        (FolderData) folderItem.getUserData();
      if (folderItem.getState() != 1)
        folderData.openFolder = true;
      else
        folderData.openFolder = false;
      folderData.update();
    }
  }
  private boolean skipFocus = false;
  public void focusLost(FocusEvent event) {
  }
  public void focusGained(FocusEvent event) {
    // Delegate focus gaining to main frame...
    if (event.getSource() instanceof JCOutlinerComponent) {
      // Focus is passed to the frame so its key listener receives the navigation and shortcut
      // keys.
      requestFocus();
    }
  }
  // WindowListener interface methods
  public void windowOpened(WindowEvent e) {
  }
  public void windowClosing(WindowEvent e) {
    // The application exits only if closingWindow returns true, after confirmation and saving.
    if (closingWindow() == true) System.exit(0);
  }
  public void windowClosed(WindowEvent e) {
  }
  public void windowActivated(WindowEvent e) {
  }
  public void windowDeactivated(WindowEvent e) {
    skipFocus = true;
  }
  public void windowIconified(WindowEvent e) {
    skipFocus = true;
  }
  public void windowDeiconified(WindowEvent e) {
  }
  // FilenameFilter interface distinct accounts/folders
  public boolean accept(File dir, String name) {
    // Accepts directories named with "acct" or "fold" at the start, or exactly one of the five
    // system folder names, ignoring case. "Acct2" and "Trash" pass; "misc", "inbox2" and plain
    // files do not.
    String original = name;
    name = name.toLowerCase();
    // The original name is used for the directory test, because the lowercased one may not exist
    // on a case-sensitive file system.
    if (!(new File(dir, original)).isDirectory())
      return false;
    if (name.startsWith("acct")||name.startsWith("fold")) {
        return true;
    }
    else {
      if (name.equals("inbox")||name.equals("outbox")||name.equals("drafts")||
        name.equals("trash")||name.equals("sent")) {
        return true;
      }
    }
    return false;
  }
  public void keyTyped(KeyEvent e) {
  }
  public void keyPressed(KeyEvent e) {
    // Ctrl+Page Up and Ctrl+Page Down move the selection one row, like the arrow buttons.
    if (e.isControlDown() == true) {
      int index;
      switch (e.getKeyCode()) {
        case KeyEvent.VK_PAGE_UP:
          // Keys arriving from the list component itself are ignored here.
          if (e.getSource() instanceof JCMultiColumnListComponent)
            return;
          index = messageList.getSelectedIndex();
          if (messageList.countItems() > 0 && index > 0) {
            messageList.deselect(index);
            index --;
            messageList.makeVisible(index);
            messageList.select(index);
            if (index <= 0)
              buttonUp.setEnabled(false);
            if ((index + 1) >= messageList.countItems())
              buttonDown.setEnabled(false);
            else
              buttonDown.setEnabled(true);
          }
          break;
        case KeyEvent.VK_PAGE_DOWN:
          if (e.getSource() instanceof JCMultiColumnListComponent)
            return;
          index = messageList.getSelectedIndex();
          index ++;
          if (messageList.countItems() > 0 &&
            index < messageList.countItems()) {
            messageList.deselect(index - 1);
            messageList.makeVisible(index);
            messageList.select(index);
            if ((index + 1) >= messageList.countItems())
              buttonDown.setEnabled(false);
            if (index <= 0)
              buttonUp.setEnabled(false);
            else
              buttonUp.setEnabled(true);
          }
          break;
      }
    }
    else if (e.isAltDown() == true) {
      // Alt shortcuts: C composes, A replies to all, R replies, F forwards, D deletes and P
      // prints, with quoting from the configuration.
      switch (e.getKeyCode()) {
        case KeyEvent.VK_C:
          composeMessage();
          break;
        case KeyEvent.VK_A:
          replyMessage(true, mailerCfg.quoteReply);
          break;
        case KeyEvent.VK_R:
          replyMessage(false, mailerCfg.quoteReply);
          break;
        case KeyEvent.VK_F:
          forwardMessage();
          break;
        case KeyEvent.VK_D:
          deleteMessage();
          break;
        case KeyEvent.VK_P:
          // Printing needs a selection and uses temp.pop for IMAP4, as the Print button does.
          if (messageList.getSelectedIndex() == -1)
            return;
          new Message(currentAccount.imap4 == true ? "temp.pop" : folderIndex.getField(
            messageList.getSelectedIndex(), FolderIndex.FILE)).print(this);
          break;
      }
    }
    else {
      // Plain Up and Down move the selection; Delete deletes; V pages the preview.
      switch (e.getKeyCode()) {
        case KeyEvent.VK_UP:
          if (e.getSource() instanceof JCMultiColumnListComponent)
            return;
          // Up moves one row up; at the top it jumps instead to the last unread message.
          int index = messageList.getSelectedIndex();
          int items = messageList.countItems();
          if (items > 0) {
            if (index > 0) {
              messageList.deselect(index);
              index --;
              messageList.makeVisible(index);
              messageList.select(index);
              if (index <= 0)
                buttonUp.setEnabled(false);
              if ((index + 1) >= messageList.countItems())
                buttonDown.setEnabled(false);
              else
                buttonDown.setEnabled(true);
            }
            else {
              // At the top, jump to the first unread message from the bottom
              int max = items - 1;
              // Searches from the bottom: with 10 rows, row 0 selected and rows 3 and 7 unread,
              // row 7 is selected. If none is unread, nothing changes.
              for (int count = max; count >= 0; count --) {
                if (folderIndex.isReaded(count) == false) {
                  if (index == 0)
                    messageList.deselect(index);
                  messageList.makeVisible(count);
                  messageList.select(count);
                  if (count <= 0)
                    buttonUp.setEnabled(false);
                  if ((count + 1) >= messageList.countItems())
                    buttonDown.setEnabled(false);
                  else
                    buttonDown.setEnabled(true);
                  break;
                }
              }
            }
          }
          break;
        case KeyEvent.VK_DOWN:
          if (e.getSource() instanceof JCMultiColumnListComponent)
                                    return;
          // Down moves one row when there is a row below.
          index = messageList.getSelectedIndex();
          index ++;
          if (messageList.countItems() > 0 &&
            index < messageList.countItems()) {
            messageList.deselect(index - 1);
            messageList.makeVisible(index);
            messageList.select(index);
            if ((index + 1) >= messageList.countItems())
              buttonDown.setEnabled(false);
            if (index <= 0)
              buttonUp.setEnabled(false);
            else
              buttonUp.setEnabled(true);
          }
          break;
        case KeyEvent.VK_DELETE:
          deleteMessage();
          break;
        // V pages the preview body forward.
        case KeyEvent.VK_V:
          body.next_page();
          break;
      }
    }
  }
  public void keyReleased(KeyEvent e) {
  }
}
