/*
 * Edits one mail or news account in a modal tabbed dialog. doModal builds the tabs in jbInit,
 * centres the dialog, loads the stored account into the tabs through read(), and then blocks until
 * Ok or Cancel sets state. Filters, aliases and MultiPOP entries are held as parallel Vectors of
 * strings, one Vector per field. Index i in every Vector of a group is the i-th entry and also the
 * i-th row of that tab's list, and actionPerformed keeps them in step as entries are added,
 * edited, deleted or moved. update() or create() copies the tab fields and these Vectors back into
 * an AccountData and persists it. newsAccount and location must be set before doModal, because
 * jbInit and read depend on them.
 */
package emerald;

import borland.jbcl.control.ButtonControl;
import borland.jbcl.control.TabsetPanel;
import borland.jbcl.layout.XYConstraints;
import borland.jbcl.layout.XYLayout;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.RandomAccessFile;
import java.util.Vector;

/**
 * Dialog box for account properties.
 */

public final class AccountProperties extends Dialog implements ActionListener {
  /**
   * state is the value doModal returns; it starts false and only the Ok button sets it true. When
   * newsAccount is true, jbInit creates no Filters or MultiPOP tab, so filters and multipop stay
   * null, and the flag is also passed to the Receive and Send panels.
   */
  boolean state = false,newsAccount=false;
  /**
   * Owner window, kept so the filter, alias and MultiPOP sub-dialogs and some panels can be
   * created with the same parent.
   */
  Frame frame;
  
  XYLayout xYLayout1 = new XYLayout();
  TabsetPanel tabsetPanel1 = new TabsetPanel();
  ButtonControl ok = new ButtonControl();
  ButtonControl cancel = new ButtonControl();
  /**
   * Identifies the stored account for AccountData in read(), update() and the reset button; it
   * stays null until setLocation(String) is called. create() does not use it.
   */
  String location;
  
  
  /**
   * Tab panels, all null until jbInit runs; filters and multipop remain null for news accounts, so
   * every use of them is guarded.
   */
  AccountPropertiesGeneral     general = null;
  AccountPropertiesReceive     receive = null;
  AccountPropertiesSend        send    = null;
  AccountPropertiesFilters     filters = null;
  AccountPropertiesSignatures  signatures=null;
  AccountPropertiesAlias       alias=null;
  AccountPropertiesMultipop    multipop=null;
  
  /**
   * Filter table kept as parallel Vectors: element i of filterName, of each
   * filterField/filterSearch slot and of each filterAction/filterTarget/filterText slot together
   * describe filter i, shown as row i of filters.list. The two-slot arrays hold the two search
   * criteria and the four-slot arrays the four actions; numeric values are kept as decimal text
   * and parsed back with new Integer when edited or saved.
   */
  private Vector filterName=new Vector();
  private Vector filterField[]={new Vector(),new Vector()};
  private Vector filterSearch[]={new Vector(),new Vector()};
  /**
   * One code per filter: "0" for a single search, "1" for an OR of both criteria, "2" for an AND,
   * taken from whichever of the three radio boxes is checked.
   */
  private Vector searchBoolean=new Vector();
  private Vector filterAction[]={new Vector(),new Vector(),new Vector(),new Vector()};
  private Vector filterTarget[]={new Vector(),new Vector(),new Vector(),new Vector()};
  private Vector filterText[]={new Vector(),new Vector(),new Vector(),new Vector()};
  
  /**
   * Five alias columns: description, from address, from real name, reply-to address and reply-to
   * real name; row i matches row i of alias.list, whose label is column 0.
   */
  private Vector aliasData[]={  new Vector(),  new Vector(),  new Vector(),  new Vector(),  new Vector()  };
  /**
   * Ten MultiPOP columns: description, server, port, user ID, password, leave-on-server flag, UIDL
   * flag, skip-bigger flag, skip size and a tenth column that new entries start at "0". Flags are
   * stored as "1" or "0".
   */
  private Vector multipopData[]={
    new Vector(),  new Vector(),  new Vector(),  new Vector(),  new Vector(),
    new Vector(),  new Vector(),  new Vector(),  new Vector(),  new Vector()
  };
    
  /** Construct a new AccountProperties.
  	@param frame The owner of this dialogbox
  	@param title The title for this dialogbox
  	@param modal True if this dialogbox is modal */
  public AccountProperties(Frame frame,String title,boolean modal) {
    // The owner frame is also stored so that sub-dialogs opened from this one get the same parent.
    super(frame, title, modal);
    this.frame=frame;
  }

  /** Construct a new modal AccountProperties.
  	@param frame The owner of this dialogbox */
  public AccountProperties(Frame frame) {
    // Uses an empty title and makes the dialog modal, so doModal blocks until Ok or Cancel.
    this(frame, "", true);
  }

  /** Construct a new AccountProperties.
  	@param frame The owner of this dialogbox
  	@param modal True if this dialogbox is modal */
  public AccountProperties(Frame frame,boolean modal) {
    // Uses an empty title; the modal flag decides whether show() in doModal blocks.
    this(frame, "", modal);
  }

  /** Construct a new modal AccountProperties.
  	@param frame The owner of this dialogbox
  	@param title The title for this dialogbox */
  public AccountProperties(Frame frame,String title) {
    // Uses the given title and makes the dialog modal.
    this(frame, title, true);
  }

  /** Initialize the dialogbox */
  public void jbInit() throws Exception {
    // Base size of the absolute layout in pixels.
    int x=388,y=394;
    
    // When the running Java version string contains "1.1.6", both dimensions grow by 4, giving 392
    // by 398; every other version keeps 388 by 394.
    if (System.getProperty("java.version").indexOf("1.1.6")!=-1) {x+=4;y+=4;}
    xYLayout1.setWidth(x);
    xYLayout1.setHeight(y); 
    setResizable(false);
        
    // Tab order is General, Receive, Send, Signatures, Filters, Alias, MultiPOP; Filters and
    // MultiPOP are skipped for news accounts, so the Alias tab moves from position 5 to position
    // 4.
    tabsetPanel1.add(general=new AccountPropertiesGeneral(),"General");
    tabsetPanel1.add(receive=new AccountPropertiesReceive(newsAccount),"Receive");
    tabsetPanel1.add(send   =new AccountPropertiesSend(newsAccount),   "Send");
    
    tabsetPanel1.add(signatures=new AccountPropertiesSignatures(frame),"Signatures");
    if (!newsAccount)
      tabsetPanel1.add(filters=new AccountPropertiesFilters(frame),"Filters");  
    
    tabsetPanel1.add(alias=new AccountPropertiesAlias(frame),"Alias");
    
    if (!newsAccount)
      tabsetPanel1.add(multipop = new AccountPropertiesMultipop(frame),"MultiPOP");
    
    // The General tab is always the one shown first.
    tabsetPanel1.setSelectedIndex(0);
    
    ok.setLabel("Ok");
    cancel.setLabel("Cancel");
    this.setLayout(xYLayout1);
    // The tab set spans x 6 to 384 and y 4 to 361; Ok spans x 239 to 309 and Cancel x 314 to 384
    // at y 367, so Cancel's right edge lines up with the tab set and both buttons sit 6 pixels
    // below it.
    this.add(tabsetPanel1, new XYConstraints(6, 4, 378, 357));
    this.add(ok, new XYConstraints(239, 367, 70, 24));
    this.add(cancel, new XYConstraints(314, 367, 70, 24));
    
    // This dialog listens to its own buttons and to the buttons on the tab panels; actionPerformed
    // tells them apart by comparing the event source with each button.
    ok.addActionListener(this);
    cancel.addActionListener(this);
    // The Receive tab exists for both account kinds, so its reset button is wired without a null
    // check.
    receive.reset.addActionListener(this);
    
    // Filter buttons are wired only when the Filters tab was created.
    if (filters!=null) {
      filters.delete.addActionListener(this);
      filters.newFilter.addActionListener(this);
      filters.edit.addActionListener(this);
      filters.up.addActionListener(this);
      filters.down.addActionListener(this);
    }
    
    // Alias buttons are wired for both account kinds because the Alias tab always exists.
    alias.newAlias.addActionListener(this);
    alias.edit.addActionListener(this);
    alias.delete.addActionListener(this);
    
    if (multipop!=null) {
      multipop.newAccount.addActionListener(this);
      multipop.edit.addActionListener(this);
      multipop.delete.addActionListener(this);
    }
  }

  /** Signal that the dialog has to be painted
      @return True if the user clicked on ok when the dialog was modal and
      false otherwise */
  public boolean doModal() {
    // jbInit must run before read() because read fills the panels it creates; any failure here is
    // printed and the method continues.
    try {
      this.jbInit();
      this.pack();
    }
    catch (Exception e) {
      e.printStackTrace();
    }

    // Centres the dialog on screen. Example: a 1024 by 768 screen and a 392 by 420 dialog give x =
    // (1024 - 392) / 2 = 316 and y = (768 - 420) / 2 = 174.
    Dimension dimension = Toolkit.getDefaultToolkit().getScreenSize();
    Dimension fd = this.getSize();
    // The size is clamped to the screen only to compute the position; the dialog itself is not
    // resized.
    if (fd.height > dimension.height)
      fd.height = dimension.height;
    if (fd.width > dimension.width)
      fd.width = dimension.width;
    // This calls the inherited setLocation(int, int) of the component, not this class's
    // setLocation(String).
    this.setLocation( (dimension.width -fd.width) / 2, (dimension.height -fd.height) / 2);

    // Loads the stored account into the tabs before the dialog becomes visible.
    read();
    // For a modal dialog show() returns only after Ok or Cancel calls dispose(), so state holds
    // the user's choice; a non-modal dialog returns at once with state still false.
    show();
    return state;
  }

  /** Set the location of the account
      @param location The location of the account */
  public void setLocation(String location) {
    // Overloads the inherited setLocation; it only records which account to read and update, and
    // must be called before doModal or update().
    this.location=location;
  }
 
  /** Handle the dialog's buttons */
  public void actionPerformed(ActionEvent event) {
    // Ok and Cancel only record the choice and close the dialog; nothing is saved here, which is
    // left to update() or create().
    if (event.getSource()==ok) {
      state=true;
      dispose();
    } else if (event.getSource()==cancel) {
      state=false;
      dispose();
    } else if (event.getSource()==receive.reset) {
      AccountData accountData=new AccountData(location);
      accountData.setLastReceived(0);
      accountData.update();
    }
    // This is a new if, not part of the chain above, so every event also runs through the filter,
    // alias and MultiPOP tests below; a source matches at most one of them.
    if (filters!=null) {
      if (event.getSource()==filters.newFilter) {
        EditFilter editFilter=new EditFilter(frame);
        // The filter editor is prepared with this account's location before it is shown.
        editFilter.initDialog(location);
        
        // Rows are added only when the editor returns true; the list row and one element per
        // Vector are appended together so that index i stays aligned across all of them.
        if (editFilter.doModal()) { //add
          filters.list.add(editFilter.description.getText());
          filterName.addElement(editFilter.description.getText());
          // The chosen search field is stored as its choice index in decimal text, e.g. index 2
          // becomes "2".
          filterField[0].addElement(""+editFilter.search1.getSelectedIndex());
          filterSearch[0].addElement(editFilter.for1.getText());
          filterField[1].addElement(""+editFilter.search2.getSelectedIndex());
          filterSearch[1].addElement(editFilter.for2.getText());
          
          if (editFilter.singleSearch.getState())
            searchBoolean.addElement("0");
          else if (editFilter.searchOr.getState())
            searchBoolean.addElement("1");
          else if (editFilter.searchAnd.getState())
            searchBoolean.addElement("2");
          
          
          // Each action is stored as its choice index minus one, so choice 0 is saved as "-1" and
          // choice 3 as "2"; the edit branch adds one back before selecting.
          filterAction[0].addElement(""+(editFilter.action1.getSelectedIndex()-1));
          // The target is stored as the folder location string at the chosen index, not as the
          // index, so the edit branch later finds it again by name.
          filterTarget[0].addElement(editFilter.folderLocations.elementAt(editFilter.target1c.getSelectedIndex()));
          filterText[0].addElement(editFilter.target1t.getText());
          
          filterAction[1].addElement(""+(editFilter.action2.getSelectedIndex()-1));
          filterTarget[1].addElement(editFilter.folderLocations.elementAt(editFilter.target2c.getSelectedIndex()));
          filterText[1].addElement(editFilter.target2t.getText());
          
          filterAction[2].addElement(""+(editFilter.action3.getSelectedIndex()-1));
          filterTarget[2].addElement(editFilter.folderLocations.elementAt(editFilter.target3c.getSelectedIndex()));
          filterText[2].addElement(editFilter.target3t.getText());
          
          filterAction[3].addElement(""+(editFilter.action4.getSelectedIndex()-1));
          filterTarget[3].addElement(editFilter.folderLocations.elementAt(editFilter.target4c.getSelectedIndex()));
          filterText[3].addElement(editFilter.target4t.getText());
        }
      } else if (event.getSource()==filters.edit) {
          // -1 means no row is selected; the return ends the whole handler for this event.
          int selected=filters.list.getSelectedIndex();
          if (selected==-1)
            return;
        
          EditFilter editFilter=new EditFilter(frame);
          editFilter.initDialog(location);
          
          // The editor is filled from row selected of every filter Vector before it is shown.
          editFilter.description.setText((String)filterName.elementAt(selected));
          
          String kind=(String)searchBoolean.elementAt(selected);
          if (kind.equals("0")) { editFilter.singleSearch.setState(true); }
          else if (kind.equals("1")) { editFilter.searchOr.setState(true); }
          else if (kind.equals("2")) { editFilter.searchAnd.setState(true); }
          
          // Stored decimal text is parsed back into the choice index, e.g. "1" selects the second
          // search field.
          editFilter.search1.select(new Integer((String)filterField[0].elementAt(selected)).intValue());
          editFilter.for1.setText((String)filterSearch[0].elementAt(selected));
          editFilter.search2.select(new Integer((String)filterField[1].elementAt(selected)).intValue());
          editFilter.for2.setText((String)filterSearch[1].elementAt(selected));
          // Adding one undoes the stored offset: "-1" selects choice 0 and "2" selects choice 3.
          editFilter.action1.select(new Integer((String)filterAction[0].elementAt(selected)).intValue()+1);
          editFilter.action2.select(new Integer((String)filterAction[1].elementAt(selected)).intValue()+1);
          editFilter.action3.select(new Integer((String)filterAction[2].elementAt(selected)).intValue()+1);
          editFilter.action4.select(new Integer((String)filterAction[3].elementAt(selected)).intValue()+1);
          
          // Each stored target is looked up case-insensitively among the editor's folder
          // locations; when none matches, the choice keeps whatever selection the editor gave it.
          String target=(String)filterTarget[0].elementAt(selected);
          for (int i=0;i<editFilter.folderLocations.size();i++) {
            if (target.equalsIgnoreCase((String)editFilter.folderLocations.elementAt(i))) {
              editFilter.target1c.select(i);
              break;
            }
          }
          
          target=(String)filterTarget[1].elementAt(selected);
          for (int i=0;i<editFilter.folderLocations.size();i++) {
            if (target.equalsIgnoreCase((String)editFilter.folderLocations.elementAt(i))) {
              editFilter.target2c.select(i);
              break;
            }
          }
          
          target=(String)filterTarget[2].elementAt(selected);
          for (int i=0;i<editFilter.folderLocations.size();i++) {
            if (target.equalsIgnoreCase((String)editFilter.folderLocations.elementAt(i))) {
              editFilter.target3c.select(i);
              break;
            }
          }
          
          target=(String)filterTarget[3].elementAt(selected);
          for (int i=0;i<editFilter.folderLocations.size();i++) {
            if (target.equalsIgnoreCase((String)editFilter.folderLocations.elementAt(i))) {
              editFilter.target4c.select(i);
              break;
            }
          }
          
          editFilter.target1t.setText((String)filterText[0].elementAt(selected));
          editFilter.target2t.setText((String)filterText[1].elementAt(selected));
          editFilter.target3t.setText((String)filterText[2].elementAt(selected));
          editFilter.target4t.setText((String)filterText[3].elementAt(selected));
          
          // Called only after every field has been filled, so it sees the loaded values.
          editFilter.setVisibleFields();
          
          // On acceptance each Vector is overwritten at the same index, so the filter keeps its
          // position in the order.
          if (editFilter.doModal()) { //change
            filters.list.replaceItem(editFilter.description.getText(),selected);
            // Reselects the row whose text was just replaced.
            filters.list.select(selected);
            
            filterName.setElementAt(editFilter.description.getText(),selected);
            filterField[0].setElementAt(""+editFilter.search1.getSelectedIndex(),selected);
            filterSearch[0].setElementAt(editFilter.for1.getText(),selected);
            filterField[1].setElementAt(""+editFilter.search2.getSelectedIndex(),selected);
            filterSearch[1].setElementAt(editFilter.for2.getText(),selected);
            
            if (editFilter.singleSearch.getState())
              searchBoolean.setElementAt("0",selected);
            else if (editFilter.searchOr.getState())
              searchBoolean.setElementAt("1",selected);
            else if (editFilter.searchAnd.getState())
              searchBoolean.setElementAt("2",selected);
                        
            filterAction[0].setElementAt(""+(editFilter.action1.getSelectedIndex()-1),selected);
            filterTarget[0].setElementAt(editFilter.folderLocations.elementAt(editFilter.target1c.getSelectedIndex()),selected);
            filterText[0].setElementAt(editFilter.target1t.getText(),selected);
            
            filterAction[1].setElementAt(""+(editFilter.action2.getSelectedIndex()-1),selected);
            filterTarget[1].setElementAt(editFilter.folderLocations.elementAt(editFilter.target2c.getSelectedIndex()),selected);
            filterText[1].setElementAt(editFilter.target2t.getText(),selected);
            
            filterAction[2].setElementAt(""+(editFilter.action3.getSelectedIndex()-1),selected);
            filterTarget[2].setElementAt(editFilter.folderLocations.elementAt(editFilter.target3c.getSelectedIndex()),selected);
            filterText[2].setElementAt(editFilter.target3t.getText(),selected);
            
            filterAction[3].setElementAt(""+(editFilter.action4.getSelectedIndex()-1),selected);
            filterTarget[3].setElementAt(editFilter.folderLocations.elementAt(editFilter.target4c.getSelectedIndex()),selected);
            filterText[3].setElementAt(editFilter.target4t.getText(),selected);
          }
        } else if (event.getSource()==filters.delete) {
          // Delete removes index selected from all 18 filter Vectors and from the list, so later
          // rows shift down by one together.
          int selected=filters.list.getSelectedIndex();
          if (selected==-1)
            return;
          
          filterName.removeElementAt(selected);
          filterField[0].removeElementAt(selected);
          filterField[1].removeElementAt(selected);
          filterSearch[0].removeElementAt(selected);
          filterSearch[1].removeElementAt(selected);
          searchBoolean.removeElementAt(selected);
          filterAction[0].removeElementAt(selected);
          filterAction[1].removeElementAt(selected);
          filterAction[2].removeElementAt(selected);
          filterAction[3].removeElementAt(selected);
          filterTarget[0].removeElementAt(selected);
          filterTarget[1].removeElementAt(selected);
          filterTarget[2].removeElementAt(selected);
          filterTarget[3].removeElementAt(selected);
          filterText[0].removeElementAt(selected);
          filterText[1].removeElementAt(selected);
          filterText[2].removeElementAt(selected);
          filterText[3].removeElementAt(selected);
          filters.list.remove(selected);
        } else if (event.getSource()==filters.up) {
            // Moving up is a remove followed by an insert at selected - 1 in every Vector; e.g.
            // with rows A, B, C and B selected, the order becomes B, A, C. Row 0 cannot move up,
            // so nothing changes for it.
            int selected=filters.list.getSelectedIndex();
            if (selected==-1)
              return;
          
            if (selected>0) {
              String item=(String)filterName.elementAt(selected);
              filterName.removeElementAt(selected);
              filterName.insertElementAt(item,selected-1);

              item=(String)searchBoolean.elementAt(selected);              
              searchBoolean.removeElementAt(selected);
              searchBoolean.insertElementAt(item,selected-1);
        
              item=(String)filterField[0].elementAt(selected);
              filterField[0].removeElementAt(selected);
              filterField[0].insertElementAt(item,selected-1);

              item=(String)filterField[1].elementAt(selected);
              filterField[1].removeElementAt(selected);
              filterField[1].insertElementAt(item,selected-1);
              
              item=(String)filterSearch[0].elementAt(selected);
              filterSearch[0].removeElementAt(selected);
              filterSearch[0].insertElementAt(item,selected-1);

              item=(String)filterSearch[1].elementAt(selected);
              filterSearch[1].removeElementAt(selected);
              filterSearch[1].insertElementAt(item,selected-1);
              
              for (int i=0;i<4;i++) {
                item=(String)filterAction[i].elementAt(selected);              
                filterAction[i].removeElementAt(selected);
                filterAction[i].insertElementAt(item,selected-1);
                
                item=(String)filterTarget[i].elementAt(selected);
                filterTarget[i].removeElementAt(selected);
                filterTarget[i].insertElementAt(item,selected-1);
                
                item=(String)filterText[i].elementAt(selected);
                filterText[i].removeElementAt(selected);
                filterText[i].insertElementAt(item,selected-1);
              }              
              
              // The list label is read before its row is removed, then reinserted one place
              // higher.
              item=filters.list.getSelectedItem();
      
              filters.list.remove(selected);
              filters.list.add(item,selected-1);
              // The moved row stays selected, so repeated clicks keep moving the same filter.
              filters.list.select(selected-1);
            }
          } else if (event.getSource()==filters.down) {
            // Moving down mirrors moving up with selected + 1; after removing the row at selected,
            // inserting at selected + 1 places it after its former successor.
            int selected=filters.list.getSelectedIndex();
          if (selected==-1)
            return;
          
          // The last row cannot move down; e.g. with three rows, selected 2 does nothing.
          if (selected<filters.list.getItemCount()-1) {
              String item=(String)filterName.elementAt(selected);
              filterName.removeElementAt(selected);
              filterName.insertElementAt(item,selected+1);

              item=(String)searchBoolean.elementAt(selected);              
              searchBoolean.removeElementAt(selected);
              searchBoolean.insertElementAt(item,selected+1);
        
              item=(String)filterField[0].elementAt(selected);
              filterField[0].removeElementAt(selected);
              filterField[0].insertElementAt(item,selected+1);

              item=(String)filterField[1].elementAt(selected);
              filterField[1].removeElementAt(selected);
              filterField[1].insertElementAt(item,selected+1);
              
              item=(String)filterSearch[0].elementAt(selected);
              filterSearch[0].removeElementAt(selected);
              filterSearch[0].insertElementAt(item,selected+1);

              item=(String)filterSearch[1].elementAt(selected);
              filterSearch[1].removeElementAt(selected);
              filterSearch[1].insertElementAt(item,selected+1);
              
              for (int i=0;i<4;i++) {
                item=(String)filterAction[i].elementAt(selected);              
                filterAction[i].removeElementAt(selected);
                filterAction[i].insertElementAt(item,selected+1);
                
                item=(String)filterTarget[i].elementAt(selected);
                filterTarget[i].removeElementAt(selected);
                filterTarget[i].insertElementAt(item,selected+1);
                
                item=(String)filterText[i].elementAt(selected);
                filterText[i].removeElementAt(selected);
                filterText[i].insertElementAt(item,selected+1);
              }              
              
              item=filters.list.getSelectedItem();
      
              filters.list.remove(selected);
              filters.list.add(item,selected+1);
              filters.list.select(selected+1);
            }
          }
        }
        // Alias entries follow the same add, edit and delete pattern as filters, over the five
        // aliasData columns.
        if (event.getSource()==alias.newAlias) {
          EditAlias editAlias=new EditAlias(frame);
          
          if (editAlias.doModal())  {
            aliasData[0].addElement(editAlias.description.getText()); 
            aliasData[1].addElement(editAlias.fromEmail.getText());
            aliasData[2].addElement(editAlias.fromRealName.getText());
            aliasData[3].addElement(editAlias.replyToEmail.getText());
            aliasData[4].addElement(editAlias.replyToRealName.getText());
            
            // The list shows each alias by its description, column 0.
            alias.list.add(editAlias.description.getText());
          }
        } else if (event.getSource()==alias.edit) {
        // -1 means no alias is selected, so the event is ignored.
        int selected=alias.list.getSelectedIndex();
          if (selected==-1)
            return;
          
          EditAlias editAlias=new EditAlias(frame);
          editAlias.description.setText((String)aliasData[0].elementAt(selected));
          editAlias.fromEmail.setText((String)aliasData[1].elementAt(selected));
          editAlias.fromRealName.setText((String)aliasData[2].elementAt(selected));
          editAlias.replyToEmail.setText((String)aliasData[3].elementAt(selected));
          editAlias.replyToRealName.setText((String)aliasData[4].elementAt(selected));
          
          // Edited values replace row selected in every column, keeping the alias's position.
          if (editAlias.doModal()) {
            aliasData[0].setElementAt(editAlias.description.getText(),selected);
            aliasData[1].setElementAt(editAlias.fromEmail.getText(),selected);
            aliasData[2].setElementAt(editAlias.fromRealName.getText(),selected);
            aliasData[3].setElementAt(editAlias.replyToEmail.getText(),selected);
            aliasData[4].setElementAt(editAlias.replyToRealName.getText(),selected);
            
            alias.list.replaceItem(editAlias.description.getText(),selected);
            alias.list.select(selected);
          }
        } else if (event.getSource()==alias.delete) {
        int selected=alias.list.getSelectedIndex();
          if (selected==-1)
            return;
          
          // All five columns and the list row are removed at the same index so they stay aligned.
          aliasData[0].removeElementAt(selected);
          aliasData[1].removeElementAt(selected);
          aliasData[2].removeElementAt(selected);
          aliasData[3].removeElementAt(selected);
          aliasData[4].removeElementAt(selected);
          alias.list.remove(selected);
        } else if (multipop!=null && event.getSource()==multipop.newAccount) {
          MultipopAccount multipopAccount=new MultipopAccount(frame);
          
          if (multipopAccount.doModal())  {
            multipopData[0].addElement(multipopAccount.description.getText()); 
            multipopData[1].addElement(multipopAccount.serverName.getText()); 
            multipopData[2].addElement(multipopAccount.port.getText()); 
            multipopData[3].addElement(multipopAccount.userID.getText()); 
            multipopData[4].addElement(multipopAccount.password.getText()); 
            // Checkbox states are stored as "1" when checked and "0" otherwise.
            multipopData[5].addElement(multipopAccount.leaveAllOnServer.getState()?"1":"0");
            multipopData[6].addElement(multipopAccount.useUidl.getState()?"1":"0");
            multipopData[7].addElement(multipopAccount.skipBigger.getState()?"1":"0");
            multipopData[8].addElement(multipopAccount.skipSize.getText());
            // New entries start with "0" in the tenth column; the edit branch neither shows nor
            // changes this column.
            multipopData[9].addElement("0");
            
            multipop.list.add(multipopAccount.description.getText());
          }
        } else if (multipop!=null && event.getSource()==multipop.edit) {
        // -1 means no MultiPOP entry is selected, so the event is ignored.
        int selected=multipop.list.getSelectedIndex();
          if (selected==-1)
            return;
          
          MultipopAccount multipopAccount=new MultipopAccount(frame);
          multipopAccount.description.setText((String)multipopData[0].elementAt(selected));
          multipopAccount.serverName.setText((String)multipopData[1].elementAt(selected));
          multipopAccount.port.setText((String)multipopData[2].elementAt(selected));
          multipopAccount.userID.setText((String)multipopData[3].elementAt(selected));
          multipopAccount.password.setText((String)multipopData[4].elementAt(selected));
          // A flag reads as checked only when the stored text equals "1"; any other value shows
          // unchecked.
          multipopAccount.leaveAllOnServer.setState(((String)multipopData[5].elementAt(selected)).equals("1"));
          multipopAccount.useUidl.setState(((String)multipopData[6].elementAt(selected)).equals("1"));
          multipopAccount.skipBigger.setState(((String)multipopData[7].elementAt(selected)).equals("1"));
          multipopAccount.skipSize.setText((String)multipopData[8].elementAt(selected));
          
          // On acceptance columns 0 to 8 of row selected are overwritten and column 9 keeps its
          // value.
          if (multipopAccount.doModal()) {
            multipopData[0].setElementAt(multipopAccount.description.getText(),selected);
            multipopData[1].setElementAt(multipopAccount.serverName.getText(),selected);
            multipopData[2].setElementAt(multipopAccount.port.getText(),selected);
            multipopData[3].setElementAt(multipopAccount.userID.getText(),selected);
            multipopData[4].setElementAt(multipopAccount.password.getText(),selected);
            multipopData[5].setElementAt(multipopAccount.leaveAllOnServer.getState()?"1":"0",selected);
            multipopData[6].setElementAt(multipopAccount.useUidl.getState()?"1":"0",selected);
            multipopData[7].setElementAt(multipopAccount.skipBigger.getState()?"1":"0",selected);
            multipopData[8].setElementAt(multipopAccount.skipSize.getText(),selected);
            
            multipop.list.replaceItem(multipopAccount.description.getText(),selected);
            multipop.list.select(selected);
          }
        } else if (multipop!=null && event.getSource()==multipop.delete) {
        int selected=multipop.list.getSelectedIndex();
          if (selected==-1)
            return;
        
          // Removes row selected from all ten columns before the list row, keeping indexes
          // aligned.
          for (int i=0;i<10;i++)
            multipopData[i].removeElementAt(selected);
          
          multipop.list.remove(selected);
        }  
    }
  
  /** Read the account specs */
  public void read() {
    // Reads the account at location with the news flag, which must already be set.
    AccountData accountData=new AccountData(location,newsAccount);
    
    general.description.setText(accountData.getDescription());
    general.fromEmail.setText(accountData.getFromEmail());
    general.fromRealName.setText(accountData.getFromRealName());
    general.replyToEmail.setText(accountData.getReplyToEmail());
    general.replyToRealName.setText(accountData.getReplyToRealName());
    receive.serverName.setText(accountData.getPopReceiveServer());
    // Numbers are turned into field text by concatenation with an empty string.
    receive.port.setText(""+accountData.getPopReceivePort());
    receive.userID.setText(accountData.getPopReceiveUserID());
    receive.password.setText(accountData.getPopReceivePassword());
    
    // The checkbox values are copied straight from the stored account.
    receive.leaveAllOnServer.setState(accountData.leaveAllMailOnServer());
    receive.useUidl.setState(accountData.useUidl);
    receive.skipBigger.setState(accountData.skipBigger);
    receive.skipSize.setText(""+accountData.skipSize);
    receive.checkMail.setState(accountData.checkMail);
    receive.minutes.setText(""+accountData.checkMinutes);
    receive.checkAtStartup.setState(accountData.checkAtStartup);
    
    // Exactly one of the two protocol radio boxes is checked: IMAP4 when the account says so,
    // otherwise POP3.
    if (accountData.imap4)
      receive.imap4.setState(true);
    else
      receive.pop3.setState(true);
      
    if (send!=null) {
      send.serverName.setText(accountData.getSmtpSendServer());
      send.port.setText(""+accountData.getSmtpSendPort());
      send.saveCopy.setState(accountData.saveCopyOfOutgoingMail());
      send.verifyPop3.setState(accountData.verifyPop3BeforeSending());
      send.singleSend.setState(accountData.singleSendMessages());
    }
    
    // Filter rows are appended, not replaced, so this expects the Vectors and list to be empty, as
    // they are after jbInit.
    if (filters!=null) {
      for (int i=0;i<accountData.getFilterNumber();i++) {
        filters.list.add(accountData.getFilterName(i));
        filterName.addElement(accountData.getFilterName(i));
        filterField[0].addElement(""+accountData.getFilterField(i, 0));
        filterSearch[0].addElement(accountData.getFilterSearch(i, 0));
        filterField[1].addElement(""+accountData.getFilterField(i, 1));
        filterSearch[1].addElement(accountData.getFilterSearch(i, 1));
        // The search code is kept exactly as the account returns it.
        searchBoolean.addElement(accountData.getFilterBoolean(i));
        for (int j=0;j<4;j++) {
          // Actions are stored with the same offset that actionPerformed uses and update() writes
          // back, so the edit branch's plus one applies to them too.
          filterAction[j].addElement(""+accountData.getFilterAction(i, j));
          filterTarget[j].addElement(accountData.getFilterTarget(i, j));
          filterText[j].addElement(accountData.getFilterText(i, j));
        }
      }
    }
    
    // The signature list is read from the account's own location, and the chosen file and
    // description are kept on the panel so update(AccountData) can write them back.
    signatures.readList(accountData.getLocation());
    signatures.signatureFile=accountData.getSignatureFile();
    signatures.signatureDescription=accountData.getSignatureDescription();
    signatures.description.setText(signatures.signatureDescription);
    
    // Alias fields are fetched by column first and row second; each row adds one list entry
    // labelled with its description.
    for (int i=0;i<accountData.getAliasNumber();i++) {
      aliasData[0].addElement(accountData.getAliasField(0,i)); 
      aliasData[1].addElement(accountData.getAliasField(1,i)); 
      aliasData[2].addElement(accountData.getAliasField(2,i)); 
      aliasData[3].addElement(accountData.getAliasField(3,i)); 
      aliasData[4].addElement(accountData.getAliasField(4,i)); 
    
      alias.list.add((String)aliasData[0].elementAt(i));
    }
    
    if (multipop!=null) {
      // Each MultiPOP row copies all ten columns, then adds a list entry labelled with column 0.
      for (int i=0;i<accountData.getMultipopNumber();i++) {      
        for (int j=0;j<10;j++)
          multipopData[j].addElement(accountData.getMultipopField(j,i)); 
        
        multipop.list.add((String)multipopData[0].elementAt(i));
      }
    }
  }
  
  
  /** Create a new account from the dialog's settings. */
  public void create() {
    // A new account is built with the no-argument AccountData; create gets the POP3 radio state
    // for mail accounts and true for news accounts, and update(AccountData) then fills in and
    // saves every field.
    AccountData accountData=new AccountData();
    accountData.newsAccount=newsAccount;
    
    if (!newsAccount)  
      accountData.create(receive.pop3.getState());
    else 
      accountData.create(true);
      
    update(accountData);
  }
    
 
  /** Write the account specs */
  public void update() {
    // Loads the account at location, so settings with no field in the tabs keep their stored
    // values, then overwrites it from the tabs.
    update(new AccountData(location));
  }
  
  /**
   * Copies every tab and the filter, alias and MultiPOP tables into accountData and ends by
   * writing it with update().
   */
  public void update(AccountData accountData) {
    accountData.setDescription(general.description.getText());
    accountData.setFromEmail(general.fromEmail.getText());
    accountData.setFromRealName(general.fromRealName.getText());
    accountData.setReplyToEmail(general.replyToEmail.getText());
    accountData.setReplyToRealName(general.replyToRealName.getText());
    
    accountData.setPopReceiveServer(receive.serverName.getText());
    accountData.setPopReceivePort(receive.port.getText());
    accountData.setPopReceiveUserID(receive.userID.getText());
    accountData.setPopReceivePassword(receive.password.getText());
    
    accountData.leaveAllMailOnServer(receive.leaveAllOnServer.getState());
    accountData.useUidl=receive.useUidl.getState();
    accountData.skipBigger=receive.skipBigger.getState();
    // An empty skip-size or minutes field leaves the account's previous value; text that is not an
    // integer makes new Integer throw NumberFormatException.
    if (receive.skipSize.getText().length()>0)
      accountData.skipSize=new Integer(receive.skipSize.getText()).intValue();
    if (receive.minutes.getText().length()>0)
      accountData.checkMinutes=new Integer(receive.minutes.getText()).intValue();
    accountData.checkMail=receive.checkMail.getState();
    // The IMAP4 radio state decides the protocol; POP3 is implied when it is not checked.
    accountData.imap4=receive.imap4.getState();
    accountData.checkAtStartup=receive.checkAtStartup.getState();
    
    if (send!=null) {
      accountData.setSmtpSendServer(send.serverName.getText());
      accountData.setSmtpSendPort(send.port.getText());
      accountData.saveCopyOfOutgoingMail(send.saveCopy.getState());
      accountData.verifyPop3BeforeSending(send.verifyPop3.getState());
      accountData.singleSendMessages(send.singleSend.getState());
    }
    
    if (filters!=null) {
      // Filters are rebuilt from scratch: all are removed, then one is added per row and filled by
      // its index, so the order in the Vectors becomes the stored order.
      accountData.removeAllFilters();
      for (int i=0;i<filterName.size();i++) {
        accountData.addFilter();
        accountData.setFilterName((String)filterName.elementAt(i),i);
        accountData.setFilterField(new Integer((String)filterField[0].elementAt(i)).intValue(),i, 0);
        accountData.setFilterField(new Integer((String)filterField[1].elementAt(i)).intValue(),i, 1);
        accountData.setFilterSearch((String)filterSearch[0].elementAt(i),i,0);
        accountData.setFilterSearch((String)filterSearch[1].elementAt(i),i,1);
        accountData.setFilterBoolean((String)searchBoolean.elementAt(i),i);
        for (int j=0;j<4;j++) {
          // Action text is parsed back to an int, including the offset values such as "-1".
          accountData.setFilterAction(new Integer((String)filterAction[j].elementAt(i)).intValue(),i,j);
          accountData.setFilterTarget((String)filterTarget[j].elementAt(i),i,j);
          accountData.setFilterText((String)filterText[j].elementAt(i),i,j);
        }
      }
    }
    
    // Writes the signature chosen on the Signatures tab.
    accountData.setSignature(signatures.signatureFile,signatures.signatureDescription);
    
    // Aliases are always rebuilt this way because the Alias tab exists for both account kinds.
    accountData.removeAllAlias();
    for (int i=0;i<aliasData[0].size();i++) {
      accountData.addAlias();
      
      accountData.setAliasField((String)aliasData[0].elementAt(i),0,i); 
      accountData.setAliasField((String)aliasData[1].elementAt(i),1,i); 
      accountData.setAliasField((String)aliasData[2].elementAt(i),2,i); 
      accountData.setAliasField((String)aliasData[3].elementAt(i),3,i); 
      accountData.setAliasField((String)aliasData[4].elementAt(i),4,i); 
    }
    
    if (multipop!=null) {
      // MultiPOP entries are rebuilt only for mail accounts; all ten columns of each row are
      // written by column and row index.
      accountData.removeAllMultipop();
      for (int i=0;i<multipopData[0].size();i++) {
        accountData.addMultipop();
      
        for (int j=0;j<10;j++)
          accountData.setMultipopField((String)multipopData[j].elementAt(i),j,i); 
      }
    }
    
    // Writes the collected changes, as the reset handler does for the last-received value.
    accountData.update();
  }
  

  
  
  /* File helpers */ 
  private  RandomAccessFile openFile(File file) {
    // Opens the file for reading and writing; any exception yields null instead of being thrown.
    try {
      return new RandomAccessFile(file,"rw");
    } catch (Exception e) { return null; }
  }
  private  RandomAccessFile openFile(String fileName) {
    try {
      return new RandomAccessFile(new File(fileName),"rw");
    } catch (Exception e) { return null; }
  }
  /**
   * Any error while closing, including a null argument, is ignored.
   */
  private void closeFile(RandomAccessFile raF) { try { raF.close(); } catch (Exception e) { } }
  
  private void writeLine(RandomAccessFile raF,String line) {
    try {
      // writeBytes keeps only the low eight bits of each character, and every line ends with a
      // carriage return and line feed.
      raF.writeBytes(line+"\r\n");
    } catch (Exception e) { }
  }
  private String readLine(RandomAccessFile raF) {
    String line=new String();
    try {
      // At or past the end of the file, or on an I/O error, the method returns null.
      if (raF.getFilePointer()>=raF.length())
        return null;
    } catch (Exception e) { return null; }
    
    try {
      // The line is returned without its terminator; any exception while reading also gives null.
      line=raF.readLine();
      if (line.endsWith("\r\n")) line=line.substring(0,line.length()-2);
      if (line.endsWith("\r") || line.endsWith("\n"))  line=line.substring(0,line.length()-1);
      return line;
    } catch (Exception e) { return null; }
  
  }
    
}
