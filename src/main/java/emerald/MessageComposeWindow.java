/*
 * A mail compose window that collects a sender, To, Cc and Bcc recipients, a subject, an optional
 * newsgroup, the body text, a signature, a priority and attachments, and writes them out as a CRLF
 * message file. readText, readReplyText and readForwardText fill the fields from an existing
 * message file, to edit a draft, to reply or to forward. Queue, Send, Save and Print all end in
 * saveTextFile. For local folders, send then registers the file in a folder index and writes a
 * .job recipient list, plus a .nws file for news. For IMAP accounts, storeToImapFolder uploads a
 * temporary copy instead. readSignatureList must run first, because it fills the From choice, the
 * reply address and the signature menu that saving reads.
 */
package emerald;

import borland.jbcl.control.BevelPanel;
import borland.jbcl.control.ButtonControl;
import borland.jbcl.control.DecoratedFrame;
import borland.jbcl.control.LabelControl;
import borland.jbcl.layout.GridBagConstraints2;

import java.awt.BorderLayout;
import java.awt.CheckboxMenuItem;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.List;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.Panel;
import java.awt.Point;
import java.awt.PopupMenu;
import java.awt.TextArea;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.TimeZone;
import java.util.Vector;

import jp.kyasu.awt.Button;
import jp.kyasu.graphics.VImage;

/**
 * Serves as the single listener for its buttons, menu items, recipient list, window and focus
 * events. It is also the filename filter that readSignatureList passes to File.list to find
 * signature files.
 */
public final class MessageComposeWindow extends DecoratedFrame implements
    ActionListener, ItemListener, WindowListener, FocusListener,
    FilenameFilter {

  BorderLayout borderLayout1 = new BorderLayout();
  BevelPanel statusBar1 = new BevelPanel();
  BevelPanel bevelPanel1 = new BevelPanel();

  /**
   * Showing only a vertical scrollbar makes the AWT text area wrap long lines on screen. The
   * stored text keeps its own line breaks; the wrapping that goes into the outgoing text is done
   * in saveTextFile.
   */
  TextArea body = new TextArea("", 10, 79, TextArea.SCROLLBARS_VERTICAL_ONLY);
  BorderLayout borderLayout2 = new BorderLayout();
  BevelPanel bevelPanel2 = new BevelPanel();
  GridBagLayout gridBagLayout1 = new GridBagLayout();

  /**
   * Entry 0 is the account's own address and each later entry is an alias, both filled by
   * readSignatureList. saveTextFile uses the selected index to decide where the Reply-To header
   * comes from.
   */
  Choice from = new Choice();
  LabelControl labelControl2 = new LabelControl();
  /**
   * Holds one address being typed or edited. The add button, or losing focus, commits it into
   * whichever recipient vector displayList selects.
   */
  TextField toEntry = new TextField();

  Button addTo = new Button(new VImage("icons/add.gif"));
  Button deleteTo = new Button(new VImage("icons/delete.gif"));
  Button lastAddress = new Button(new VImage("icons/last.gif"));
  /**
   * Shows the entries of toList, ccList or bccList, chosen by displayList. Item i must stay equal
   * to element i of that vector, because add, replace and delete use the list's selected index
   * directly as the vector index.
   */
  List to = new List();
  LabelControl labelControl3 = new LabelControl();
  LabelControl labelControl4 = new LabelControl();
  TextField subject = new TextField();
  TextField newsgroup = new TextField();
  /**
   * Cycles the recipient view To, then Cc, then Bcc, then To again; its label names the list being
   * shown.
   */
  ButtonControl toggleCc = new ButtonControl();
  MenuBar menuBar = new MenuBar();
  Menu menuMessage = new Menu("Message");
  MenuItem menuMessageSend = new MenuItem("Queue for Delivery");
  MenuItem menuMessageSendNow = new MenuItem("Send");
  MenuItem menuMessageSave = new MenuItem("Save Draft");
  MenuItem menuMessageClose = new MenuItem("Close");
  Menu menuAttachment = new Menu("Attachment");
  Menu menuAttachmentType = new Menu("Attachment Type");
  /**
   * Together with the UUEncode item this forms a pair of which itemStateChanged keeps exactly one
   * checked. Its state decides between MIME parts and uuencoded blocks when attachments are
   * written.
   */
  CheckboxMenuItem menuAttachmentTypeMIME =
      new CheckboxMenuItem("MIME", true);
  CheckboxMenuItem menuAttachmentTypeUUEncode =
      new CheckboxMenuItem("UUEncode");
  MenuItem menuAttachmentAttach = new MenuItem("Attach File");
  MenuItem menuAttachmentInclude = new MenuItem("Include File");
  MenuItem menuAttachmentRemove = new MenuItem("Remove Selected Attachment");
  Menu menuSignature = new Menu("Signature");
  MenuItem menuSignatureCreate = new MenuItem("Create New Signature");
  Menu menuTools = new Menu("Tools");
  MenuItem menuToolsAddressBook = new MenuItem("Address Book");
  Menu menuHelp = new Menu("Help");
  MenuItem menuHelpContents = new MenuItem("Contents...");
  MenuItem menuHelpAbout = new MenuItem("About Emerald Mail");

  GridLayout gridLayout1 = new GridLayout();
  BevelPanel bevelPanel3 = new BevelPanel();
  private GridLayout gridLayout2 = new GridLayout();
  private LabelControl status = new LabelControl();
  private BevelPanel bevelPanel4 = new BevelPanel();
  private BevelPanel bevelPanel5 = new BevelPanel();
  private BevelPanel bevelPanel6 = new BevelPanel();
  private BevelPanel bevelPanel7 = new BevelPanel();
  private BevelPanel bevelPanel8 = new BevelPanel();
  private LabelControl signatureLabel = new LabelControl();
  /**
   * Its text (Low, Normal or High) is written unchanged as the value of the Priority header.
   */
  LabelControl priorityLabel = new LabelControl();
  LabelControl attachmentLabel = new LabelControl();
  /**
   * Holds full paths of the files to attach. It is placed above the status bar only while it has
   * entries.
   */
  List attachmentList = new List();

  Button buttonSend = new Button();
  Button buttonSendNow = new Button();
  Button buttonSave = new Button();
  Button buttonPrint = new Button();
  Button buttonAttach = new Button();
  Button buttonImport = new Button();
  Button buttonPriority = new Button();
  Button buttonWordWrap = new Button();
  Button buttonSignature = new Button();
  Button buttonAddressBook = new Button();
  Button buttonHelp = new Button();

  /**
   * Set through setOutboxFolder before sending. An empty IMAP outbox (see imapOutboxFolder) makes
   * Queue fall back to this local folder.
   */
  private String outboxFolder = new String();
  private String draftsFolder = new String();
  /**
   * When non-empty on an IMAP account, Queue uploads the message here instead of writing a local
   * outbox file.
   */
  private String imapOutboxFolder = new String();
  AccountData accountData = new AccountData();

  /**
   * These two fields are the outputs of parseAddress. Every call overwrites both, so callers read
   * them straight after the call.
   */
  String parsedName = new String();
  String parsedEmail = new String();
  /**
   * Selects the recipient vector shown in the list: 0 is To, 1 is Cc and 2 is Bcc.
   */
  int displayList = 0;
  /**
   * Path of the draft opened by readText. It is null for new messages, replies and forwards. When
   * it is set, send removes that file or server message after the new copy is stored.
   */
  String messageFile = null;
  MailerConfiguration mailerCfg = null;
  MailClient mailClient = null;
  /**
   * Built by readSignatureList from the account's reply-to settings. It is written only when From
   * entry 0 is selected.
   */
  String replyTo = new String();
  Vector toList = new Vector();
  Vector ccList = new Vector();
  Vector bccList = new Vector();
  /**
   * Server-side index of the opened draft, used to delete it on IMAP accounts. It stays -1 unless
   * readText(name, index) supplied one.
   */
  private int messageIndex = -1;
  /**
   * This vector and the next two run in parallel. Element i of each holds the path, the
   * description (the file's first line) and the menu item of the same signature.
   */
  private Vector signatureFiles = new Vector();
  private Vector signatureDescriptions = new Vector();
  private Vector signatureItems = new Vector();
  /**
   * Index into the signature vectors; -1 means no signature is appended.
   */
  private int currentSignature = -1;
  private PopupMenu addressMenu = new PopupMenu();
  /**
   * The Message-ID of the message being replied to. While it is non-null, each save writes it as a
   * References header.
   */
  private String messageId = null;

  //Construct the frame
  public MessageComposeWindow() {
    try {
      // On failure the stack trace is printed and the frame is kept, possibly only partly built.
      jbInit(false);
    }
    catch(Exception e) {
      e.printStackTrace();
    }
  }

  public MessageComposeWindow(boolean hasNewsgroups) {
    try {
      // With hasNewsgroups set, jbInit also adds the Newsgroup row to the header grid.
      jbInit(hasNewsgroups);
    }
    catch(Exception e) {
      e.printStackTrace();
    }
  }

  //Component initialization
  void jbInit(boolean hasNewsgroups) throws Exception  {
    setExitOnClose(false);
    setSize(new Dimension(620, 450));
    bevelPanel1.setBevelInner(0);
    body.setBackground(Color.white);
    body.setFont(new Font("Courier", Font.PLAIN, 14));
    body.setCursor(new Cursor(Cursor.TEXT_CURSOR));
    bevelPanel2.setBevelInner(0);
    bevelPanel2.setMargins(new Insets(4, 2, 4, 2));
    labelControl2.setText("From:");
    labelControl3.setText("Subject:");
    labelControl4.setText("Newsgroup:");
    toggleCc.setLabel("    To:    ");
    addTo.setToolTipText("Insert Address");
    addTo.addActionListener(this);
    deleteTo.setToolTipText("Delete Address");
    deleteTo.addActionListener(this);
    lastAddress.setToolTipText("Last 15 Addresses");
    lastAddress.addActionListener(this);
    bevelPanel3.setMargins(new Insets(0, 4, 0, 4));
    bevelPanel4.setBevelInner(0);
    bevelPanel5.setMargins(new Insets(0, 4, 0, 4));
    bevelPanel6.setMargins(new Insets(0, 4, 0, 4));
    bevelPanel7.setMargins(new Insets(0, 4, 0, 4));
    status.setText("");
    signatureLabel.setText("No Sig");
    priorityLabel.setText("Normal");
    attachmentLabel.setText("MIME");
    bevelPanel7.setLayout(new GridLayout());
    bevelPanel6.setLayout(new GridLayout());
    bevelPanel5.setLayout(new GridLayout());
    bevelPanel4.setLayout(new GridLayout());
    bevelPanel3.setLayout(new GridLayout());
    bevelPanel2.setLayout(gridBagLayout1);
    bevelPanel1.setLayout(borderLayout2);
    setLayout(borderLayout1);
    statusBar1.add(bevelPanel3, null);
    bevelPanel3.add(status, null);
    statusBar1.add(bevelPanel4, null);
    bevelPanel4.add(bevelPanel5, null);
    bevelPanel5.add(signatureLabel, null);
    bevelPanel4.add(bevelPanel7, null);
    bevelPanel7.add(priorityLabel, null);
    bevelPanel4.add(bevelPanel6, null);
    bevelPanel6.add(attachmentLabel, null);
    // The toolbar goes at the top, the header grid and body in the centre, and the status bar at
    // the bottom. The attachment list is later inserted above the status bar inside bevelPanel8.
    add(createToolbar(), BorderLayout.NORTH);
    add(bevelPanel1, BorderLayout.CENTER);
    bevelPanel1.add(bevelPanel2, BorderLayout.NORTH);
    bevelPanel1.add(body, BorderLayout.CENTER);
    bevelPanel8.setBevelInner(0);
    bevelPanel8.setLayout(new BorderLayout());
    bevelPanel8.add(statusBar1, BorderLayout.CENTER);
    add(bevelPanel8, BorderLayout.SOUTH);

    menuMessage.add(menuMessageSend);
    menuMessageSend.addActionListener(this);
    menuMessage.add(menuMessageSendNow);
    menuMessageSendNow.addActionListener(this);
    // An AWT MenuItem whose label is "-" is drawn as a separator line.
    menuMessage.add(new MenuItem("-"));
    menuMessage.add(menuMessageSave);
    menuMessageSave.addActionListener(this);
    menuMessage.add(new MenuItem("-"));
    menuMessage.add(menuMessageClose);
    menuMessageClose.addActionListener(this);
    menuAttachmentType.add(menuAttachmentTypeMIME);
    // The attachment-type checkboxes report item events, not actions, so they go to
    // itemStateChanged.
    menuAttachmentTypeMIME.addItemListener(this);
    menuAttachmentType.add(menuAttachmentTypeUUEncode);
    menuAttachmentTypeUUEncode.addItemListener(this);
    menuAttachment.add(menuAttachmentType);
    menuAttachment.add(new MenuItem("-"));
    menuAttachment.add(menuAttachmentAttach);
    menuAttachmentAttach.addActionListener(this);
    menuAttachment.add(menuAttachmentInclude);
    menuAttachmentInclude.addActionListener(this);
    menuAttachment.add(new MenuItem("-"));
    menuAttachment.add(menuAttachmentRemove);
    menuAttachmentRemove.addActionListener(this);
    menuSignature.add(menuSignatureCreate);
    menuSignatureCreate.addActionListener(this);
    menuTools.add(menuToolsAddressBook);
    menuToolsAddressBook.addActionListener(this);
    menuHelp.add(menuHelpContents);
    menuHelp.add(new MenuItem("-"));
    menuHelp.add(menuHelpAbout);
    menuHelpContents.addActionListener(this);
    menuHelpAbout.addActionListener(this);

    menuBar.add(menuMessage);
    menuBar.add(menuAttachment);
    menuBar.add(menuSignature);
    menuBar.add(menuTools);
    menuBar.add(menuHelp);
    setMenuBar(menuBar);
    setTitle("New Message");
    statusBar1.setBevelInner(0);
    statusBar1.setLayout(gridLayout1);
    toggleCc.addActionListener(this);
    addWindowListener(this);
    // Focus listeners let leaving a field take effect: focusLost commits the typed address or
    // updates the send buttons from the newsgroup text.
    toEntry.addFocusListener(this);
    newsgroup.addFocusListener(this);
    // Selecting a recipient copies it into toEntry, so the add button or leaving the field
    // replaces that entry instead of appending.
    to.addItemListener(this);

    // A popup menu must be added to a component before it can be shown; the last-addresses popup
    // is shown over bevelPanel2.
    add(addressMenu);
    // Header grid rows: 0 From, 1 the To/Cc/Bcc toggle with the entry field and three buttons, 2
    // the recipient list, 3 Subject, 4 Newsgroup when requested.
    bevelPanel2.add(labelControl2,
        new GridBagConstraints2(0, 0, 1, 1, 0.0, 0.0
      ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 0, 2, 0), 0, 0));
    bevelPanel2.add(from,
        new GridBagConstraints2(1, 0, 21, 1, 1.0, 0.0
      ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 0, 2, 0), 0, 0));
    bevelPanel2.add(toggleCc,
        new GridBagConstraints2(0, 1, 1, 1, 0.0, 0.0
      ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 0, 2, 0), 0, 0));
    bevelPanel2.add(toEntry,
        new GridBagConstraints2(1, 1, 8, 1, 1.0, 0.0
      ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 0, 2, 2), 0, 0));
    bevelPanel2.add(addTo,
        new GridBagConstraints2(9, 1, 1, 1, 0.0, 0.0
      ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 0), 0, 0));
    bevelPanel2.add(deleteTo,
        new GridBagConstraints2(10, 1, 1, 1, 0.0, 0.0
      ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 0), 0, 0));
    bevelPanel2.add(lastAddress,
        new GridBagConstraints2(11, 1, 1, 1, 0.0, 0.0
      ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 0), 0, 0));
    bevelPanel2.add(to,
        new GridBagConstraints2(1, 2, 11, 1, 1.0, 0.0
      ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(2, 0, 2, 2), 0, 0));
    bevelPanel2.add(labelControl3,
        new GridBagConstraints2(0, 3, 1, 1, 0.0, 0.0
      ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 0, 2, 0), 0, 0));
    bevelPanel2.add(subject,
        new GridBagConstraints2(1, 3, 22, 1, 1.0, 0.0
      ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 0, 2, 0), 0, 0));
    // The newsgroup field exists in either case; only its row is left out. readReplyText can still
    // set its text.
    if(hasNewsgroups) {
      bevelPanel2.add(labelControl4,
          new GridBagConstraints2(0, 4, 1, 1, 0.0, 0.0
        ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 0, 2, 0), 0, 0));
      bevelPanel2.add(newsgroup,
          new GridBagConstraints2(1, 4, 22, 1, 1.0, 0.0
        ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 0, 2, 0), 0, 0));
    }
  }

  /**
   * Builds the toolbar as groups of buttons. Each group is a Panel wrapped in a bevel panel with a
   * 6-pixel right margin, and the groups flow left to right. The button fields set up at
   * construction are replaced here. The method ends by disabling the send actions, so a new window
   * cannot queue or send until a recipient or newsgroup is given.
   */
  public BevelPanel createToolbar() {
    Container tmpContainer;
    BevelPanel tmpPanel;
    BevelPanel topPanel;

    topPanel = new BevelPanel();
    topPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
    topPanel.setMargins(new Insets(1, 1, 1, 1));

    tmpContainer = new Panel();
    tmpContainer.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
    buttonSend = new Button(new VImage("toolbar/queue.gif"));
    buttonSend.setToolTipText("Queue for Delivery");
    buttonSend.addActionListener(this);
    tmpContainer.add(buttonSend);
    buttonSendNow = new Button(new VImage("toolbar/send.gif"));
    buttonSendNow.setToolTipText("Send");
    buttonSendNow.addActionListener(this);
    tmpContainer.add(buttonSendNow);
    tmpPanel = new BevelPanel();
    tmpPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
    tmpPanel.setMargins(new Insets(0, 0, 0, 6));
    tmpPanel.setBevelInner(0);
    tmpPanel.add(tmpContainer);
    topPanel.add(tmpPanel);

    tmpContainer = new Panel();
    tmpContainer.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
    buttonSave = new Button(new VImage("toolbar/save.gif"));
    buttonSave.setToolTipText("Save Draft");
    buttonSave.addActionListener(this);
    tmpContainer.add(buttonSave);
    tmpPanel = new BevelPanel();
    tmpPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
    tmpPanel.setMargins(new Insets(0, 0, 0, 6));
    tmpPanel.setBevelInner(0);
    tmpPanel.add(tmpContainer);
    topPanel.add(tmpPanel);

    tmpContainer = new Panel();
    tmpContainer.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
    buttonPrint = new Button(new VImage("toolbar/print.gif"));
    buttonPrint.setToolTipText("Print");
    buttonPrint.addActionListener(this);
    tmpContainer.add(buttonPrint);
    tmpPanel = new BevelPanel();
    tmpPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
    tmpPanel.setMargins(new Insets(0, 0, 0, 6));
    tmpPanel.setBevelInner(0);
    tmpPanel.add(tmpContainer);
    topPanel.add(tmpPanel);

    tmpContainer = new Panel();
    tmpContainer.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
    buttonAttach = new Button(new VImage("toolbar/attach.gif"));
    buttonAttach.setToolTipText("Attach File");
    buttonAttach.addActionListener(this);
    tmpContainer.add(buttonAttach);
    buttonImport = new Button(new VImage("toolbar/import.gif"));
    buttonImport.setToolTipText("Include File");
    buttonImport.addActionListener(this);
    tmpContainer.add(buttonImport);
    tmpPanel = new BevelPanel();
    tmpPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
    tmpPanel.setMargins(new Insets(0, 0, 0, 6));
    tmpPanel.setBevelInner(0);
    tmpPanel.add(tmpContainer);
    topPanel.add(tmpPanel);

    tmpContainer = new Panel();
    tmpContainer.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
    buttonPriority = new Button(new VImage("toolbar/priority.gif"));
    buttonPriority.setToolTipText("Change Priority");
    buttonPriority.addActionListener(this);
    tmpContainer.add(buttonPriority);
    buttonWordWrap = new Button(new VImage("toolbar/wordwrap.gif"));
    buttonSignature = new Button(new VImage("toolbar/signatur.gif"));
    buttonSignature.setToolTipText("Change Signature");
    buttonSignature.addActionListener(this);
    tmpContainer.add(buttonSignature);
    tmpPanel = new BevelPanel();
    tmpPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
    tmpPanel.setMargins(new Insets(0, 0, 0, 6));
    tmpPanel.setBevelInner(0);
    tmpPanel.add(tmpContainer);
    topPanel.add(tmpPanel);

    tmpContainer = new Panel();
    tmpContainer.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
    buttonAddressBook = new Button(new VImage("toolbar/address.gif"));
    buttonAddressBook.setToolTipText("Address Book");
    buttonAddressBook.addActionListener(this);
    tmpContainer.add(buttonAddressBook);
    tmpPanel = new BevelPanel();
    tmpPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
    tmpPanel.setMargins(new Insets(0, 0, 0, 6));
    tmpPanel.setBevelInner(0);
    tmpPanel.add(tmpContainer);
    topPanel.add(tmpPanel);

    tmpContainer = new Panel();
    tmpContainer.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
    buttonHelp = new Button(new VImage("toolbar/help.gif"));
    buttonHelp.setToolTipText("Help");
    buttonHelp.addActionListener(this);
    tmpContainer.add(buttonHelp);
    tmpPanel = new BevelPanel();
    tmpPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
    tmpPanel.setMargins(new Insets(0, 0, 0, 6));
    tmpPanel.setBevelInner(0);
    tmpPanel.add(tmpContainer);
    topPanel.add(tmpPanel);

    // This must come after the send buttons are recreated above; otherwise it would disable the
    // objects that were just replaced.
    setSendButtons(false);
    return topPanel;
  }

  public void setOutboxFolder(String newValue) {
    outboxFolder = newValue;
  }

  public void setImapOutboxFolder(String newValue) {
    imapOutboxFolder = newValue;
  }

  public void setDraftsFolder(String newValue) {
    draftsFolder = newValue;
  }

  /**
   * Maps Java encoding names ISO8859_1 through ISO8859_10, in any case, to their MIME charset
   * labels. Any other name gives "us-ascii"; for example "UTF8" yields "us-ascii".
   */
  private String getCharset(String encoding) {
    if(encoding.equalsIgnoreCase("ISO8859_1"))
            return "iso-8859-1";
    if(encoding.equalsIgnoreCase("ISO8859_2"))
            return "iso-8859-2";
    if(encoding.equalsIgnoreCase("ISO8859_3"))
            return "iso-8859-3";
    if(encoding.equalsIgnoreCase("ISO8859_4"))
            return "iso-8859-4";
    if(encoding.equalsIgnoreCase("ISO8859_5"))
            return "iso-8859-5";
    if(encoding.equalsIgnoreCase("ISO8859_6"))
            return "iso-8859-6";
    if(encoding.equalsIgnoreCase("ISO8859_7"))
            return "iso-8859-7";
    if(encoding.equalsIgnoreCase("ISO8859_8"))
            return "iso-8859-8";
    if(encoding.equalsIgnoreCase("ISO8859_9"))
            return "iso-8859-9";
    if(encoding.equalsIgnoreCase("ISO8859_10"))
            return "iso-8859-10";
    return "us-ascii";
  }

  /**
   * Attachments and the signature are written exactly when the outgoing form is written.
   */
  private void saveTextFile(String messageFile, boolean isNewsgroup,
      boolean outgoing) throws IOException {
    saveTextFile(messageFile, isNewsgroup, outgoing, outgoing);
  }

  /**
   * Writes the message as CRLF text. With outgoing set it produces the outgoing form: To and Cc as
   * quoted-name lists with Bcc left out, and a wrapped quoted-printable body. Without it,
   * recipients and attachment paths go into X- headers and the body is written unencoded.
   * saveAttachments adds the signature and the encoded files.
   */
  private void saveTextFile(String messageFile,
      boolean isNewsgroup, boolean outgoing, boolean saveAttachments) throws IOException {
    int i;
    OutputStreamWriter fw = null;
    BufferedWriter bfw = null;
    String line;
    String lowerName;
    byte escape[] = new byte[3];
    String bodyText;
    byte buffer[] = null;
    RandomAccessFile attachmentIn;
    TextFile tf;
    String encoding;

    status.setText("Saving message...");
    File f = null;
    do {
      f = new File(messageFile);
    }
    while(f.exists());
    // If the configured encoding is unsupported, the platform default is used. Any other failure
    // to open the file is thrown to the caller without anything written.
    try {
      // The writer uses the encoding named in the mailer configuration. Its actual encoding name,
      // read back below, drives both the body bytes and the charset label.
      fw = new OutputStreamWriter(new FileOutputStream(f),
          mailerCfg.defaultEncoding);
    }
    catch(Exception e) {
      if(!(e instanceof UnsupportedEncodingException))
        throw e;
      try {
        fw = new OutputStreamWriter(new FileOutputStream(f));
      }
      catch(Exception ee) {
        throw ee;
      }
    }
    // This is the name the writer reports. The quoted-printable step encodes the body with it, so
    // the escaped bytes match the charset header.
    encoding = fw.getEncoding();

    try {
      bfw = new BufferedWriter(fw);
    }
    catch(Exception e) {
      return;
    }
    // The From header is the displayed text of the chosen From entry.
    bfw.write("From: "+from.getSelectedItem()+"\r\n");
    if(toList.size() > 0) {
      if(outgoing) {
        if(!isNewsgroup) {
          line = "To: ";
          for(i=0; i<toList.size(); i++) {
            parseAddress((String)toList.elementAt(i));
            if(parsedEmail.length() !=0) {
              if(parsedName.length() != 0)
                line += "\"" + parsedName + "\" <" + parsedEmail + ">";
              else
                line += "\"" + parsedEmail + "\" <" + parsedEmail + ">";
              if(i<toList.size()-1) line += ",\r\n    ";
            }
          }
          bfw.write(line + "\r\n");
        }
      }
      else {
        // In the draft form the first recipient goes in To and each further one in its own X-To
        // header. readText reads both back into toList in the same order.
        bfw.write("To: "+(String)toList.elementAt(0)+"\r\n");
        for(i=1; i<toList.size(); i++)
          bfw.write(new StringBuffer("X-To: ")
              .append((String)toList.elementAt(i))
              .append("\r\n").toString());
      }
    }
    // The Cc header is built like To. In the draft form every Cc entry, including the first, goes
    // in its own X-Cc header.
    if(ccList.size() > 0) {
      if(outgoing) {
        if(!isNewsgroup) {
          line = "Cc: ";
          for(i=0; i<ccList.size(); i++) {
            parseAddress((String)ccList.elementAt(i));
            if(parsedEmail.length() != 0) {
              if(parsedName.length() != 0)
                line += "\"" + parsedName + "\" <" + parsedEmail + ">";
              else
                line += "\"" + parsedEmail + "\" <" + parsedEmail + ">";
              if(i<ccList.size()-1) line += ",\r\n    ";
            }
          }
          bfw.write(line+"\r\n");
        }
      }
      else
        for(i=0; i<ccList.size(); i++)
          bfw.write(new StringBuffer("X-Cc: ")
              .append((String)ccList.elementAt(i))
              .append("\r\n").toString());
    }
    // Bcc recipients appear only in drafts. In the outgoing form they reach the recipient list
    // only through the .job file written by send.
    if(!outgoing && bccList.size() > 0) {
      for(i=0; i<bccList.size(); i++)
        bfw.write(new StringBuffer("X-Bcc: ")
            .append((String)bccList.elementAt(i))
            .append("\r\n").toString());
    }
    // The pattern gives an RFC 822 style date. US date symbols keep the day and month names in
    // English whatever the user's locale, and the calendar uses the default time zone.
    SimpleDateFormat df =
        new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z");
    df.setCalendar(new GregorianCalendar(TimeZone.getDefault(), Locale.UK));
    df.setDateFormatSymbols(new DateFormatSymbols(Locale.US));
    bfw.write(new StringBuffer("Date: ")
        .append(df.format(new Date()))
        .append("\r\n").toString());
    // From entry 0 is the account address, so the account's Reply-To applies. Alias entries
    // instead build Reply-To from alias fields 4 (quoted) and 3 (in angle brackets).
    if(from.getSelectedIndex() == 0) {
      if(replyTo.length() > 0)
        bfw.write(new StringBuffer("Reply-To: ")
            .append(replyTo)
            .append("\r\n").toString());
    }
    else {
      line = "";
      // Aliases start at From entry 1, so the alias index is one less than the selected index.
      i = from.getSelectedIndex()-1;
      if(accountData.getAliasField(4, i).length() > 0)
        line += new String("\""
            + accountData.getAliasField(4, i) + "\"");
      if(accountData.getAliasField(3, i).length() > 0) {
        if(line.length() > 0)
          line += " ";
        line += "<" + accountData.getAliasField(3, i) + ">";
      }
      // An alias with both fields empty leaves the line empty, and then no Reply-To is written.
      if(line.length() > 2)
        bfw.write(new StringBuffer("Reply-To: ")
            .append(line)
            .append("\r\n").toString());
    }
    bfw.write(new StringBuffer("Priority: ")
        .append(priorityLabel.getText())
        .append("\r\n").toString());
    // When java.version contains neither "java" nor "jdk", the word Java is added before it. A
    // version of "1.8.0" gives "... Java 1.8.0", while one already containing "jdk" is appended as
    // it is.
    if(System.getProperty("java.version").toLowerCase().indexOf("java") == -1
        &&
       System.getProperty("java.version").toLowerCase().indexOf("jdk") == -1)
      bfw.write(
        new StringBuffer("X-Mailer: Emerald Mail (Evaluation) 1.30 ")
        .append("running on ")
          .append(System.getProperty("os.name"))
          .append(" ")
          .append(System.getProperty("os.version"))
          .append(" Java ")
          .append(System.getProperty("java.version"))
      .append("\r\n").toString());
    else
      bfw.write(
        new StringBuffer("X-Mailer: Emerald Mail (Evaluation) 1.30 ")
        .append("running on ")
          .append(System.getProperty("os.name"))
          .append(" ")
          .append(System.getProperty("os.version"))
          .append(" ")
          .append(System.getProperty("java.version"))
      .append("\r\n").toString());
    // Attachment paths are recorded as headers only in drafts, so readText can restore the
    // attachment list when the draft is reopened.
    if(!outgoing) {
      for(i=0; i<attachmentList.getItemCount(); i++) {
      bfw.write(new StringBuffer("X-Attachment: ")
          .append(attachmentList.getItem(i))
          .append("\r\n").toString());
      }
    }
    // A new boundary is made on every save; it is used only by the multipart form below.
    String boundary = getBoundaryString();
    bfw.write("MIME-Version: 1.0\r\n");
    // multipart/mixed is used only when attachments are written with MIME chosen; UUEncode
    // attachments follow inside a text/plain body.
    if(saveAttachments
        && attachmentList.getItemCount() > 0 && menuAttachmentTypeMIME.getState())
      bfw.write(new StringBuffer("Content-Type: multipart/mixed; boundary=\"")
          .append(boundary)
          .append("\"")
          .append("\r\n").toString());
    else
      bfw.write(new StringBuffer("Content-Type: text/plain; charset=\"")
          .append(getCharset(fw.getEncoding()))
          .append("\"")
          .append("\r\n").toString());
    bfw.write("Content-Transfer-Encoding: quoted-printable\r\n");
    bfw.write(new StringBuffer("Subject: ")
        .append(subject.getText())
        .append("\r\n").toString());
    if(isNewsgroup)
      bfw.write(new StringBuffer("Newsgroups: ")
          .append(newsgroup.getText())
          .append("\r\n").toString());
    if(messageId != null)
      bfw.write(new StringBuffer("References: ")
          .append(messageId)
          .append("\r\n").toString());
    // This blank line ends the headers; everything after it is body.
    bfw.write("\r\n");
    // For a MIME message with attachments, the body becomes the first part. It is preceded by a
    // preamble line, the opening boundary and its own text/plain headers.
    if(saveAttachments && attachmentList.getItemCount() > 0
        && menuAttachmentTypeMIME.getState()) {
      bfw.write("This is a MIME-encapsulated message.\r\n");
      bfw.write("\r\n");
      bfw.write(new StringBuffer("--")
          .append(boundary)
          .append("\r\n").toString());
      bfw.write(new StringBuffer("Content-Type: text/plain; charset=\"")
          .append(getCharset(fw.getEncoding()))
          .append("\"\r\n").toString());
      bfw.write("Content-Transfer-Encoding: quoted-printable\r\n");
      bfw.write("\r\n");
    }
    // Only the outgoing form is wrapped and quoted-printable encoded; drafts keep the raw text
    // that the user sees.
    if(outgoing) {
      int j=0, pos1, pos0=0;
      // The text area ends its lines with LF alone; the lines of a mail end with CRLF.
      bodyText = new String(body.getText()).replace("\r\n", "\n").replace("\n", "\r\n");
      // Column j counts characters since the last CR or LF. At wrapColumn the loop walks i back to
      // the nearest space and replaces it with CRLF. With wrapColumn 5, "aa bbbbb" becomes "aa",
      // CRLF, "bbbbb". If no space is found within j characters (pos1 reaches 0), i is restored
      // and CRLF is inserted after the character that hit the limit. Either way the next character
      // read is the LF, so counting restarts from zero.
      if(mailerCfg.wrap) {
        for(i=0; i<bodyText.length(); i++) {
          if(bodyText.charAt(i) == '\r' || bodyText.charAt(i) == '\n') {
            j = 0;
            continue;
          }
          j++;
          if(j>=mailerCfg.wrapColumn) {
            for(pos1=j; pos1>0 && bodyText.charAt(i) != ' '; pos1--, i--);
            if(pos1 == 0) {
              i += j;
              bodyText = bodyText.substring(0, i+1) + "\r\n" + bodyText.substring(i+1);
            }
            else {
              bodyText = bodyText.substring(0, i) + "\r\n" + bodyText.substring(i+1);
            }
          }
        }
      }
      // Escaping works on encoded bytes, not characters, so a non-ASCII character takes one escape
      // per byte in this encoding.
      buffer = bodyText.getBytes(encoding);
      for(i=0; i<buffer.length; i++) {
        // Java bytes are signed, so bytes with the high bit set appear here as negative values.
        // They are escaped together with '=' (61), which must be escaped so it cannot be taken for
        // an escape. Any unescaped run since pos0 is written first.
        if(buffer[i] > 127 || buffer[i] < 0 || buffer[i] == 61) {
          if(pos0 != i) {
            bfw.write(new String(buffer, pos0, i-pos0));
          }
          escape[0] = 61;    //ASCII for '='
          // Each nibble becomes an uppercase hex digit: 48 gives '0' to '9', and values past 57
          // get 7 more to reach 'A' to 'F'. For '=' (0x3D) the high nibble 3 gives '3', and the
          // low nibble 13 gives 61, then 68, which is 'D'. The escape is "=3D".
          escape[1] = (byte)((buffer[i] & 240) >> 4);
          escape[1] += 48;
          if(escape[1] > 57) {
            escape[1] += 7;
          }
          escape[2] = (byte)(buffer[i] & 15);
          escape[2] += 48;
          if(escape[2] > 57) {
            escape[2] += 7;
          }
          bfw.write(new String(escape, encoding));
          pos0 = i+1;
        }
      }
      // After the loop i equals the buffer length, so this writes whatever follows the last
      // escaped byte.
      if(pos0 < i) {
        bfw.write(new String(buffer, pos0, i-pos0));
      }
    }
    else if(body.getText().length() > 0) {
      // Drops a final newline, matching the newline readText appends to every stored line, so a
      // reopened draft does not gain a line on each save.
      bodyText = new String(body.getText());
      if(bodyText.endsWith("\n"))
        bodyText = bodyText.substring(0, bodyText.length()-1);
      bfw.write(bodyText + "\r\n");
    }
    // The signature file's first line is its description, shown in the menu. The remaining lines
    // are copied as read, without the body's escaping, after the body and before any attachments.
    if(saveAttachments && currentSignature != -1) {
      tf = new TextFile((String)signatureFiles.elementAt(currentSignature));
      line = tf.readLine();    //skip description line
      while((line = tf.readLine()) != null)
        bfw.write(line + "\r\n");
      tf.close();
    }
    if(saveAttachments) {
      for(i=0; i<attachmentList.getItemCount(); i++) {
        attachmentIn = null;
        File attachmentFile = new File(attachmentList.getItem(i));
        if(menuAttachmentTypeMIME.getState()) {
          line = new String("Content-Type: ");
          // The content type is chosen from the lower-cased file extension. Images take their type
          // from the last three letters, so "photo.JPG" gives "image/jpg". Unknown extensions fall
          // back to a generic download type.
          lowerName = attachmentFile.getName().toLowerCase();
          if(lowerName.endsWith(".zip"))
            line += "application/x-zip-compressed";
          else if(lowerName.endsWith(".arj") ||
                  lowerName.endsWith(".rar") ||
                  lowerName.endsWith(".arc"))
            line += "application/x-compressed";
          else if(lowerName.endsWith(".gif") ||
                  lowerName.endsWith(".jpg") ||
                  lowerName.endsWith(".bmp") ||
                  lowerName.endsWith(".png"))
            line += "image/"+lowerName.substring(lowerName.length()-3);
          else if(lowerName.endsWith(".avi"))
            line += "video/avi";
          else if(lowerName.endsWith(".mov"))
            line += "video/movie";
          else
            line += "application/x-msdownload";
          bfw.write("\r\n");
          bfw.write(new StringBuffer("--")
              .append(boundary)
              .append("\r\n").toString());
          // The original file name, without its directory, is used both as the part name and as
          // the suggested filename.
          bfw.write(new StringBuffer(line)
              .append("; name=\"")
              .append(attachmentFile.getName())
              .append("\"\r\n").toString());
          bfw.write(new StringBuffer("Content-Disposition: attachment; filename=\"")
              .append(attachmentFile.getName())
              .append("\"\r\n").toString());
          bfw.write("Content-Transfer-Encoding: base64\r\n");
          bfw.write("\r\n");
        }
        else {
          // UUEncode blocks sit inside the plain-text body, each opened by a begin line with the
          // file name and closed by "end".
          bfw.write("\r\n");
          bfw.write(new StringBuffer("begin ")
              .append(attachmentFile.getName())
              .append("\r\n").toString());
        }
        // If an attachment cannot be opened, the partly written message file is closed and deleted
        // before the error goes to the caller. No half-written message is left in the folder.
        try {
          attachmentIn = new RandomAccessFile(attachmentFile, "r");
        }
        catch(Exception e) {
          bfw.close();
          f.delete();
          throw e;
        }
        // 29184 is 512 times 57, and 57 input bytes make exactly one full 76-character base64
        // line. Each full block therefore ends on a whole line with no padding between blocks.
        buffer = new byte[29184];
        int size = 0;
        if(menuAttachmentTypeMIME.getState()) {
            // Blocks are read until a read returns less than a full buffer, which marks the end of
            // the file. Read errors are ignored and leave size at its previous value.
            do {
              try {
                size = attachmentIn.read(buffer);
              }
              catch(Exception e) {}
              line = Message.lineEncode64(buffer, size);
              //split the encoded block into lines of at most 76 characters
              int length = line.length();
              int pos = 0;
              do {
                // The encoded block is cut into lines of at most 76 characters; a 100-character
                // string becomes lines of 76 and 24.
                int n = length > 76 ? 76 : length;
                bfw.write(line.substring(pos, pos+n) + "\r\n");
                pos += n;
                length -= n;
              }
              while(length > 0);
            }
            while(size >= buffer.length);
        }
        else {
            do {
              try {
                size = attachmentIn.read(buffer);
              }
              catch(Exception e) {}
              bfw.write(Message.lineUUEncode(buffer, size)+"\r\n");
            }
            while(size >= buffer.length);
        }
        try {
          attachmentIn.close();
        }
        catch(Exception e) {}
        if(!menuAttachmentTypeMIME.getState())
          bfw.write("end\r\n");
      }
      // The closing boundary, with "--" on both sides, ends the multipart body. It is written only
      // when the opening multipart header was used.
      if(attachmentList.getItemCount() > 0 && menuAttachmentTypeMIME.getState()) {
        bfw.write("\r\n");
        bfw.write(new StringBuffer("--")
            .append(boundary)
            .append("--\r\n").toString());
        bfw.write("\r\n");
      }
    }
    // Flushing before close makes sure the buffered tail of the message reaches the file.
    bfw.flush();
    bfw.close();
  }

  //
  //Save the message to a temporary file and append it to a remote IMAP folder
  //
  private boolean storeToImapFolder(String remoteFolder) {
    String fileName;
    File f = null;
    boolean stored = false;

    // The temporary file gets an unused 8-digit name in the working directory. It is written in
    // draft form with attachments and deleted afterwards, whether or not the append succeeded.
    // Returns whether the server took the message.
    do {
      fileName = getRandomName() + ".pop";
      f = new File(fileName);
    }
    while(f.exists());

    try {
      saveTextFile(fileName, false, false, true);
      status.setText("Storing message to "+remoteFolder+" folder...");
      stored = accountData.server.appendMessage(fileName, remoteFolder);
    }
    catch(Exception e) {
      e.printStackTrace();
    }
    f.delete();
    return stored;
  }

  /**
   * Queues or saves without sending at once, unless the account is IMAP (see the end of the
   * three-argument form).
   */
  public void send(String folder, boolean queue) throws IOException {
    send(folder, queue, false);
  }

  /**
   * Stores the message in a local folder: as a draft when queue is false, or as a queued outgoing
   * message with a .job recipient file when it is true. It then writes a separate news copy if a
   * newsgroup is set, removes the draft this window was opened from, and finally starts delivery
   * for IMAP accounts or when sendNow is set. Exceptions from writing the message go to the
   * caller.
   */
  public void send(String folder, boolean queue, boolean sendNow) throws IOException {
    int i;
    File f;
    String baseName, s2;
    TextFile tf;
    TextFile listFile;
    String line;
    FolderIndex folderIndex;

    setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    f = null;
    baseName = null;
    line = null;

    f = new File(folder);
    // The folder is created if missing, so the first save into a new folder succeeds.
    f.mkdirs();
    // Drafts are always saved. A queued message is written only when it has a To, Cc or Bcc entry.
    // A draft leaves this block once indexed, without a job file.
    store:
    if(!queue || toList.size() + ccList.size() + bccList.size() > 0) {
      do {
        baseName = folder + "/" + getRandomName();
        f = new File(baseName + ".pop");
      }
      while(f.exists());
      // queue is passed as outgoing. Queued messages get the outgoing headers and an encoded body;
      // drafts keep the X-To, X-Cc, X-Bcc and X-Attachment form that readText reads back.
      saveTextFile(baseName + ".pop", false, queue);
      if(mailClient != null) {
        mailClient.setFolderMessages(folder, -1, -2);
      }
      // When the main window is showing this folder, its own index is updated and the message list
      // refreshed. Otherwise a separate FolderIndex records the new file.
      if(mailClient.folderIndex != null) {
        if(mailClient.folderIndex.getLocation().equalsIgnoreCase(folder)) {
          // Drafts are indexed as EDITABLE and leave here without a job file; queued messages get
          // OUTGOING and go on to write one.
          if(!queue) {
            mailClient.folderIndex.appendToIndex(baseName + ".pop", folder, FolderIndex.EDITABLE);
            mailClient.updateMessageList(false);
            setCursor(Cursor.getDefaultCursor());
            break store;
          }
          mailClient.folderIndex.appendToIndex(baseName + ".pop", folder, FolderIndex.OUTGOING);
          mailClient.updateMessageList(false);
        }
        else {
          folderIndex = new FolderIndex();
          if(!queue) {
            folderIndex.appendToIndex(baseName + ".pop", folder, FolderIndex.EDITABLE);
            setCursor(Cursor.getDefaultCursor());
            break store;
          }
          folderIndex.appendToIndex(baseName + ".pop", folder, FolderIndex.OUTGOING);
        }
      }
      else {
        folderIndex = new FolderIndex();
        if(!queue) {
          folderIndex.appendToIndex(baseName + ".pop", folder, FolderIndex.EDITABLE);
          setCursor(Cursor.getDefaultCursor());
          break store;
        }
        folderIndex.appendToIndex(baseName + ".pop", folder, FolderIndex.OUTGOING);
      }
      // The .job file shares the message's base name. Its first line is the sender address,
      // followed by one bare address per line for every To, Cc and Bcc recipient, in that order.
      tf = new TextFile();
      if(tf.open(baseName + ".job")) {
        tf.writeLine(accountData.getFromEmail());
        for(i=0; i<toList.size(); i++) {
          s2 = (String)toList.elementAt(i);
          // An entry starting with '@' names a list file, whose path follows the '@'. Its first
          // three lines are skipped, and every non-empty line after them that yields an address
          // adds one recipient.
          if(s2.charAt(0) == '@') {
            listFile = new TextFile(s2.substring(1));
            //skip the three header lines of the list file
            listFile.readLine();
            listFile.readLine();
            listFile.readLine();
            while((line = listFile.readLine()) != null) {
              if(line.length() == 0) continue;
              parseAddress(line);
              if(parsedEmail.length() > 0)
                tf.writeLine(parsedEmail);
            }
            listFile.close();
          }
          else {
            parseAddress(s2);
            if(parsedEmail.length() > 0)
              tf.writeLine(parsedEmail);
          }
        }
        for(i=0; i<ccList.size(); i++) {
          s2 = (String)ccList.elementAt(i);
          if(s2.charAt(0) == '@') {
            listFile = new TextFile(s2.substring(1));
            //skip the three header lines of the list file
            listFile.readLine();
            listFile.readLine();
            listFile.readLine();
            while((line = listFile.readLine()) != null) {
              if(line.length() == 0) continue;
              parseAddress(line);
              if(parsedEmail.length() > 0)
                tf.writeLine(parsedEmail);
            }
            listFile.close();
          }
          else {
            parseAddress(s2);
            if(parsedEmail.length() > 0)
              tf.writeLine(parsedEmail);
          }
        }
        for(i=0; i<bccList.size(); i++) {
          s2 = (String)bccList.elementAt(i);
          if(s2.charAt(0) == '@') {
            listFile = new TextFile(s2.substring(1));
            //skip the three header lines of the list file
            listFile.readLine();
            listFile.readLine();
            listFile.readLine();
            while((line = listFile.readLine()) != null) {
              if(line.length() == 0) continue;
              parseAddress(line);
              if(parsedEmail.length() > 0)
                tf.writeLine(parsedEmail);
            }
            listFile.close();
          }
          else {
            parseAddress(s2);
            if(parsedEmail.length() > 0)
              tf.writeLine(parsedEmail);
          }
        }
        tf.close();
      }
    }
    // A newsgroup post is written as a second message file in the news form, with no To or Cc
    // header and with a Newsgroups header. Its .nws companion holds the sender address and the
    // newsgroup text.
    if(queue && newsgroup.getText().length() != 0) {
      //send newsgroup message
      do {
        baseName = folder + "/" + getRandomName();
        f = new File(baseName + ".pop");
      }
      while(f.exists());
      saveTextFile(baseName + ".pop", true, queue);
      if(mailClient != null) {
        mailClient.setFolderMessages(folder, -1, -2);
      }
      if(mailClient.folderIndex.getLocation().equalsIgnoreCase(folder)) {
        if(!queue) {
          mailClient.folderIndex.appendToIndex(baseName + ".pop", folder, FolderIndex.EDITABLE);
          mailClient.updateMessageList(false);
          setCursor(Cursor.getDefaultCursor());
          return;
        }
        mailClient.folderIndex.appendToIndex(baseName + ".pop", folder, FolderIndex.OUTGOING);
        mailClient.updateMessageList(false);
      }
      else {
        folderIndex = new FolderIndex();
        if(!queue) {
          folderIndex.appendToIndex(baseName + ".pop", folder, FolderIndex.EDITABLE);
          setCursor(Cursor.getDefaultCursor());
          return;
        }
        folderIndex.appendToIndex(baseName + ".pop", folder, FolderIndex.OUTGOING);
      }
      tf = new TextFile();
      if(tf.open(baseName + ".nws")) {
        tf.writeLine(accountData.getFromEmail());
        tf.writeLine(newsgroup.getText());
        tf.close();
      }
    }
    // Once the new copy is stored, the draft this window was opened from is removed, from the
    // server on IMAP accounts or from its local folder index otherwise.
    if(messageFile != null) {
      if(accountData.imap4) {
        accountData.server.delete(messageIndex, true);
        if(mailClient.folderIndex.getLocation()
                       .equalsIgnoreCase(accountData.draftsFolder))
          mailClient.folderIndex.read(mailClient.folderIndex.getLocation());
        mailClient.updateMessageList(false);
      }
      else {
        // Message files are named with 8 digits plus ".pop", which is 12 characters, and one more
        // character is the separator. "outbox/12345678.pop" (19 characters) gives "outbox".
        s2 = messageFile.substring(0, messageFile.length()-12-1); //folder part of the message path
        if(mailClient.folderIndex.getLocation().equalsIgnoreCase(s2)) {
          mailClient.folderIndex.delete(messageFile);
          mailClient.folderIndex.update();
          mailClient.updateMessageList(false);
        }
        else {
          folderIndex = new FolderIndex(s2);
          folderIndex.delete(messageFile);
          folderIndex.update();
        }
        mailClient.setFolderMessages(s2, -3, -2);
      }
    }
    setCursor(Cursor.getDefaultCursor());
    // IMAP accounts always start delivery here. Other accounts start it only for Send; Queue
    // leaves the message in the outbox.
    if(accountData.imap4 || sendNow)
      mailClient.sendMail(accountData);
  }

  //
  // Open existing text file
  //
  public void readText(String name, int messageIndex) {
    // The index is stored before the file is read, so a later send can delete this draft from the
    // server.
    this.messageIndex = messageIndex;
    readText(name);
  }

  //
  // Open existing text file
  //
  public void readText(String name) {
    // Loads a stored draft for editing. Recipients, subject, attachments and body are restored
    // from the headers saveTextFile wrote in draft form, and messageFile is kept so that sending
    // or saving again removes the old copy.
    int i;
    Message msg = new Message(name);
    String s2;
    String line;
    StringTokenizer st;

    messageFile = name;
    to.removeAll();
    toList.removeAllElements();
    ccList.removeAllElements();
    bccList.removeAllElements();
    subject.setText("");
    body.setText("");

    for(i=0; i<msg.header.size(); i++) {
      line = (String)msg.header.elementAt(i);
      // A header ending in a comma continues: the following lines that start with a space or tab
      // are joined onto it with those leading spaces and tabs removed.
      if(line.endsWith(",")) {
        i++;
        for(; i<msg.header.size(); i++) {
          s2 = (String)msg.header.elementAt(i);
          if(!s2.startsWith(" ") && !s2.startsWith("\t")) break;
          while(s2.startsWith(" ") || s2.startsWith("\t"))
            s2 = s2.substring(1, s2.length());
          line += s2;
        }
        // i is stepped back so the outer loop's increment lands on the line that ended the
        // continuation, which is then handled as a header of its own.
        i--;
      }
      if(line.startsWith("From: ")) {
        // The stored From text must equal one of the displayed From entries for the choice to
        // change.
        from.select(line.substring(6));
      }
      else if(line.startsWith("To: ")) {
        // A To header with commas is split at each comma, and leading spaces and tabs are removed
        // from each part. The widget and toList get the same entries, keeping them aligned.
        if(line.indexOf(',') == -1) {
          to.add(line.substring(4));
          toList.addElement(line.substring(4));
        }
        else {
          st = new StringTokenizer(line.substring(4), ",");
          while(st.hasMoreTokens()) {
            s2 = st.nextToken();
            while(s2.startsWith(" ") || s2.startsWith("\t"))
              s2 = s2.substring(1, s2.length());
            to.add(s2);
            toList.addElement(s2);
          }
        }
      }
      else if(line.startsWith("X-To: ")) {
        // Extra recipients stored as X-To headers go back into the To list and enable sending.
        to.add(line.substring(6));
        toList.addElement(line.substring(6));
        setSendButtons(true);
      }
      else if(line.startsWith("Cc: ")) {
        // Cc and Bcc entries go only into their vectors; the list widget is filled with To entries
        // here and shows the others when toggled.
        if(line.indexOf(',') == -1) {
          ccList.addElement(line.substring(4));
        }
        else {
          st = new StringTokenizer(line.substring(4), ",");
          while(st.hasMoreTokens()) {
            s2 = st.nextToken();
            while(s2.startsWith(" ") || s2.startsWith("\t"))
              s2 = s2.substring(1, s2.length());
            ccList.addElement(s2);
          }
        }
      }
      else if(line.startsWith("X-Bcc: ")) {
        bccList.addElement(line.substring(7));
      }
      else if(line.startsWith("X-Cc: ")) {
        ccList.addElement(line.substring(6));
      }
      else if(line.startsWith("Subject: ")) {
        subject.setText(line.substring(9));
      }
      else if(line.startsWith("X-Attachment: ")) {
        attachmentList.add(line.substring(14));
      }
    }
    s2 = new String();
    // Each stored body line gets a trailing newline, including the last. saveTextFile drops one
    // final newline when saving a draft.
    for(i=0; i<msg.text.size(); i++)
        s2 += (String)msg.text.elementAt(i) + "\n";
    body.setText(s2);
    // Only To recipients enable sending here; X-To lines have already enabled it above.
    if(toList.size() > 0) {
      buttonSend.setEnabled(true);
      buttonSendNow.setEnabled(true);
    }
    // Restored attachments make the attachment list visible above the status bar.
    if(attachmentList.getItemCount() > 0) {
      bevelPanel8.add(attachmentList, BorderLayout.NORTH);
      bevelPanel8.invalidate();
    }
    validate();
  }

  //
  // Read reply to text file
  //
  public boolean readReplyText(String name, boolean all, boolean newsPost, boolean quote) {
    // Fills the window as a reply to the message file name. With all set, every sender and
    // recipient becomes a recipient; otherwise one address is chosen from From and Reply-To. With
    // quote set, the old body is quoted. The result is false only when the user cancels the
    // address choice, in which case the window has already been disposed.
    String author = new String();

    ReplyAddressVerification replyAddrDlg;
    int i, lastPos;
    Message msg = new Message(name);
    String s;
    String fromAddress, replyToAddress, str, text;

    // No source file is kept, so sending the reply never deletes the message being answered.
    messageFile = null;
    to.removeAll();
    toList.removeAllElements();
    ccList.removeAllElements();
    bccList.removeAllElements();
    subject.setText("");
    body.setText("");

    fromAddress = new String();
    replyToAddress = new String();
    for(i=0; i<msg.header.size(); i++) {
      s = (String)msg.header.elementAt(i);
      if(s.endsWith(",")) {
        i++;
        for(; i<msg.header.size(); i++) {
          str = (String)msg.header.elementAt(i);
          if(!str.startsWith(" ") && !str.startsWith("\t")) break;
          while(str.startsWith(" ") || str.startsWith("\t"))
            str = str.substring(1, str.length());
          s += str;
        }
        i--;
      }
      if(s.startsWith("From: "))
        author = s.substring(6);
      // With all set, From, Reply-To, To and Cc all become recipients. Otherwise only From and
      // Reply-To are kept for the choice below. News replies without all take no
      // recipients.
      if(!newsPost || all) {
        if(s.startsWith("From: ")) {
          if(all) {
            to.add(s.substring(6));
            toList.addElement(s.substring(6));
          }
          else {
            fromAddress = s.substring(6);
          }
        }
        else if(s.startsWith("Reply-To: ")) {
          if(all) {
            to.add(s.substring(10));
            toList.addElement(s.substring(10));
          }
          else {
            replyToAddress = s.substring(10);
          }
        }
        else if(s.startsWith("To: ")) {
          if(all) {
            if(s.indexOf(',') == -1) {
              to.add(s.substring(4));
              toList.addElement(s.substring(4));
            }
            else {
              StringTokenizer st = new StringTokenizer(s.substring(4), ",");
              while(st.hasMoreTokens()) {
                str = st.nextToken();
                while(str.startsWith(" ") || str.startsWith("\t"))
                  str = str.substring(1, str.length());
                to.add(str);
                toList.addElement(str);
              }
            }
          }
        }
        else if(s.startsWith("Cc: ")) {
          if(all) {
            if(s.indexOf(',') == -1) {
              ccList.addElement(s.substring(4));
            }
            else {
              StringTokenizer st = new StringTokenizer(s.substring(4), ",");
              while(st.hasMoreTokens()) {
                str = st.nextToken();
                while(str.startsWith(" ") || str.startsWith("\t"))
                  str = str.substring(1, str.length());
                ccList.addElement(str);
              }
            }
          }
        }
      }
      if(s.startsWith("Subject: ")) {
        str = s.substring(9);
        // A subject already starting with "Re:", "re:" or "RE:" is kept as it is; any other
        // subject, including one starting with "rE:", gets "Re: " added.
        if(str.startsWith("Re:") || str.startsWith("re:") ||
           str.startsWith("RE:")) {
          subject.setText(str);
        }
        else {
          subject.setText("Re: " + str);
        }
      }
      if(s.startsWith("Message-ID: ")) {
        messageId = new String(s.substring(12));
      }
      if(s.startsWith("Newsgroups: ")) {
        newsgroup.setText(s.substring(12));
      }
    }
    // Each quoted line is cut at the last space within its first 75 characters, and the space is
    // dropped. An 80-character line with a space at position 70 gives " > " plus 70 characters,
    // then " > " plus the remaining 9. A line with no space in that range is cut at exactly 75
    // characters.
    if(quote) {
        text = new String();
        if(author.length() > 0)
                text += new String("\n" + author + " wrote:\n\n");
        for(i=0; i<msg.text.size(); i++) {
            s = (String)msg.text.elementAt(i);
            if(s.length() > 75) {
                while(s.length() > 75) {
                    str = s.substring(0, 75);
                    lastPos = str.lastIndexOf(' ');
                    if(lastPos != -1) {
                            s = s.substring(lastPos+1);
                            str = str.substring(0, lastPos);
                    }
                    else {
                            s = s.substring(75);
                    }
                    text += new String(" > " + str + "\n");
                }
            }
            text += new String(" > " + s + "\n");
        }
        body.setText(text);
    }
    if(!all) {
      if(replyToAddress.length() != 0 && fromAddress.length() != 0
         && fromAddress.indexOf(replyToAddress) == -1
         && replyToAddress.indexOf(fromAddress) == -1) {
        replyAddrDlg = new ReplyAddressVerification(this);
        replyAddrDlg.replyTo.setLabel(replyToAddress);
        replyAddrDlg.from.setLabel(fromAddress);
        // The dialog returns 1 for Reply-To and 2 for From. Any other result closes the window and
        // clears the address book's target.
        switch(replyAddrDlg.doModal()) {
          case 1:       to.add(replyToAddress);
                        toList.addElement(replyToAddress);
                        addToLast15(replyToAddress);
                        break;
          case 2:       to.add(fromAddress);
                        toList.addElement(fromAddress);
                        addToLast15(fromAddress);
                        break;
          default:      dispose();
                        if(mailClient != null )
                          if(mailClient.addressBook != null)
                            mailClient.addressBook.currentCompose = null;
                        return false;
        }
      }
      else if(replyToAddress.length() != 0) {  //Reply-to
        to.add(replyToAddress);
        toList.addElement(replyToAddress);
        addToLast15(replyToAddress);
      }
      else if(fromAddress.length() != 0) { //From
        to.add(fromAddress);
        toList.addElement(fromAddress);
        addToLast15(fromAddress);
      }
    }
    // The send actions follow the To list: enabled when it has entries, disabled when it has none.
    if(toList.size() > 0)
      setSendButtons(true);
    else
      setSendButtons(false);
    return true;
  }

  //
  // Read forward text file
  //
  public void readForwardText(String name) {
    Message msg = new Message(name);
    String s = "";
    String text;
    String line;

    messageFile = null;
    to.removeAll();
    subject.setText("");
    body.setText("");

    // Only the first Subject header is used, since the loop stops at it.
    for(int i=0; i<msg.header.size(); i++) {
      line = (String)msg.header.elementAt(i);
      if(line.startsWith("Subject: ")) {
        text = line.substring(9);
          subject.setText(new StringBuffer("Fwd: ")
            .append(text).toString());
        break;
      }
    }
    text = new String("============= BEGIN FORWARDED MESSAGE =============\n");
    String str;
    int lastPos;
    // Lines are wrapped like replies but at 79 characters and without the quote prefix.
    for(int i=0; i<msg.text.size(); i++) {
        s = (String)msg.text.elementAt(i);
        if(s.length() > 79) {
            while(s.length() > 79) {
                str = s.substring(0, 79);
                lastPos = str.lastIndexOf(' ');
                if(lastPos != -1) {
                        s = s.substring(lastPos+1);
                        str = str.substring(0, lastPos);
                }
                else {
                        s = s.substring(79);
                }
                text += new String(str + "\n");
            }
        }
        text += new String(s + "\n");
    }
    text += new String("============== END FORWARDED MESSAGE ==============\n");
    body.setText(text);

    if(msg.numberOfAttachments() > 0) {
      int i;

      // Attachments are decoded next to the program into "attaches", so each entry in the list is
      // a relative path to a real file that saveTextFile can read back.
      new File("attaches").mkdir();
      for(i=0; i<msg.numberOfAttachments(); i++) {
          String attachName =
              attachmentBaseName((String)msg.attach.elementAt(i));
          msg.decode(i, new StringBuffer("attaches")
                        .append(File.separator)
                        .append(attachName).toString());
          attachmentList.add(new StringBuffer("attaches")
                        .append(File.separator)
                        .append(attachName).toString());
      }
      bevelPanel8.add(attachmentList, BorderLayout.NORTH);
      bevelPanel8.invalidate();
      validate();
    }
  }

  //returns the file name part of an attachment name, without any directory
  private static String attachmentBaseName(String name) {
    int i = Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\'));
    i = Math.max(i, name.lastIndexOf(':'));
    String s = name.substring(i + 1);
    if(s.equals(".") || s.equals(".."))
      s = "_";
    return s;
  }

  //insert a attachment into text
  private void insertAttachment() {
    FileDialog fd =
        new FileDialog(this, "Attach File...", FileDialog.LOAD);
    fd.setFile("*.*");
    fd.show();
    if(fd.getFile() != null) {
      String s = fd.getDirectory();
      // The dialog's directory may lack a trailing separator, so one is added before the file
      // name.
      if(!s.endsWith("/") && !s.endsWith("\\")) s += "/";
      s += fd.getFile();
      attachmentList.add(s);
      // The first attachment also places the list in the window; later ones only extend it.
      if(attachmentList.getItemCount() == 1) {
              bevelPanel8.add(attachmentList, BorderLayout.NORTH);
              bevelPanel8.invalidate();
      }
      validate();
    }
  }

  private void removeAttachment() {
    // Removes the selected attachment and does nothing when none is selected. When the list
    // becomes empty, it is taken out of the status area again.
    int i = attachmentList.getSelectedIndex();
    if(i == -1) return;
    attachmentList.remove(i);
    if(attachmentList.getItemCount() == 0) {
      for(i=0; i<bevelPanel8.getComponentCount(); i++) {
        if(bevelPanel8.getComponent(i) == attachmentList) {
          bevelPanel8.remove(i);
          bevelPanel8.invalidate();
          break;
        }
      }
      validate();
    }
  }

  //append a text file to the message text
  public void importText() {
    // Appends a chosen file to the end of the body, one "\n"-terminated line per line read,
    // leaving the existing text in place.
    FileDialog fd =
        new FileDialog(this, "Import File...", FileDialog.LOAD);
    fd.setFile("*.txt");
    fd.show();
    if(fd.getFile() != null) {
      TextFile tf;
      String line;
      String text;
      String s = fd.getDirectory();
      if(!s.endsWith("/") && !s.endsWith("\\")) s += "/";
      s += fd.getFile();
      text = new String();
      tf = new TextFile(s);
      while((line = tf.readLine()) != null)
          text += new String(line + "\n");
      tf.close();
      body.setText(body.getText() + text);
    }
  }

  //reads signature file(s) directory
  void readSignatureList() {
    int i;
    TextFile tf;
    File d = new File(accountData.getLocation());
    // Only names accepted by accept() are listed; a missing directory lists no signatures.
    String[] list = d.list(this);
    if(list == null) list = new String[0];
    // Items added by a previous call are removed from the menu first, so calling this again after
    // a new signature is created does not duplicate entries.
    for(i=0; i<signatureItems.size(); i++) {
      menuSignature.remove((MenuItem)signatureItems.elementAt(i));
    }
    signatureFiles.removeAllElements();
    signatureDescriptions.removeAllElements();
    signatureItems.removeAllElements();
    for(i=0; i<list.length; i++) {
      tf = new TextFile(accountData.getLocation() + "/" + list[i]);
      signatureDescriptions.addElement(tf.readLine());
      tf.close();
      signatureFiles.addElement(accountData.getLocation() + "/" + list[i]);
    }
    if(signatureDescriptions.size() > 0) {
      // An empty From choice marks the first call, so the separator under "Create New Signature"
      // is added only once.
      if(from.getItemCount() == 0)
        menuSignature.add(new MenuItem("-"));
      for(i=0; i<signatureDescriptions.size(); i++) {
        MenuItem mi = new MenuItem((String)signatureDescriptions.elementAt(i));
        // The action command carries the signature's index; actionPerformed reads the number back
        // from it.
        mi.setActionCommand("SetSignature"+i);
        mi.addActionListener(this);
        menuSignature.add(mi);
        signatureItems.addElement(mi);
      }
    }

    // Entry 0 is always the account address, written as "\"name\" <email>" or, without a real
    // name, with the email in both places. The aliases follow in their stored order.
    if(from.getItemCount() == 0) {
      if(accountData.getFromRealName().length() != 0)
        from.add(new StringBuffer("\"")
                .append(accountData.getFromRealName())
                .append("\" <")
                .append(accountData.getFromEmail())
                .append(">").toString());
      else
        from.add(new StringBuffer("\"")
                .append(accountData.getFromEmail())
                .append("\" <")
                .append(accountData.getFromEmail())
                .append(">").toString());
      for(i=0; i<accountData.getAliasNumber(); i++)
              from.add(accountData.getAlias(i));
      // The reply address is built in the same quoted form, from the account's reply-to settings.
      if(accountData.getReplyToRealName().length() != 0 ||
         accountData.getReplyToEmail().length() != 0) {
        if(accountData.getReplyToRealName().length() != 0) {
          replyTo = new StringBuffer("\"")
                .append(accountData.getReplyToRealName())
                .append("\" <")
                .append(accountData.getReplyToEmail())
                .append(">").toString();
        }
        else
          replyTo = new StringBuffer("\"")
                .append(accountData.getReplyToEmail())
                .append("\" <")
                .append(accountData.getReplyToEmail())
                .append(">").toString();
      }
    }
  }

  //sets signature to the one specified as the parameter
  public void setSignature(String name) {
    currentSignature = -1;
    for(int i=0; i<signatureFiles.size(); i++) {
      if(name.equalsIgnoreCase((String)signatureFiles.elementAt(i))) {
        currentSignature = i;
        signatureLabel.setText((String)signatureDescriptions.elementAt(currentSignature));
        break;
      }
    }
  }

  /**
   * Makes the two attachment-type items act as a radio pair and shows the active type in the
   * status bar. A selection in the recipient list is copied into toEntry for editing.
   */
  public void itemStateChanged(ItemEvent event) {
    if(event.getSource() == menuAttachmentTypeMIME) {
      menuAttachmentTypeMIME.setState(true);
      menuAttachmentTypeUUEncode.setState(false);
      attachmentLabel.setText("MIME");
    }
    else if(event.getSource() == menuAttachmentTypeUUEncode) {
      menuAttachmentTypeUUEncode.setState(true);
      menuAttachmentTypeMIME.setState(false);
      attachmentLabel.setText("UUEncode");
    }
    else if(event.getSource() == to) {
      // Deselection events are ignored so the entry field only follows a newly chosen recipient.
      if(event.getStateChange() != ItemEvent.SELECTED) return;
      toEntry.setText(to.getSelectedItem());
      toEntry.requestFocus();
    }
  }

  // add an address to last 15
  void addToLast15(String address) {
    int i;
    Vector recent = new Vector();
    TextFile tf;
    String line;

    File f = new File(accountData.getLocation() + "/last15.txt");
    tf = new TextFile(f);
    while((line = tf.readLine()) != null)
      recent.addElement(line);
    tf.close();
    for(i=0; i<recent.size(); i++) {
      if(address.equalsIgnoreCase((String)recent.elementAt(i))) break;
    }
    if(i>=recent.size()) recent.addElement(address);
    while(recent.size() > 15) {
      recent.removeElementAt(0);
    }
    // The file is deleted and rewritten from the vector, so it always holds exactly the list built
    // here.
    f.delete();
    tf = new TextFile(f);
    for(i=0; i<recent.size(); i++) {
        tf.writeLine((String)recent.elementAt(i));
    }
    tf.close();
  }

  /**
   * Dispatches every button, menu and popup action by its source. The last branch handles popup
   * entries from the last-addresses menu, whose action command is the address itself.
   */
  public void actionPerformed(ActionEvent event) {
    int i;
    String address;

    if(event.getSource() == addTo) {
      address = toEntry.getText();
      if(address.length() > 0) {
        addToLast15(address);
        // With an entry selected the address replaces it in both the widget and the current vector
        // at the same index; otherwise it is appended to both.
        if(displayList == 0) {
          if(to.getSelectedIndex() == -1) {
            to.add(address);
            toList.addElement(address);
          }
          else {
            i = to.getSelectedIndex();
            to.replaceItem(address, i);
            toList.setElementAt(address, i);
          }
        }
        else if(displayList == 1) {
          if(to.getSelectedIndex() == -1) {
            to.add(address);
            ccList.addElement(address);
          }
          else {
            i = to.getSelectedIndex();
            to.replaceItem(address, i);
            ccList.setElementAt(address, i);
          }
        }
        else if(displayList == 2) {
          if(to.getSelectedIndex() == -1) {
            to.add(address);
            bccList.addElement(address);
          }
          else {
            i = to.getSelectedIndex();
            to.replaceItem(address, i);
            bccList.setElementAt(address, i);
          }
        }
        toEntry.setText("");
        setSendButtons(true);
      }
    }
    else if(event.getSource() == deleteTo) {
              // Deleting does nothing without a selection. Removing the last To entry disables
              // sending unless a newsgroup is set.
              if(to.getSelectedIndex() == -1) return;
      if(displayList == 0) {
          toList.removeElementAt(to.getSelectedIndex());
          to.delItem(to.getSelectedIndex());
              if(to.getItemCount() == 0 && newsgroup.getText().length() == 0)
                setSendButtons(false);
      }
      else if(displayList == 1) {
        ccList.removeElementAt(to.getSelectedIndex());
        to.delItem(to.getSelectedIndex());
      }
      else if(displayList == 2) {
        bccList.removeElementAt(to.getSelectedIndex());
        to.delItem(to.getSelectedIndex());
      }
    }
    else if(event.getSource() == lastAddress) {
      // The popup is rebuilt from last15.txt each time it opens, so it reflects addresses
      // committed since it was last shown.
      TextFile tf = new TextFile(accountData.getLocation() + "/last15.txt");
      MenuItem mi;
      addressMenu.removeAll();
      while((address = tf.readLine()) != null) {
        mi = new MenuItem(address);
        mi.addActionListener(this);
        addressMenu.add(mi);
      }
      tf.close();
      Point p = lastAddress.getLocation();
      // The popup opens just below the button, in bevelPanel2's coordinates, where the button
      // sits.
      addressMenu.show(bevelPanel2, p.x, p.y + lastAddress.getSize().height);
    }
    else if(event.getSource() == toggleCc) {
      // The widget is cleared and refilled from the next vector in the To, Cc, Bcc cycle, keeping
      // widget and vector indexes aligned.
      to.removeAll();
      if(displayList == 0) {
        toggleCc.setLabel("    Cc:    ");
        displayList = 1;
        for(i=0; i<ccList.size(); i++)
          to.add((String)ccList.elementAt(i));
      }
      else if(displayList == 1) {
        toggleCc.setLabel("    Bcc:   ");
        displayList = 2;
        for(i=0; i<bccList.size(); i++)
          to.add((String)bccList.elementAt(i));
      }
      else if(displayList == 2) {
        toggleCc.setLabel("    To:    ");
        displayList = 0;
        for(i=0; i<toList.size(); i++)
          to.add((String)toList.elementAt(i));
      }
    }
    else if(event.getSource() == menuAttachmentAttach) {
      insertAttachment();
    }
    else if(event.getSource() == menuAttachmentInclude) {
      importText();
    }
    else if(event.getSource() == menuAttachmentRemove) {
      removeAttachment();
    }
    else if(event.getSource() == menuSignatureCreate) {
      EditSignature dlg = new EditSignature(this);
      dlg.location = accountData.getLocation();
      if(dlg.doModal())
        readSignatureList();
    }
    else if(event.getSource() == menuMessageClose) {
      // Close runs the same confirmation and cleanup as closing the window; the event argument is
      // not used there.
      windowClosing(null);
    }
    else if(event.getSource() == menuHelpAbout) {
      (new MailerAboutBox(this)).show();
    }
    else if(event.getSource() == menuHelpContents) {
      Help hlp = new Help();
      hlp.display("contents.htm");
    }
    else if(event.getSource() == buttonHelp) {
      Help hlp = new Help();
      hlp.display("contents.htm");
    }
    else if(event.getSource() == buttonSend || event.getSource() == menuMessageSend) {
      // On IMAP accounts with an outbox set, the message is uploaded, and a failed upload keeps
      // the window open. Otherwise it is queued in the local outbox.
      if(accountData.imap4 && imapOutboxFolder.length() > 0) {
              if(!storeToImapFolder(imapOutboxFolder)) return;
      }
      else {
        try {
          send(outboxFolder, true);
        }
        catch(Exception e) {
          // A failed Queue keeps the window open with its contents.
          e.printStackTrace();
          return;
        }
      }
      dispose();
      if(mailClient != null) {
        if(mailClient.addressBook != null)
          mailClient.addressBook.currentCompose = null;
        mailClient.toFront();
      }
    }
    else if(event.getSource() == buttonSendNow || event.getSource() == menuMessageSendNow) {
      // Send writes the message in queued form and delivers it at once. Any error leaves the
      // window open.
      try {
        send(outboxFolder, true, true);
      }
      catch(Exception e) {
        return;
      }
      dispose();
      if(mailClient != null) {
        if(mailClient.addressBook != null)
          mailClient.addressBook.currentCompose = null;
        mailClient.toFront();
      }
    }
    else if(event.getSource() == buttonSave || event.getSource() == menuMessageSave) {
      // IMAP drafts need a drafts folder name, and nothing happens without one. Local drafts go
      // into the drafts folder through send.
      if(accountData.imap4) {
              if(draftsFolder.length() == 0) return;
              if(!storeToImapFolder(draftsFolder)) return;
      }
      else {
              try {
                      send(draftsFolder, false);
              }
              catch(Exception e) {
                      return;
              }
      }
      dispose();
      if(mailClient != null) {
        if(mailClient.addressBook != null)
          mailClient.addressBook.currentCompose = null;
        mailClient.toFront();
      }
    }
    else if(event.getSource() == buttonPrint) {
      // The message is written to print.tmp in outgoing form, with attachments and signature, and
      // printed from that file. A write error is ignored and the file is printed anyway.
      new File("print.tmp").delete();
      try {
        saveTextFile("print.tmp", false, true);
      }
      catch(IOException e) {}
      new Message("print.tmp").print(this);
    }
    else if(event.getSource() == buttonAttach) {
      insertAttachment();
    }
    else if(event.getSource() == buttonImport) {
      importText();
    }
    else if(event.getSource() == buttonPriority) {
      // Priority cycles Low, then Normal, then High, then back to Low.
      if(priorityLabel.getText().equals("Low"))
        priorityLabel.setText("Normal");
      else if(priorityLabel.getText().equals("Normal"))
        priorityLabel.setText("High");
      else if(priorityLabel.getText().equals("High"))
        priorityLabel.setText("Low");
    }
    else if(event.getSource() == buttonAddressBook || event.getSource() == menuToolsAddressBook) {
      // The address book is created once and reused. Either way it is pointed at this window, so
      // addresses picked there come here.
      if(mailClient.addressBook != null)
        mailClient.addressBook.setVisible(true);
      else {
        mailClient.addressBook = new AddressBook();
        mailClient.addressBook.mailClient = mailClient;
        mailClient.addressBook.pack();
        mailClient.addressBook.centerWindow();
        mailClient.addressBook.show();
      }
      mailClient.addressBook.currentCompose = this;
    }
    else if(event.getSource() == buttonSignature) {
      // Steps through the signatures and then back to none. With two signatures, -1 becomes 0,
      // then 1, then -1.
      currentSignature++;
      if(currentSignature >= signatureDescriptions.size())
        currentSignature = -1;
      if(currentSignature == -1)
        signatureLabel.setText("No Sig");
      else
        signatureLabel.setText((String)signatureDescriptions.elementAt(currentSignature));
    }
    else if(event.getActionCommand().startsWith("SetSignature")) {
      // "SetSignature" is 12 characters long, so the rest of the command is the index:
      // "SetSignature3" gives 3.
      currentSignature = new Integer(event.getActionCommand().substring(12)).intValue();
      signatureLabel.setText((String)signatureDescriptions.elementAt(currentSignature));
    }
    else {
            address = event.getActionCommand();
            if(address == null) return;
            // Commands without '@' are not addresses and are ignored. The address goes into
            // whichever vector is shown, keeping the widget aligned with it.
            if(address.indexOf('@') == -1) return;
            if(displayList == 0) {
              to.add(address);
              toList.addElement(address);
            }
            else if(displayList == 1) {
              to.add(address);
              ccList.addElement(address);
            }
            else if(displayList == 2) {
              to.add(address);
              bccList.addElement(address);
            }
            setSendButtons(true);
    }
  }

  /**
   * The Queue and Send toolbar buttons and their menu items are enabled or disabled together.
   */
  public void setSendButtons(boolean value) {
    buttonSend.setEnabled(value);
    buttonSendNow.setEnabled(value);
    menuMessageSend.setEnabled(value);
    menuMessageSendNow.setEnabled(value);
  }

  /**
   * Leaving the address field commits its text like the add button: it replaces the selected entry
   * or appends one. Only a To address enables sending here. Leaving the newsgroup field enables
   * sending when it has text, and disables it only when there are also no To recipients.
   */
  public void focusLost(FocusEvent event) {
    int index;
    String address;

    // Temporary focus losses, such as switching to another window, leave the typed text in place.
    if(event.isTemporary()) return;
    if(event.getSource() == toEntry) {
      address = toEntry.getText();
      if(address.length() > 0) {
              addToLast15(address);
              index = to.getSelectedIndex();
                if(index == -1) {
                  to.add(address);
                }
                else {
                  to.replaceItem(address, index);
                  to.select(index);
                }
                if(displayList == 0) {
                  if(index == -1)
                    toList.addElement(address);
                  else
                    toList.setElementAt(address, index);
                        setSendButtons(true);
                }
                else if(displayList == 1) {
                  if(index == -1)
                    ccList.addElement(address);
                  else
                    ccList.setElementAt(address, index);
                }
                else if(displayList == 2) {
                  if(index == -1)
                    bccList.addElement(address);
                  else
                    bccList.setElementAt(address, index);
                }
              toEntry.setText("");
      }
    }
    else if(event.getSource() == newsgroup) {
      if(newsgroup.getText().length() != 0) {
              setSendButtons(true);
      }
      else {
        if(toList.size() == 0)
          setSendButtons(false);
      }
    }
  }

  public void focusGained(FocusEvent event) {
  }

  /**
   * Math.random() is below 1, so each character is one of '0' to '9', and the name is always 8
   * digits long. send and storeToImapFolder loop until the name is unused.
   */
  public String getRandomName() {
    return new StringBuffer("")
        .append((char)(Math.random()*10+'0'))
        .append((char)(Math.random()*10+'0'))
        .append((char)(Math.random()*10+'0'))
        .append((char)(Math.random()*10+'0'))
        .append((char)(Math.random()*10+'0'))
        .append((char)(Math.random()*10+'0'))
        .append((char)(Math.random()*10+'0'))
        .append((char)(Math.random()*10+'0')).toString();
  }

  /**
   * Made of digits only, in groups of 3, 4, 8 and 8, after a fixed prefix. The random part makes
   * it unlikely to appear inside the body it separates.
   */
  public String getBoundaryString() {
    return new StringBuffer("----=_NextPart_")
        .append((char)(Math.random()*10+'0'))
        .append((char)(Math.random()*10+'0'))
        .append((char)(Math.random()*10+'0'))
        .append("_")
        .append((char)(Math.random()*10+'0'))
        .append((char)(Math.random()*10+'0'))
        .append((char)(Math.random()*10+'0'))
        .append((char)(Math.random()*10+'0'))
        .append("_")
        .append((char)(Math.random()*10+'0'))
        .append((char)(Math.random()*10+'0'))
        .append((char)(Math.random()*10+'0'))
        .append((char)(Math.random()*10+'0'))
        .append((char)(Math.random()*10+'0'))
        .append((char)(Math.random()*10+'0'))
        .append((char)(Math.random()*10+'0'))
        .append((char)(Math.random()*10+'0'))
        .append(".")
        .append((char)(Math.random()*10+'0'))
        .append((char)(Math.random()*10+'0'))
        .append((char)(Math.random()*10+'0'))
        .append((char)(Math.random()*10+'0'))
        .append((char)(Math.random()*10+'0'))
        .append((char)(Math.random()*10+'0'))
        .append((char)(Math.random()*10+'0'))
        .append((char)(Math.random()*10+'0')).toString();
  }

  //parse address into name and e-mail address
  public void parseAddress(String address) {
    int i, j;
    String s;

    parsedName = "";
    parsedEmail = "";
    if((i = address.indexOf('\"')) != -1) {
      s = address.substring(i+1);
      // Inside double quotes, an opening single quote is skipped, and the name ends at the next
      // double or single quote.
      if(s.charAt(0) == '\'') s = s.substring(1);
      if((i = s.indexOf('\"')) != -1)
        s = s.substring(0, i);
      if((i = s.indexOf('\'')) != -1)
        s = s.substring(0, i);
      parsedName = s;
    }
    else if((i = address.indexOf(' ')) != -1) {
      s = address;
      if((i = s.indexOf('<')) != -1)
        s = s.substring(0, i);
      while(s.charAt(s.length()-1) == ' ')
        s = s.substring(0, s.length()-1);
      parsedName = s;
    }
    if((i = address.indexOf('<')) != -1) {
      s = address.substring(i+1);
      if((i = s.indexOf('>')) != -1)
        s = s.substring(0, i);
      parsedEmail = s;
    }
    else {
      if((i = address.indexOf('@')) != -1) {
        // Walks back from '@' to the preceding space, or to the start, then cuts the word at the
        // next space or tab.
        for(; i>0 && address.charAt(i) != ' '; i--);
        if(address.charAt(i) == ' ') i++;
        s = address.substring(i);
        if((j = s.indexOf(' ')) != -1)
          s = s.substring(0, j);
        if((j = s.indexOf('\t')) != -1)
          s = s.substring(0, j);
        parsedEmail = s;
      }
    }
  }

  public void windowOpened(WindowEvent event) {
  }

  /**
   * When the configuration asks for it, the user must confirm closing an unsent message, and
   * declining keeps the window. Otherwise the window's position and size are stored for the next
   * compose window, the window is disposed and the main window is brought forward.
   */
  public void windowClosing(WindowEvent event) {
    if(mailerCfg != null) {
      if(mailerCfg.closeOutgoing) {
        MsgBox1 msgDialog = new MsgBox1(this);
        msgDialog.setMessage("Are you sure you want to close this unsent message?");
        if(msgDialog.doModal() == false)
          return;
      }
    }
    if(mailerCfg != null) {
      mailerCfg.setComposeWindowLocation(getLocation());
      mailerCfg.setComposeWindowSize(getSize());
    }
    dispose();
    if(mailClient != null) {
      mailClient.toFront();
      mailClient.requestFocus();
      if(mailClient.addressBook != null)
        mailClient.addressBook.currentCompose = null;
    }
  }

  public void windowClosed(WindowEvent event) {
    if(mailClient != null)
      if(mailClient.addressBook != null)
        mailClient.addressBook.currentCompose = null;
  }

  /**
   * Activating or restoring this window makes it the address book's target, so picked addresses go
   * to the compose window in front.
   */
  public void windowActivated(WindowEvent event) {
    if(mailClient != null)
      if(mailClient.addressBook != null)
        mailClient.addressBook.currentCompose = this;
  }

  public void windowDeactivated(WindowEvent event) {
  }

  public void windowIconified(WindowEvent event) {
  }

  public void windowDeiconified(WindowEvent event) {
    if(mailClient.addressBook != null)
      mailClient.addressBook.currentCompose = this;
  }

  /**
   * Accepts names starting with "sign" and ending in ".txt", in any case, such as "Sign1.TXT".
   */
  public boolean accept(File dir, String name) {
    if(name.toLowerCase().startsWith("sign") &&
       name.toLowerCase().endsWith(".txt"))
      return true;
    return false;
  }

}
