/*
 * Shows a preferences dialog with six tabs and copies values between it and a MailerConfiguration.
 * The caller assigns mailerCfg, calls initDialog to load its values into the tab controls, then
 * calls doModal, which shows the dialog and returns true only if Ok was pressed. On Ok,
 * actionPerformed checks the numeric fields, writes every control back into the same mailerCfg
 * object and disposes the dialog; Cancel disposes it with nothing written. On the Message List
 * tab, the label strings are the only link to FolderIndex column ids, so initDialog,
 * updateNotShown and the Ok branch must use identical text.
 */
package emerald;

import borland.jbcl.control.ButtonControl;
import borland.jbcl.control.TabsetPanel;
import borland.jbcl.layout.XYConstraints;
import borland.jbcl.layout.XYLayout;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Panel;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public final class Preferences extends Dialog implements ActionListener {
  /**
   * Value returned by doModal; it stays false unless Ok is pressed, and Ok sets it just before
   * writing mailerCfg.
   */
  private boolean state = false;
  private Frame frame;
  private XYLayout xYLayout1 = new XYLayout();
  private Panel panel1 = new Panel();
  private TabsetPanel tabsetPanel1 = new TabsetPanel();
  private ButtonControl ok = new ButtonControl();
  private ButtonControl cancel = new ButtonControl();
  private PreferencesGeneral general;
  private PreferencesConfirmations confirmations;
  private PreferencesMessageList messageList;
  private PreferencesFirewall firewall;
  private PreferencesFonts fonts;
  private PreferencesBrowser browser;
  /**
   * Configuration being edited. It stays null until the caller assigns it, and both initDialog and
   * the Ok branch dereference it, so it must be set first. Ok writes into this object in place.
   */
  MailerConfiguration mailerCfg=null;

  /**
   * Builds the tab panels, packs the dialog and centers it on the screen. An exception from jbInit
   * is only printed, so the dialog is still created even if its contents are incomplete.
   */
  public Preferences(Frame parent, String title, boolean modal) {
    super(parent, title, modal);
    frame=parent;
    try  {
      jbInit();
      // panel1 holds the tabs and buttons laid out by jbInit, and it must be added before pack so
      // that pack sizes the dialog to fit it.
      add(panel1);
      pack();
    }  catch(Exception ex) {
      ex.printStackTrace();
    }
    // Get the Toolkit
    Toolkit toolkit = Toolkit.getDefaultToolkit();
    // Get the Screen Size
    Dimension dimension = toolkit.getScreenSize();
    // Get the Dialog Size
    Dimension dim = getSize();
    // Test for too large dialog size
    if(dim.height>dimension.height)
      dim.height = dimension.height;
    // The clamped size is used only to compute the position, which keeps both offsets at zero or
    // above; the dialog itself is not resized. For a 1024x768 screen and a 474x470 dialog, the
    // location is ((1024-474)/2, (768-470)/2) = (275, 149).
    if(dim.width>dimension.width)
      dim.width = dimension.width;
    // Set the Dialog Location to center on Screen
      setLocation((dimension.width - dim.width)/2, (dimension.height - dim.height)/2);
  }
  
  public Preferences(Frame parent) {
    this(parent, "Emerald Mail Preferences", true);
  }
  
  public Preferences(Frame parent, boolean modal) {
    this(parent, "Emerald Mail Preferences", modal);
  }

  public Preferences(Frame parent, String title) {
    this(parent, title, true);
  }
  
  /**
   * Places the six tabs and the Ok and Cancel buttons at fixed coordinates on panel1 and registers
   * this dialog as their listener. frame is already set by the constructor, and each tab receives
   * it.
   */
  public void jbInit() throws Exception {
    int width=464;
    int height=445;
    // Get the Java version being used
    String javaVersion = System.getProperty("java.version");
    // Enlarge the layout slightly on 1.1.6
    if(javaVersion.indexOf("1.1.6")!=-1) {
      width+=4;
      height+=4;
    }
    xYLayout1.setWidth(width);
    xYLayout1.setHeight(height);
    setResizable(false);
    // Tabs are added in display order, so General is at index 0, the tab that setSelectedIndex(0)
    // opens. Each field is assigned inside its add call so that initDialog and actionPerformed can
    // reach the tab's controls.
    tabsetPanel1.add(general=new PreferencesGeneral(frame), "General");
    tabsetPanel1.add(confirmations=new PreferencesConfirmations(frame), "Confirmations");
    tabsetPanel1.add(messageList=new PreferencesMessageList(frame), "Message List");
    tabsetPanel1.add(fonts=new PreferencesFonts(frame), "Fonts");
    tabsetPanel1.add(firewall=new PreferencesFirewall(frame), "Firewall");
    tabsetPanel1.add(browser=new PreferencesBrowser(frame), "Browser");
    tabsetPanel1.setSelectedIndex(0);
    ok.setLabel("Ok");
    cancel.setLabel("Cancel");
    panel1.setLayout(xYLayout1);
    // The tab set spans x 10 to 458 and y 7 to 409. The buttons sit below it, from y 417 to 441,
    // inside the 445-high layout, and Cancel's right edge at 458 lines up with the tabs.
    panel1.add(tabsetPanel1, new XYConstraints(10, 7, 448, 402));
    panel1.add(ok, new XYConstraints(313, 417, 70, 24));
    panel1.add(cancel, new XYConstraints(388, 417, 70, 24));
    // Add Action Listeners
    ok.addActionListener(this);
    cancel.addActionListener(this);
    // These four buttons belong to the Message List tab but are handled here, because moving
    // labels also calls updateNotShown. messageList must already have been created above.
    messageList.show.addActionListener(this);
    messageList.remove.addActionListener(this);
    messageList.up.addActionListener(this);
    messageList.down.addActionListener(this);
  }
  
  /**
   * Copies mailerCfg into the controls. It only appends to the shown list and never clears it, so
   * it expects that list to start empty.
   */
  public void initDialog() {
    // Layout 0 turns the preview off, 1 shows the preview with navigator checked, and 2 shows it
    // with standard checked. Any other value leaves the three checkboxes as they were created.
    switch(mailerCfg.layout) {
     case 0: {
       general.displayPreview.setState(false);
       general.standard.setState(false);
       general.navigator.setState(false);
       break;
      }
     case 1: {
       general.displayPreview.setState(true);
       general.standard.setState(false);
       general.navigator.setState(true);
       break;
      }
     case 2: {
       general.displayPreview.setState(true);
       general.standard.setState(true);
       general.navigator.setState(false);
       break;
      }
    }
    general.markAsRead.setState(mailerCfg.markAsRead);
    general.seconds.setText(""+mailerCfg.seconds);
    general.setSelectedCharset(mailerCfg.defaultEncoding);
    general.wrap.setState(mailerCfg.wrap);
    general.wrapColumn.setText(""+mailerCfg.wrapColumn);
    general.quoteReply.setState(mailerCfg.quoteReply);
    general.applyFilters.setState(mailerCfg.filterMessages);
    // Only the values 0 and 1 select a radio option. Any other value leaves both options
    // unchecked, and the Ok branch then keeps the stored value.
    if(mailerCfg.afterDeleteDisplay==0)
      general.previousMessage.setState(true);
    else if(mailerCfg.afterDeleteDisplay==1)
      general.nextMessage.setState(true);
    // Fills shown in the configured column order, turning each FolderIndex id into the label that
    // the Ok branch maps back. An id with no matching case adds nothing.
    for(int i=0; i<mailerCfg.getColumns(); i++) {
      switch(mailerCfg.getColumnItem(i)) {
        case FolderIndex.STATE: {
          messageList.shown.add("Read Status");
          break;
        }
        case FolderIndex.ATTACHMENT: {
          messageList.shown.add("Attachment Indicator");
          break;
        }
        case FolderIndex.SUBJECT: {
          messageList.shown.add("Subject");
          break;
        }
        case FolderIndex.FROM_NAME: {
          messageList.shown.add("\"From\" Real Name");
          break;
        }
        case FolderIndex.FROM_EMAIL: {
          messageList.shown.add("\"From\" E-Mail Address");
          break;
        }
        case FolderIndex.TO_NAME: {
          messageList.shown.add("\"To\" Real Name");
          break;
        }
        case FolderIndex.TO_EMAIL: {
          messageList.shown.add("\"To\" E-Mail Address");
          break;
        }
        case FolderIndex.DATE: {
          messageList.shown.add("Date");
          break;
        }
        case FolderIndex.TIME: {
          messageList.shown.add("Time");
          break;
        }
        case FolderIndex.SIZE: {
          messageList.shown.add("Size");
          break;
        }
        case FolderIndex.FILE: {
          messageList.shown.add("File Name");
          break;
        }
      }
    }
    // notShown must be built only after shown is complete, since it lists every label that shown
    // lacks.
    updateNotShown();
    if(mailerCfg.getFirewallType()==MailerConfiguration.FW_NONE)
      firewall.lanConnection.setChecked(true);
    else if(mailerCfg.getFirewallType()==MailerConfiguration.FW_SOCKS)
      firewall.useSocks.setChecked(true);
    firewall.socksName.setText(mailerCfg.getSocksName());
    firewall.socksPort.setText(""+mailerCfg.getSocksPort());
    confirmations.programClose.setState(mailerCfg.programClose);
    confirmations.closeOutgoing.setState(mailerCfg.closeOutgoing);
    confirmations.accountDeletion.setState(mailerCfg.accountDeletion);
    confirmations.folderDeletion.setState(mailerCfg.folderDeletion);
    confirmations.messageDeletion.setState(mailerCfg.messageDeletion);
    fonts.folderTreeFont.select(mailerCfg.fontName[MailerConfiguration.FOLDER_TREE]);
    fonts.folderTreeSize.setText(""+mailerCfg.fontSize[MailerConfiguration.FOLDER_TREE]);
    fonts.messageListFont.select(mailerCfg.fontName[MailerConfiguration.MESSAGE_LIST]);
    fonts.messageListSize.setText(""+mailerCfg.fontSize[MailerConfiguration.MESSAGE_LIST]);
    fonts.messageBodyFont.select(mailerCfg.fontName[MailerConfiguration.MESSAGE_BODY]);
    fonts.messageBodySize.setText(""+mailerCfg.fontSize[MailerConfiguration.MESSAGE_BODY]);
    fonts.messagePreviewFont.select(mailerCfg.fontName[MailerConfiguration.MESSAGE_PREVIEW]);
    fonts.messagePreviewSize.setText(""+mailerCfg.fontSize[MailerConfiguration.MESSAGE_PREVIEW]);
    fonts.printerFont.select(mailerCfg.fontName[MailerConfiguration.PRINTER]);
    fonts.printerSize.setText(""+mailerCfg.fontSize[MailerConfiguration.PRINTER]);
    browser.browser.setText(mailerCfg.browserCommand);
  }
  
  /**
   * For a modal dialog, show blocks until Ok or Cancel disposes it, so state reflects the user's
   * choice. For a non-modal dialog, show returns at once and the method returns the current value
   * of state.
   */
  public boolean doModal() {
    show();
    return state;
  }
  
  boolean isShown(String label) {
    for(int i=0; i<messageList.shown.getItemCount(); i++)
      if(messageList.shown.getItem(i).equals(label))
        return true;
    return false;
  }
  
  /**
   * Rebuilds notShown from scratch with each of the eleven labels missing from shown, in this
   * fixed order. A removed column therefore returns to its usual place rather than to the end.
   */
  void updateNotShown() {
    messageList.notShown.removeAll();
    if(!isShown("Read Status"))
      messageList.notShown.add("Read Status");
    if(!isShown("Attachment Indicator"))
      messageList.notShown.add("Attachment Indicator");
    if(!isShown("\"From\" Real Name"))
      messageList.notShown.add("\"From\" Real Name");
    if(!isShown("\"From\" E-Mail Address"))
      messageList.notShown.add("\"From\" E-Mail Address");
    if(!isShown("\"To\" Real Name"))
      messageList.notShown.add("\"To\" Real Name");
    if(!isShown("\"To\" E-Mail Address"))
      messageList.notShown.add("\"To\" E-Mail Address");
    if(!isShown("Subject"))
      messageList.notShown.add("Subject");
    if(!isShown("Date"))
      messageList.notShown.add("Date");
    if(!isShown("Time"))
      messageList.notShown.add("Time");
    if(!isShown("Size"))
      messageList.notShown.add("Size");
    if(!isShown("File Name"))
      messageList.notShown.add("File Name");
  }
  
  /**
   * Ok maps each control back onto mailerCfg using the same codes and labels that initDialog
   * reads. The four list buttons only rearrange the dialog's two lists and write nothing to the
   * configuration.
   */
  public void actionPerformed(ActionEvent ae) {
    if(ae.getSource()==ok) {
      // The fields are written to mailerCfg one at a time. The number fields are parsed first, so a
      // non-numeric one makes new Integer throw NumberFormatException before anything is written,
      // and the dialog stays open.
      String[] numbers = {general.seconds.getText(), general.wrapColumn.getText(), firewall.socksPort.getText(),
        fonts.folderTreeSize.getText(), fonts.messageListSize.getText(), fonts.messageBodySize.getText(),
        fonts.messagePreviewSize.getText(), fonts.printerSize.getText()};
      // The parsed values are discarded; each field is parsed again when it is stored below.
      for(int i=0; i<numbers.length; i++)
        new Integer(numbers[i]);
      // state becomes true before any write. The later parses succeed because the same texts have
      // just parsed above.
      state = true;
      // When both standard and navigator are checked, standard wins and layout becomes 2. When the
      // preview is checked but neither option is, layout keeps its previous value.
      if(!general.displayPreview.getState())
        mailerCfg.layout = 0;
      else {
        if(general.standard.getState())
          mailerCfg.layout = 2;
        else if(general.navigator.getState())
          mailerCfg.layout = 1;
      }
      mailerCfg.markAsRead = general.markAsRead.getState(); 
      mailerCfg.seconds = new Integer(general.seconds.getText()).intValue();
      mailerCfg.defaultEncoding = general.getSelectedCharset();
      mailerCfg.wrap = general.wrap.getState();
      mailerCfg.wrapColumn = new Integer(general.wrapColumn.getText()).intValue();
      if(general.previousMessage.getState())
        mailerCfg.afterDeleteDisplay = 0;
      else if(general.nextMessage.getState())
        mailerCfg.afterDeleteDisplay = 1;
      mailerCfg.quoteReply = general.quoteReply.getState();
      mailerCfg.filterMessages = general.applyFilters.getState();
      // The columns are rebuilt from nothing in shown order, and each label maps to a header, an
      // id and a fixed width. For example, "Read Status" becomes header "R" with width 32, and
      // "Subject" becomes width 150. An empty shown list leaves no columns.
      mailerCfg.removeAllColumns();
      for(int i=0; i<messageList.shown.getItemCount(); i++) {
        String label=messageList.shown.getItem(i);
        if(label.equals("Read Status"))
          mailerCfg.addColumn("R", FolderIndex.STATE, 32);
        else if(label.equals("Attachment Indicator"))
          mailerCfg.addColumn("A", FolderIndex.ATTACHMENT, 32);
        else if(label.equals("\"From\" Real Name"))
          mailerCfg.addColumn("From Name", FolderIndex.FROM_NAME, 120);
        else if(label.equals("\"From\" E-Mail Address"))
          mailerCfg.addColumn("From Email", FolderIndex.FROM_EMAIL, 120);
        else if(label.equals("\"To\" Real Name"))
          mailerCfg.addColumn("To Name", FolderIndex.TO_NAME, 120);
        else if(label.equals("\"To\" E-Mail Address"))
          mailerCfg.addColumn("To Email", FolderIndex.TO_EMAIL, 120);
        else if(label.equals("Subject"))
          mailerCfg.addColumn("Subject", FolderIndex.SUBJECT, 150);
        else if(label.equals("Date"))
          mailerCfg.addColumn("Date", FolderIndex.DATE, 80);
        else if(label.equals("Time"))
          mailerCfg.addColumn("Time", FolderIndex.TIME, 70);
        else if(label.equals("Size"))
          mailerCfg.addColumn("Size", FolderIndex.SIZE, 70);
        else if(label.equals("File Name"))
          mailerCfg.addColumn("File", FolderIndex.FILE, 180);
      }
      // If neither radio option is checked, the firewall type is unchanged; host and port are
      // written whichever option is chosen.
      if(firewall.lanConnection.isChecked())
        mailerCfg.setFirewallType(MailerConfiguration.FW_NONE);
      else if(firewall.useSocks.isChecked())
        mailerCfg.setFirewallType(MailerConfiguration.FW_SOCKS);
      mailerCfg.setSocksName(firewall.socksName.getText());
      mailerCfg.setSocksPort(new Integer(firewall.socksPort.getText()).intValue());
      mailerCfg.programClose = confirmations.programClose.getState();
      mailerCfg.closeOutgoing = confirmations.closeOutgoing.getState();
      mailerCfg.accountDeletion = confirmations.accountDeletion.getState();
      mailerCfg.folderDeletion = confirmations.folderDeletion.getState();
      mailerCfg.messageDeletion = confirmations.messageDeletion.getState();
      mailerCfg.fontName[MailerConfiguration.FOLDER_TREE] = fonts.folderTreeFont.getSelectedItem();
      mailerCfg.fontName[MailerConfiguration.MESSAGE_LIST] = fonts.messageListFont.getSelectedItem();
      mailerCfg.fontName[MailerConfiguration.MESSAGE_BODY] = fonts.messageBodyFont.getSelectedItem();
      mailerCfg.fontName[MailerConfiguration.MESSAGE_PREVIEW] = fonts.messagePreviewFont.getSelectedItem();
      mailerCfg.fontName[MailerConfiguration.PRINTER] = fonts.printerFont.getSelectedItem();
      mailerCfg.fontSize[MailerConfiguration.FOLDER_TREE] = new Integer(fonts.folderTreeSize.getText()).intValue();
      mailerCfg.fontSize[MailerConfiguration.MESSAGE_LIST] = new Integer(fonts.messageListSize.getText()).intValue();
      mailerCfg.fontSize[MailerConfiguration.MESSAGE_BODY] = new Integer(fonts.messageBodySize.getText()).intValue();
      mailerCfg.fontSize[MailerConfiguration.MESSAGE_PREVIEW] = new Integer(fonts.messagePreviewSize.getText()).intValue();
      mailerCfg.fontSize[MailerConfiguration.PRINTER] = new Integer(fonts.printerSize.getText()).intValue();
      mailerCfg.browserCommand = browser.browser.getText();
      dispose();
    } else if(ae.getSource()==cancel) {
      // Nothing is written to mailerCfg, so list moves made before Cancel are lost along with the
      // other edits.
      state = false;
      dispose();
    } else if(ae.getSource()==messageList.show) {
      // Determine which item is highlighted...
      int where = messageList.notShown.getSelectedIndex();
      // With nothing selected, the index is -1 and the click does nothing; otherwise the label
      // moves to the end of shown.
      if(where!=-1) {
        String label=messageList.notShown.getSelectedItem();
        messageList.notShown.remove(where);
        messageList.shown.add(label);
      }
    } else if(ae.getSource()==messageList.remove) {
      // Determine which item is highlighted...
      int where = messageList.shown.getSelectedIndex();
      if(where!=-1) {
        // notShown is rebuilt rather than appended to, so the removed label reappears at its fixed
        // place.
        messageList.shown.remove(where);
        updateNotShown();
      }
    } else if(ae.getSource()==messageList.up) {
      // Determine which item is highlighted...
      int where=messageList.shown.getSelectedIndex();
      // The test where>0 also excludes -1. With shown [Subject, Date, Time] and Date selected at
      // index 1, Date is removed and reinserted at 0, giving [Date, Subject, Time]. It stays
      // selected, so further clicks keep moving it up.
      if( (where!=-1) && (where>0) ) {
        String label=messageList.shown.getSelectedItem();
        messageList.shown.remove(where);
        messageList.shown.add(label, where-1);
        messageList.shown.select(where-1);
      }
    } else if(ae.getSource()==messageList.down) {
      // Determine which item is highlighted...
      int where=messageList.shown.getSelectedIndex();
      // The last row cannot move down: with three items, index 2 fails the test 2<2. Selecting the
      // moved label again keeps it the target of the next click.
      if( (where!=-1) && (where<messageList.shown.getItemCount()-1) ) {
        String label=messageList.shown.getSelectedItem();
        messageList.shown.remove(where);
        messageList.shown.add(label, where+1);
        messageList.shown.select(where+1);
      }
    }
  }
}
