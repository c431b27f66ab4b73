/*
 * Shows one received message in a frame and lets the user act on it. read(int) takes a row of the
 * FolderIndex, sets the title, loads the message file (for IMAP4 accounts it first fetches the
 * message from the server into a temporary file), updates the navigation buttons and marks the row
 * read. read(String) parses the file into msg, fills the From/To/Cc/Date/Subject controls, renders
 * the body as styled Text with clickable addresses and URLs, and adds one button per attachment.
 * actionPerformed routes toolbar, menu, link and attachment events to printing, composing, saving
 * attachments, launching the configured browser, or navigationListener. mailerCfg and
 * navigationListener start null and must be assigned before read(String) or composeMessage runs,
 * because both dereference them.
 */
package emerald;

import borland.jbcl.control.BevelPanel;
import borland.jbcl.control.DecoratedFrame;
import borland.jbcl.control.LabelControl;
import borland.jbcl.control.StatusBar;
import borland.jbcl.layout.GridBagConstraints2;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.List;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.io.File;
import java.util.StringTokenizer;
import java.util.Vector;

import jp.kyasu.awt.Button;
import jp.kyasu.awt.TextArea;
import jp.kyasu.graphics.ClickableTextAction;
import jp.kyasu.graphics.Text;
import jp.kyasu.graphics.TextStyle;
import jp.kyasu.graphics.VImage;

/**
 * This class is used for reading a received mail.
 *
 */
public final class MessageReadWindow extends DecoratedFrame
  implements ActionListener, ComponentListener {
  BorderLayout borderLayout1 = new BorderLayout();
  StatusBar statusBar1 = new StatusBar();
  BevelPanel bevelPanel1 = new BevelPanel();
  BevelPanel bevelPanel2 = new BevelPanel();
  BevelPanel bevelPanel3 = new BevelPanel();
  BevelPanel iconContainer = new BevelPanel();
  TextArea body = new TextArea();
  GridBagLayout gridBagLayout1 = new GridBagLayout();
  LabelControl labelControl1 = new LabelControl();
  TextField from = new TextField();
  LabelControl labelControl2 = new LabelControl();
  List to = new List();
  LabelControl labelControl3 = new LabelControl();
  TextField subject = new TextField();
  LabelControl labelControl4 = new LabelControl();
  TextField date = new TextField();
  LabelControl labelControl5 = new LabelControl();
  List cc = new List();
  MenuBar menuBar = new MenuBar();
  Menu menuMessage = new Menu("Message");
  MenuItem menuMessageCompose = new MenuItem("New");
  Menu menuMessageReply = new Menu("Reply To");
  MenuItem menuMessageReplyQuote = new MenuItem("Include quoting");
  MenuItem menuMessageReplyNoQuote = new MenuItem("Exclude quoting");
  Menu menuMessageReplyAll = new Menu("Reply To All");
  MenuItem menuMessageReplyAllQuote = new MenuItem("Include quoting");
  MenuItem menuMessageReplyAllNoQuote = new MenuItem("Exclude quoting");
  MenuItem menuMessageForward = new MenuItem("Forward");
  Menu menuMessageDelete = new Menu("Delete");
  MenuItem menuMessageDeleteUp = new MenuItem("Delete and Up");
  MenuItem menuMessageDeleteClose = new MenuItem("Delete and Close");
  MenuItem menuMessageDeleteDown = new MenuItem("Delete and Down");
  Menu menuMessageMove = new Menu("Move");
  MenuItem menuMessageMoveUp = new MenuItem("Move and Up");
  MenuItem menuMessageMoveClose = new MenuItem("Move and Close");
  MenuItem menuMessageMoveDown = new MenuItem("Move and Down");
  MenuItem menuMessageUp = new MenuItem("Up");
  MenuItem menuMessageDown = new MenuItem("Down");
  MenuItem menuMessagePrint = new MenuItem("Print");
  MenuItem menuMessageClose = new MenuItem("Close");
  Menu menuTools = new Menu("Tools");
  MenuItem menuToolsAddSender = new MenuItem("Add Sender to Address Book");
  MenuItem menuToolsAddressBook = new MenuItem("Address Book");
  Menu menuWindow = new Menu("Window");
  MenuItem menuWindowFullHeader = new MenuItem("View Full Header");
  Menu menuHelp = new Menu("Help");
  MenuItem menuHelpAbout = new MenuItem("About Emerald Mail");
  MenuItem menuHelpContents = new MenuItem("Contents...");
  Button buttonReply = new Button();
  Button buttonReplyAll = new Button();
  Button buttonForward = new Button();
  Button buttonCompose = new Button();
  Button buttonPrint = new Button();
  Button buttonDeleteUp = new Button();
  Button buttonDelete = new Button();
  Button buttonDeleteDown = new Button();
  Button buttonMoveUp = new Button();
  Button buttonMove = new Button();
  Button buttonMoveDown = new Button();
  Button buttonUp = new Button();
  Button buttonDown = new Button();
  Button buttonFullHeader = new Button();
  Button buttonHelp = new Button();
  /**
   * When true, read(String) puts every raw header line, in green, above the body; a change shows
   * only after the next read or refresh.
   */
  boolean fullHeader = false;
  /**
   * Folder whose rows are displayed and navigated; its getNumber() bounds up(), down() and
   * enableButtons.
   */
  FolderIndex folderIndex = new FolderIndex();
  /**
   * Zero-based row of the displayed message in folderIndex; -1 until read(int) is first called.
   */
  int messageNumber = -1;
  /**
   * Its imap4 flag picks between fetching from the server and reading a local file; its location
   * supplies the outbox and drafts paths for new messages.
   */
  AccountData accountData = new AccountData();
  /**
   * Path most recently passed to read(String).
   */
  String messageFile = new String();
  /**
   * Receives action events this window does not handle itself; composeMessage also takes its
   * mailClient, so it must be set before any compose action.
   */
  MessageNavigationAdapter navigationListener = null;
  /**
   * Parsed current message, replaced on every read(String); printing and attachment decoding act
   * on it.
   */
  Message msg = new Message();
  /**
   * Supplies body and link fonts, the browser command and compose window geometry; null until
   * assigned from outside.
   */
  MailerConfiguration mailerCfg = null;

  boolean first = true;

  /**
   * Binds the window to the given folder; any exception from jbInit is printed and otherwise
   * ignored, so construction still returns.
   */
  public MessageReadWindow(FolderIndex folderIndex) {
    this.folderIndex = folderIndex;
    try {
      jbInit();
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Keeps the empty FolderIndex created by the field initializer.
   */
  public MessageReadWindow() {
    try {
      jbInit();
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Builds the frame: toolbar at the north, a center panel holding the header fields above the
   * body, and the status bar at the south. It also registers this window as listener for every
   * menu item.
   */
  void jbInit() throws Exception {
    // Closing this window does not end the application.
    setExitOnClose(false);
    setSize(new Dimension(620, 450));

    bevelPanel1.setBevelInner(0);

    // TextArea用
    body.setBackground(Color.white);
    // The body is read-only and wraps long lines.
    body.setEditable(false);
    body.setLineWrap(1);
    body.setSelectionForeground(Color.white);
    body.setSelectionBackground(Color.lightGray);
    body.setCaretColor(Color.black);
    // Clickable text is needed for the ClickableTextAction links that read(String) attaches to
    // addresses and URLs.
    body.setClickable(true);
    
    bevelPanel2.setBevelInner(0);
    bevelPanel2.setMargins(new Insets(4, 2, 4, 2));
    labelControl1.setText("From:");
    from.setEditable(false);
    labelControl2.setText("To:");
    labelControl3.setText("Subject:");
    subject.setEditable(false);
    labelControl4.setText("Date:");
    date.setEditable(false);
    labelControl5.setText("Cc:");
    // The header grid has 40 columns. Each label takes one column and each field 19 (columns 1-19
    // and 21-39), and Subject spans 1-39. Only row 0 has weighty 1.0, so it receives any extra
    // height.
    bevelPanel2.setLayout(gridBagLayout1);
    bevelPanel1.setLayout(new BorderLayout());
    bevelPanel3.setBevelInner(0);
    bevelPanel3.setLayout(new BorderLayout());
    iconContainer.setBevelInner(0);
    iconContainer.setLayout(new FlowLayout(FlowLayout.LEFT));

    // read(String) later adds iconContainer to the NORTH of this same panel, so attachment buttons
    // appear directly above the status bar.
    bevelPanel3.add(statusBar1, BorderLayout.CENTER);

    this.setLayout(borderLayout1);
    this.add(bevelPanel3, BorderLayout.SOUTH);
    // createToolbar assigns new Button objects to the button fields, so the field initializers'
    // buttons are replaced before any listener is added.
    this.add(createToolbar(), BorderLayout.NORTH);
    this.add(bevelPanel1, BorderLayout.CENTER);

    // TextArea本体を配置用
    Container com = new Panel();
    com.setLayout(new BorderLayout());
    com.add(body, BorderLayout.CENTER);
    // The body sits in the center so the header panel can take the north of bevelPanel1.
    bevelPanel1.add(com, BorderLayout.CENTER);
    
    bevelPanel1.add(bevelPanel2, BorderLayout.NORTH);

    // Message menu
    menuMessage.add(menuMessageCompose);
    // The compose item is matched by source in actionPerformed. Other items fall through to
    // action-command matching, where only "Print" is recognised, and the rest reach
    // navigationListener.
    menuMessageCompose.addActionListener(this);
    // AWT draws a MenuItem labelled "-" as a separator line.
    menuMessage.add(new MenuItem("-"));
    menuMessage.add(menuMessageReply);
    menuMessageReply.add(menuMessageReplyQuote);
    menuMessageReply.add(menuMessageReplyNoQuote);
    menuMessageReplyQuote.addActionListener(this);
    menuMessageReplyNoQuote.addActionListener(this);
    menuMessage.add(menuMessageReplyAll);
    menuMessageReplyAll.add(menuMessageReplyAllQuote);
    menuMessageReplyAll.add(menuMessageReplyAllNoQuote);
    menuMessageReplyAllQuote.addActionListener(this);
    menuMessageReplyAllNoQuote.addActionListener(this);
    menuMessage.add(menuMessageForward);
    menuMessageForward.addActionListener(this);
    menuMessage.add(new MenuItem("-"));
    menuMessage.add(menuMessageDelete);
    menuMessageDelete.add(menuMessageDeleteUp);
    menuMessageDeleteUp.addActionListener(this);
    menuMessageDelete.add(menuMessageDeleteClose);
    menuMessageDeleteClose.addActionListener(this);
    menuMessageDelete.add(menuMessageDeleteDown);
    menuMessageDeleteDown.addActionListener(this);
    menuMessage.add(menuMessageMove);
    menuMessageMove.add(menuMessageMoveUp);
    menuMessageMoveUp.addActionListener(this);
    menuMessageMove.add(menuMessageMoveClose);
    menuMessageMoveClose.addActionListener(this);
    menuMessageMove.add(menuMessageMoveDown);
    menuMessageMoveDown.addActionListener(this);
    menuMessage.add(new MenuItem("-"));
    menuMessage.add(menuMessageUp);
    menuMessageUp.addActionListener(this);
    menuMessage.add(menuMessageDown);
    menuMessageDown.addActionListener(this);
    menuMessage.add(new MenuItem("-"));
    menuMessage.add(menuMessagePrint);
    menuMessagePrint.addActionListener(this);
    menuMessage.add(new MenuItem("-"));
    menuMessage.add(menuMessageClose);
    menuMessageClose.addActionListener(this);

    // Tools menu
    menuTools.add(menuToolsAddSender);
    menuToolsAddSender.addActionListener(this);
    menuTools.add(new MenuItem("-"));
    menuTools.add(menuToolsAddressBook);
    menuToolsAddressBook.addActionListener(this);

    // Window menu
    menuWindow.add(menuWindowFullHeader);
    menuWindowFullHeader.addActionListener(this);

    // Help menu
    menuHelp.add(menuHelpContents);
    menuHelp.add(new MenuItem("-"));
    menuHelp.add(menuHelpAbout);
    menuHelpContents.addActionListener(this);
    menuHelpAbout.addActionListener(this);

    // Main menu
    menuBar.add(menuMessage);
    menuBar.add(menuTools);
    menuBar.add(menuWindow);
    menuBar.add(menuHelp);
    this.setMenuBar(menuBar);

    // GridBagLayout
    bevelPanel2.add(labelControl1, new GridBagConstraints2(0, 0, 1, 1, 0.0, 1.0
      , GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
      new Insets(2, 0, 2, 0), 0, 0));
    bevelPanel2.add(from,
                    new GridBagConstraints2(1, 0, 19, 1, 1.0, 1.0,
                                            GridBagConstraints.CENTER,
                                            GridBagConstraints.BOTH,
                                            new Insets(2, 0, 2, 0), 0, 0));
    bevelPanel2.add(labelControl4, new GridBagConstraints2(20, 0, 1, 1, 0.0, 1.0
      , GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
      new Insets(2, 6, 2, 0), 0, 0));
    bevelPanel2.add(date,
                    new GridBagConstraints2(21, 0, 19, 1, 1.0, 1.0,
                                            GridBagConstraints.CENTER,
                                            GridBagConstraints.BOTH,
                                            new Insets(2, 0, 2, 0), 0, 0));
    // The To and Cc labels are anchored north so they stay level with the first entry of the
    // taller lists.
    bevelPanel2.add(labelControl2, new GridBagConstraints2(0, 1, 1, 1, 0.0, 0.0
      , GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL,
      new Insets(2, 0, 2, 0), 0, 0));
    bevelPanel2.add(to,
                    new GridBagConstraints2(1, 1, 19, 1, 0.0, 0.0,
                                            GridBagConstraints.CENTER,
                                            GridBagConstraints.BOTH,
                                            new Insets(2, 0, 2, 0), 0, 0));
    bevelPanel2.add(labelControl5, new GridBagConstraints2(20, 1, 1, 1, 0.0, 0.0
      , GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL,
      new Insets(2, 6, 2, 0), 0, 0));
    bevelPanel2.add(cc,
                    new GridBagConstraints2(21, 1, 19, 1, 0.0, 0.0,
                                            GridBagConstraints.CENTER,
                                            GridBagConstraints.BOTH, new
        Insets(2, 0, 2, 0), 0, 0));
    bevelPanel2.add(labelControl3, new GridBagConstraints2(0, 2, 1, 1, 0.0, 0.0
      , GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
      new Insets(2, 0, 2, 0), 0, 0));
    bevelPanel2.add(subject,
                    new GridBagConstraints2(1, 2, 39, 1, 0.0, 0.0,
                                            GridBagConstraints.CENTER,
                                            GridBagConstraints.BOTH,
                                            new Insets(2, 0, 2, 0), 0, 0));
  }

  /**
   * Lays the header controls out by hand in three rows at y 4, 30 and 98; the To/Cc row gets 68
   * pixels for the lists. The 59 offset is the 4-pixel label x plus the 55-pixel label width.
   */
  public void componentResized(ComponentEvent e) {
    int y = 4, width = 55;

    // Example: for a 615-pixel panel, width2 = (615 - 110 - 5) / 2 = 250. From goes at x 59 with
    // width 250, the Date label at 314 and the date field at 369.
    int width2 = (bevelPanel2.getSize().width - 2 * width - 5) / 2;

    labelControl1.setLocation(4, y);
    from.setLocation(59, y);
    from.setSize(width2, from.getSize().height);
    labelControl4.setLocation(59 + width2 + 5, y);
    date.setLocation(59 + width2 + 5 + 55, y);
    date.setSize(width2, date.getSize().height);

    y += 26;
    labelControl2.setLocation(4, y);
    to.setLocation(59, y);
    to.setSize(width2, to.getSize().height);
    labelControl5.setLocation(59 + width2 + 5, y);
    cc.setLocation(59 + width2 + 5 + 55, y);
    cc.setSize(width2, cc.getSize().height);

    y += 68;
    labelControl3.setLocation(4, y);
    subject.setLocation(59, y);
    // Subject spans the panel width minus the label column.
    subject.setSize(bevelPanel2.getSize().width - 55, subject.getSize().height);
  }

  public void componentMoved(ComponentEvent e) {
  }

  public void componentShown(ComponentEvent e) {
  }

  public void componentHidden(ComponentEvent e) {
  }

  /**
   * Each group of buttons sits in its own inner panel wrapped in a BevelPanel with a 6-pixel right
   * margin, which leaves a gap between groups. Each button is stored in its field and reports to
   * this window.
   */
  public BevelPanel createToolbar() {
    BevelPanel toolbar = new BevelPanel();
    toolbar.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
    toolbar.setMargins(new Insets(1, 1, 1, 1));

    // Reply to
    Container com = new Panel();
    com.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
    // The icon paths are relative, so VImage resolves them against its own base location.
    buttonReply = new Button(new VImage("toolbar/reply.gif"));
    buttonReply.setToolTipText("Reply");
    buttonReply.addActionListener(this);
    com.add(buttonReply);

    buttonReplyAll = new Button(new VImage("toolbar/replyall.gif"));
    buttonReplyAll.setToolTipText("Reply To All");
    buttonReplyAll.addActionListener(this);
    com.add(buttonReplyAll);

    buttonForward = new Button(new VImage("toolbar/forward.gif"));
    buttonForward.setToolTipText("Forward");
    buttonForward.addActionListener(this);
    com.add(buttonForward);

    BevelPanel bp1 = new BevelPanel();
    bp1.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
    bp1.setMargins(new Insets(0, 0, 0, 6));
    bp1.setBevelInner(0);
    bp1.add(com);
    toolbar.add(bp1);

    // New Message
    Container com3 = new Panel();
    com3.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
    buttonCompose = new Button(new VImage("toolbar/compose.gif"));
    buttonCompose.setToolTipText("New Message");
    buttonCompose.addActionListener(this);
    com3.add(buttonCompose);

    BevelPanel bp2 = new BevelPanel();
    bp2.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
    bp2.setMargins(new Insets(0, 0, 0, 6));
    bp2.setBevelInner(0);
    bp2.add(com3);
    toolbar.add(bp2);

    Container com5 = new Panel();
    com5.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
    buttonPrint = new Button(new VImage("toolbar/print.gif"));
    buttonPrint.setToolTipText("Print");
    buttonPrint.addActionListener(this);
    com5.add(buttonPrint);

    BevelPanel bp4 = new BevelPanel();
    bp4.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
    bp4.setMargins(new Insets(0, 0, 0, 6));
    bp4.setBevelInner(0);
    bp4.add(com5);
    toolbar.add(bp4);

    Container com6 = new Panel();
    com6.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
    buttonDeleteUp = new Button(new VImage("toolbar/delete1.gif"));
    buttonDeleteUp.setToolTipText("Delete And Up");
    buttonDeleteUp.addActionListener(this);
    com6.add(buttonDeleteUp);

    buttonDelete = new Button(new VImage("toolbar/delete.gif"));
    buttonDelete.setToolTipText("Delete");
    buttonDelete.addActionListener(this);
    com6.add(buttonDelete);

    buttonDeleteDown = new Button(new VImage("toolbar/delete2.gif"));
    buttonDeleteDown.setToolTipText("Delete And Down");
    buttonDeleteDown.addActionListener(this);
    com6.add(buttonDeleteDown);

    BevelPanel bp5 = new BevelPanel();
    bp5.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
    bp5.setMargins(new Insets(0, 0, 0, 6));
    bp5.setBevelInner(0);
    bp5.add(com6);
    toolbar.add(bp5);

    Container com7 = new Panel();
    com7.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
    buttonMoveUp = new Button(new VImage("toolbar/move1.gif"));
    buttonMoveUp.setToolTipText("Move And Up");
    buttonMoveUp.addActionListener(this);
    com7.add(buttonMoveUp);

    buttonMove = new Button(new VImage("toolbar/move.gif"));
    buttonMove.setToolTipText("Move");
    buttonMove.addActionListener(this);
    com7.add(buttonMove);

    buttonMoveDown = new Button(new VImage("toolbar/move2.gif"));
    buttonMoveDown.setToolTipText("Move And Down");
    buttonMoveDown.addActionListener(this);
    com7.add(buttonMoveDown);

    BevelPanel bp6 = new BevelPanel();
    bp6.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
    bp6.setMargins(new Insets(0, 0, 0, 6));
    bp6.setBevelInner(0);
    bp6.add(com7);
    toolbar.add(bp6);

    Container com8 = new Panel();
    com8.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
    buttonUp = new Button(new VImage("toolbar/up.gif"));
    buttonUp.setToolTipText("Up");
    buttonUp.addActionListener(this);
    com8.add(buttonUp);

    buttonDown = new Button(new VImage("toolbar/down.gif"));
    buttonDown.setToolTipText("Down");
    buttonDown.addActionListener(this);
    com8.add(buttonDown);

    BevelPanel bp7 = new BevelPanel();
    bp7.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
    bp7.setMargins(new Insets(0, 0, 0, 6));
    bp7.setBevelInner(0);
    bp7.add(com8);
    toolbar.add(bp7);

    Container com9 = new Panel();
    com9.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
    buttonFullHeader = new Button(new VImage("toolbar/header.gif"));
    buttonFullHeader.setToolTipText("View Full Header");
    buttonFullHeader.addActionListener(this);
    com9.add(buttonFullHeader);

    BevelPanel bp8 = new BevelPanel();
    bp8.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
    bp8.setMargins(new Insets(0, 0, 0, 6));
    bp8.setBevelInner(0);
    bp8.add(com9);
    toolbar.add(bp8);

    Container com10 = new Panel();
    com10.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
    buttonHelp = new Button(new VImage("toolbar/help.gif"));
    buttonHelp.setToolTipText("Help");
    buttonHelp.addActionListener(this);
    com10.add(buttonHelp);

    BevelPanel bp9 = new BevelPanel();
    bp9.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
    bp9.setMargins(new Insets(0, 0, 0, 6));
    bp9.setBevelInner(0);
    bp9.add(com10);
    toolbar.add(bp9);

    return toolbar;
  }

  /**
   * The order of the tests matters. Print and compose buttons are matched by source first. Next
   * come the "Print" menu label and the "AttachButton<n>" commands from attachment buttons. Link
   * commands follow: text containing '@' opens a new message to that address, and an http: or ftp:
   * prefix launches the browser. Anything else goes to navigationListener.
   */
  public void actionPerformed(ActionEvent e) {
    if (e.getSource() == buttonPrint) {
      msg.print(this);
    }
    else if (e.getSource() == buttonCompose ||
	     e.getSource() == this.menuMessageCompose) {
      composeMessage(null);
    }
    else if (e.getActionCommand().equals("Print")) {
      msg.print(this);
    }
    else if (e.getActionCommand().startsWith("AttachButton")) {
      String s = e.getActionCommand();
      // The index is the suffix after the prefix: "AttachButton2" gives 2, which selects both the
      // attachment name and the part to decode.
      Integer index = new Integer(s.substring("AttachButton".length()));
      FileDialog fileDialog = new FileDialog(this, "Save Attachment...",
                                             FileDialog.SAVE);
      // The suggested file name is only the last path element of the stored attachment name.
      fileDialog.setFile(new File( (String) msg.attach.elementAt(index.intValue())).getName());
      fileDialog.show();
      // getFile() returns null when the user cancels the dialog, and then nothing is decoded.
      if (fileDialog.getFile() != null) {
        String attachFile = fileDialog.getDirectory();
        // Adds a separator when the directory lacks one: "/tmp" and "a.txt" give "/tmp/a.txt".
        if (!attachFile.endsWith("/") && !attachFile.endsWith("\\")) {
          attachFile += "/";
        }
        attachFile += fileDialog.getFile();
        statusBar1.setText("Decoding attachment...");
        msg.decode(index, attachFile);
	// After decoding, the status bar goes back to the folder counts, singular only for exactly one
	// message, e.g. "1 message in folder (0 unread)".
	if( folderIndex.getNumber()==1 ){
	  statusBar1.setText("" +
	      folderIndex.getNumber() +
	      " message in folder (" +
	      folderIndex.getUnreaded() +
	      " unread)");
	}else{
	  statusBar1.setText("" +
	      folderIndex.getNumber() +
	      " messages in folder (" +
	      folderIndex.getUnreaded() +
	      " unread)");
	}
      }
    }
    else {
      String address = e.getActionCommand();
      // Addresses come from the email links built in read(String), whose action command is the
      // link text itself.
      if (address != null && address.indexOf("@") != -1) {
        composeMessage(e.getActionCommand());
      }
      else if (address.startsWith("http:") || address.startsWith("ftp:")) {
        StringTokenizer st = new StringTokenizer(mailerCfg.browserCommand);
        Vector args = new Vector();
        boolean placed = false;
        while (st.hasMoreTokens()) {
          String token = st.nextToken();
          int n = token.indexOf("%f");
          if (!placed && n != -1) {
            token = token.substring(0, n) + address
                + token.substring(n + 2, token.length());
            placed = true;
          }
          args.addElement(token);
        }
        if (!placed) {
          args.addElement(address);
        }
        String[] cmdarray = new String[args.size()];
        args.copyInto(cmdarray);
        // exec with an array runs the program directly, with no shell parsing of quotes; a failure
        // to start is silently ignored.
        try {
          Runtime.getRuntime().exec(cmdarray);
        }
        catch (Exception ex) {}
      }
      else {
        // document shift
        if (this.navigationListener != null) {
          this.navigationListener.actionPerformed(e);
        }
      }
    }
  }

  /**
   * Disables the Up variants on the first row and the Down variants on the last (getNumber() - 1).
   * In a one-message folder both sets are disabled. Menu items are left untouched.
   */
  public void enableButtons(int index) {
    if (index == 0) {
      buttonDeleteUp.setEnabled(false);
      buttonMoveUp.setEnabled(false);
      buttonUp.setEnabled(false);
    }
    else {
      buttonDeleteUp.setEnabled(true);
      buttonMoveUp.setEnabled(true);
      buttonUp.setEnabled(true);
    }
    if (index == folderIndex.getNumber() - 1) {
      buttonDeleteDown.setEnabled(false);
      buttonMoveDown.setEnabled(false);
      buttonDown.setEnabled(false);
    }
    else {
      buttonDeleteDown.setEnabled(true);
      buttonMoveDown.setEnabled(true);
      buttonDown.setEnabled(true);
    }
  }

  /**
   * Sets the message to read.
   */
  public void read(int messageNumber) {
    // The number is stored before anything else because the title, the file lookup, enableButtons
    // and setReaded all use it.
    this.messageNumber = messageNumber;
    setTitle("\"" + folderIndex.getField(this.messageNumber, FolderIndex.SUBJECT) + "\" - " +
             folderIndex.getField(this.messageNumber, FolderIndex.FROM_NAME));
    if (accountData.imap4) {
      // An IMAP4 row keeps its server message number in field 10.
      int serverNumber = Integer.parseInt(folderIndex.getField(messageNumber, FolderIndex.FILE));
      // Each IMAP4 read overwrites the same msgtemp.pop in the working directory, and refresh
      // later re-reads that file.
      accountData.server.readMessage(serverNumber, "msgtemp.pop");
      read("msgtemp.pop");
    }
    else {
      read(folderIndex.getField(this.messageNumber, FolderIndex.FILE));
    }
    enableButtons(this.messageNumber);
    // The row is marked read only after the message has been loaded and shown.
    folderIndex.setReaded(this.messageNumber, true);
  }

  /**
   * Open MessageComposeWindow with a specified recipient.
   *
   * @param address e.g. "someone@mail.example", or null for no recipient
   */
  private void composeMessage(String address) {
    // Opens a compose window sized and placed from mailerCfg and wired to this account's outbox,
    // drafts, signature and mail client. Focus starts in the recipient entry.
    MessageComposeWindow editor = new MessageComposeWindow();
    editor.validate();
    editor.setSize(mailerCfg.getComposeWindowSize().width,
                   mailerCfg.getComposeWindowSize().height);
    editor.setLocation(mailerCfg.getComposeWindowLocation());
    editor.setVisible(true);
    editor.mailClient = navigationListener.mailClient;
    editor.mailerCfg = mailerCfg;

    editor.setOutboxFolder(accountData.getLocation() + "/outbox");
    editor.setDraftsFolder(accountData.getLocation() + "/drafts");
    editor.accountData = accountData;
    editor.readSignatureList();
    editor.setSignature(accountData.getSignatureFile());
    editor.setTitle("New Message - " + accountData.getDescription());
    editor.toEntry.requestFocus();

    // With an address from a clicked link, it becomes the first recipient, sending is enabled and
    // focus moves on to Subject.
    if (address != null) {
      editor.to.add(address);
      editor.setSendButtons(true);
      editor.subject.requestFocus();
    }
  }

  /**
   * Reads a message from a specified file
   * and shows it in this window.
   */
  public void read(String messageFile) {
    msg = new Message(messageFile);
    this.messageFile = messageFile;

    // Every control is cleared first so no value from the previous message survives when the new
    // one lacks that header.
    from.setText("");
    to.removeAll();
    date.setText("");
    cc.removeAll();
    body.setText("");
    subject.setText("");

    // Header
    int n = 0;
    // A header line ending in a comma has its following blank-led lines appended with leading
    // blanks removed: "To: a@x," then " b@y" gives "To: a@x,b@y".
    for (; n < msg.header.size(); ) {
      String s = (String) msg.header.elementAt(n++);
      if (s.endsWith(",")) {
        // Only the continuation lines, which start with a blank, belong to this header.
        while (n < msg.header.size() &&
               (((String) msg.header.elementAt(n)).startsWith(" ") ||
                ((String) msg.header.elementAt(n)).startsWith("\t"))) {
          String continuation = (String) msg.header.elementAt(n++);
          while (continuation.startsWith(" ") || continuation.startsWith("\t")) {
            continuation = continuation.substring(1, continuation.length());
          }
          s += continuation;
        }
      }
      // Prefixes are case-sensitive and need the space after the colon, so "from: x" is ignored. A
      // repeated From, Date or Subject keeps the last value, while repeated To and Cc lines add
      // more entries.
      if (s.startsWith("From: ")) {
        from.setText(s.substring(6));
      }
      else if (s.startsWith("To: ")) {
        if (s.indexOf(',') == -1) {
          to.add(s.substring(4));
        }
        else {
          // Comma-separated addresses are listed one per entry with leading blanks or tabs
          // removed, e.g. "a@x, b@y" gives "a@x" and "b@y".
          StringTokenizer st = new StringTokenizer(s.substring(4), ",");
          while (st.hasMoreTokens()) {
            String address = st.nextToken();
            while (address.startsWith(" ") || address.startsWith("\t")) {
              address = address.substring(1, address.length());
            }
            to.add(address);
          }
        }
      }
      else if (s.startsWith("Cc: ")) {
        if (s.indexOf(',') == -1) {
          cc.add(s.substring(4));
        }
        else {
          StringTokenizer st = new StringTokenizer(s.substring(4), ",");
          while (st.hasMoreTokens()) {
            String address = st.nextToken();
            while (address.startsWith(" ") || address.startsWith("\t")) {
              address = address.substring(1, address.length());
            }
            cc.add(address);
          }
        }
      }
      else if (s.startsWith("Date: ")) {
        date.setText(s.substring(6));
      }
      else if (s.startsWith("Subject: ")) {
        subject.setText(s.substring(9));
      }
    }

    // Body
    TextStyle header = new TextStyle(mailerCfg.fontName[MailerConfiguration.MESSAGE_BODY],
                                     Font.PLAIN,
                                     mailerCfg.fontSize[MailerConfiguration.MESSAGE_BODY],
                                     new Color(0, 128, 0));
    TextStyle style = new TextStyle(mailerCfg.fontName[MailerConfiguration.MESSAGE_BODY],
                                    Font.PLAIN,
                                    mailerCfg.fontSize[MailerConfiguration.MESSAGE_BODY],
                                    Color.black);
    TextStyle quoteStyle = new TextStyle(mailerCfg.fontName[MailerConfiguration.MESSAGE_BODY],
                                     Font.PLAIN,
                                     mailerCfg.fontSize[MailerConfiguration.MESSAGE_BODY],
                                     Color.blue);

    Text text = new Text();
    // Full headers are drawn in green, followed by one blank line that separates them from the
    // body.
    if (fullHeader == true) {
      for (n = 0; n < msg.header.size(); n++) {
        text.append(new Text((String) msg.header.elementAt(n) + "\n", header));
      }
      text.append(new Text("\n", header));
    }
    // Each body line gets at most one link. A line containing '@' only ever gets an address link,
    // otherwise the first URL found is linked, and any other line is plain or quoted text.
    for (n = 0; n < msg.text.size(); n++) {
      String s = (String) msg.text.elementAt(n);
      // Only the first '@' on the line is used.
      int index = s.indexOf("@");
      if (index != -1) {
        // Scans back from '@' to the nearest space, tab, '<' or ':'. If none exists the scan stops
        // at 0 and the link starts at the line's start.
        while (index > 0) {
          if (s.charAt(index) == ' ' || s.charAt(index) == '\t' ||
              s.charAt(index) == '<' || s.charAt(index) == ':') {
            break;
          }
          index--;
        }
        if (s.charAt(index) == ' ' || s.charAt(index) == '\t' ||
            s.charAt(index) == '<' || s.charAt(index) == ':') {
          index++;
        }
        int linkEnd = index;
        while (linkEnd < s.length()) {
          if (s.charAt(linkEnd) == ' ' || s.charAt(linkEnd) == '\t' ||
              s.charAt(linkEnd) == '>') {
            break;
          }
          linkEnd++;
        }
        String before = s.substring(0, index);
        String link = s.substring(index, linkEnd);
        String after = s.substring(linkEnd, s.length());
        TextStyle linkStyle = new TextStyle(mailerCfg.fontName[MailerConfiguration.MESSAGE_PREVIEW],
                                         Font.PLAIN,
                                         mailerCfg.fontSize[MailerConfiguration.MESSAGE_PREVIEW],
                                         Color.blue,
                                         true);
        // The action's command is the link text, which actionPerformed receives when the link is
        // clicked.
        ClickableTextAction action = new ClickableTextAction(link);
        action.addActionListener(this);
        linkStyle.setClickableTextAction(action);
        // A line counts as quoted when its first '>' lies within the first six characters, e.g. ">
        // hi" or "Bob> hi". Here only the text before the link is tested.
        if (before.indexOf('>') != -1 && before.indexOf('>') < 6) {
          text.append(new Text(before, quoteStyle));
          text.append(new Text(link, linkStyle));
          text.append(new Text(after + "\n", quoteStyle));
        }
        else {
          text.append(new Text(before, style));
          text.append(new Text(link, linkStyle));
          text.append(new Text(after + "\n", style));
        }
      }
      else {
        int index2 = s.indexOf("http:");
        if (index2 == -1) {
          index2 = s.indexOf("ftp:");
        }
        if (index2 == -1) {
          index2 = s.indexOf("www.");
        }
        if (index2 == -1) {
          index2 = s.indexOf("ftp.");
        }
        if (index2 != -1) {
          int linkEnd = index2;
          // A URL ends only at a space, so a tab or trailing punctuation becomes part of the link.
          while (linkEnd < s.length()) {
            if (s.charAt(linkEnd) == ' ') {
              break;
            }
            linkEnd++;
          }
          String before = s.substring(0, index2);
          String link = s.substring(index2, linkEnd);
          String after = s.substring(linkEnd, s.length());
          TextStyle linkStyle = new TextStyle(mailerCfg.fontName[MailerConfiguration.MESSAGE_PREVIEW],
                                           Font.PLAIN,
                                           mailerCfg.fontSize[MailerConfiguration.MESSAGE_PREVIEW],
                                           Color.blue,
                                           true);
          ClickableTextAction action = new ClickableTextAction(link);
          action.addActionListener(this);
          linkStyle.setClickableTextAction(action);
          if (before.indexOf('>') != -1 && before.indexOf('>') < 6) {
            text.append(new Text(before, quoteStyle));
            text.append(new Text(link, linkStyle));
            text.append(new Text(after + "\n", quoteStyle));
          }
          else {
            text.append(new Text(before, style));
            text.append(new Text(link, linkStyle));
            text.append(new Text(after + "\n", style));
          }
        }
        else {
          // The same first-six-characters rule marks a plain line as quoted and draws it in blue.
          if (s.indexOf('>') != -1 && s.indexOf('>') < 6) {
            text.append(new Text(s + "\n", quoteStyle));
          }
          else {
            text.append(new Text(s + "\n", style));
          }
        }
      }
    }
    text.append(new Text("", style));
    body.setTEXT(text);

    // Attachment
    this.iconContainer.removeAll();
    // iconContainer is taken out of the status panel on every read. It goes back only when there
    // are attachments, so a message without any shows no icon row.
    for (n = 0; n < this.bevelPanel3.getComponentCount(); n++) {
      if (this.bevelPanel3.getComponent(n) == this.iconContainer) {
        this.bevelPanel3.remove(n);
        this.bevelPanel3.invalidate();
        break;
      }
    }
    int nAttach = this.msg.numberOfAttachments();
    if (nAttach > 0) {
      this.bevelPanel3.add(this.iconContainer, BorderLayout.NORTH);
      for (n = 0; n < nAttach; n++) {
        String type = this.msg.getMimeType(n);
        // MIME types are lowercased, so the icon choice ignores case.
        type = type.toLowerCase();
        Button button = new Button(new VImage("icons/doc.gif"));
        // Any type not matched below keeps the generic document icon. Application types other than
        // the listed archive suffixes keep it too.
        if (type.startsWith("application/")) {
          if (type.endsWith("/x-compressed") ||
              type.endsWith("/x-gzip") ||
              type.endsWith("/mac-binhex40") ||
              type.endsWith("/x-tar") ||
              type.endsWith("/x-zip-compressed") ||
              type.endsWith("/zip")) {
            button = new Button(new VImage("icons/zip.gif"));
          }
        }
        else if (type.equals("text/html")) {
          // text/html is tested before the general text/ prefix so HTML gets its own icon.
          button = new Button(new VImage("icons/html.gif"));
        }
        else if (type.startsWith("image/")) {
          button = new Button(new VImage("icons/image.gif"));
        }
        else if (type.startsWith("audio/")) {
          button = new Button(new VImage("icons/audio.gif"));
        }
        else if (type.startsWith("text/")) {
          button = new Button(new VImage("icons/text.gif"));
        }
        else if (type.startsWith("video/")) {
          button = new Button(new VImage("icons/video.gif"));
        }
        button.setToolTipText( (String) msg.attach.elementAt(n));
        button.addActionListener(this);
        // actionPerformed parses this command back into the attachment index.
        button.setActionCommand("AttachButton" + n);
        this.iconContainer.add(button);
        this.bevelPanel3.invalidate();
      }
    }
    // Re-lays out the frame after attachment buttons were added or removed.
    validate();
  }

  /**
   * Decrements the current message number and
   * reads that message.
   */
  public void up() {
    // Stays put on the first row; read(int) then updates the buttons and the read flag.
    if (messageNumber > 0) {
      messageNumber--;
      read(messageNumber);
    }
  }

  /**
   * Increments the current message number and
   * reads that message.
   */
  public void down() {
    // Stays put on the last row, getNumber() - 1.
    if (messageNumber < folderIndex.getNumber() - 1) {
      messageNumber++;
      read(messageNumber);
    }
  }

  /**
   * Re-renders the current message without changing the title or read flag; IMAP4 messages are not
   * fetched again. A change to fullHeader or to the fonts in mailerCfg shows up this way.
   */
  public void refresh() {
    if (accountData.imap4) {
      read("msgtemp.pop");
    }
    else {
      read(folderIndex.getField(messageNumber, FolderIndex.FILE));
    }
    enableButtons(messageNumber);
  }
}
