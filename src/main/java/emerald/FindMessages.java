/*
 * Searches the message files of a folder for a case-insensitive text and lists the matching
 * messages. The creator must set folderIndex before Start is pressed and mailClient before a row
 * is activated. startSearch() passes each index entry through messageMatches() and adds a row of
 * state icon, attachment icon, date, sender and subject for each match. It also records that
 * entry's index position in numbers, so list row i always maps to numbers element i. Activating a
 * row opens a MessageReadWindow on mailClient's folder index, marks the message read and refreshes
 * the client's folder summary and counts.
 */
package emerald;

import borland.jbcl.control.ChoiceControl;
import borland.jbcl.control.GroupBox;
import borland.jbcl.control.LabelControl;
import borland.jbcl.layout.XYConstraints;
import borland.jbcl.layout.XYLayout;

import java.awt.Button;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.BufferedReader;
import java.io.FileReader;
import java.util.Vector;

import jclass.bwt.JCActionEvent;
import jclass.bwt.JCActionListener;
import jclass.bwt.JCMultiColumnList;
import jclass.bwt.JCOutlinerNode;
import jclass.util.JCUtilConverter;

import jp.kyasu.awt.Frame;

/**
 *  Performes search inside folder.
 */
public final class FindMessages extends Frame implements WindowListener, ActionListener, JCActionListener
{
  XYLayout xYLayout1 = new XYLayout();
  GroupBox groupBox1 = new GroupBox();
  XYLayout xYLayout2 = new XYLayout();
  JCMultiColumnList messageList = new JCMultiColumnList();
  LabelControl labelControl1 = new LabelControl();
  LabelControl labelControl2 = new LabelControl();
  ChoiceControl search = new ChoiceControl();
  TextField text = new TextField();
  Button start = new Button();
  Button close = new Button();
  /**
   * Supplies the entries searched and the message file of each; startSearch() reads it without a
   * null check.
   */
  FolderIndex folderIndex = null;
  /**
   * Supplies the folder index, configuration, selected tree node and refresh methods that
   * readMessage() uses.
   */
  MailClient mailClient = null;
  /**
   * Holds Integer folder-index positions, one per list row in row order; it is cleared together
   * with the list.
   */
  Vector numbers = new Vector();


  /**
   *  Constructor.
   */
  public FindMessages()
  {
    try
    {
      jbInit();
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
    }
  }


  private void jbInit() throws Exception
  {
    setTitle("Find Messages");
    xYLayout1.setWidth(519);
    xYLayout1.setHeight(332);
    groupBox1.setLayout(xYLayout2);
    groupBox1.setLabel("Find criteria:");
    labelControl1.setText("Search:");
    labelControl2.setText("For:");
    start.setLabel("Start");
    close.setLabel("Close");
    setLayout(xYLayout1);
    add(groupBox1, new XYConstraints(2, 8, 420, 88));
    groupBox1.add(labelControl1, new XYConstraints(5, 5, 60, -1));
    groupBox1.add(labelControl2, new XYConstraints(5, 33, 59, -1));
    groupBox1.add(search, new XYConstraints(70, 5, 315, -1));
    groupBox1.add(text, new XYConstraints(70, 33, 315, -1));

    messageList.getHeader().setPreferredSize(-999, 22);
    messageList.getList().setBackground(Color.white);
    messageList.getHeader().setBackground(Color.lightGray);
    // The five column buttons must stay in the order that startSearch() adds cells to each row:
    // state icon, attachment icon, date, sender, subject.
    messageList.setColumnButtons(JCUtilConverter.toStringList("R,A,Date,From,Subject"));
    messageList.setColumnWidth(0, 33);
    messageList.setColumnWidth(1, 33);
    messageList.setColumnWidth(2, 80);
    messageList.setColumnWidth(3, 152);
    messageList.setColumnWidth(4, 176);
    messageList.setScrollbarDisplay(3);
    messageList.setAllowMultipleSelections(false);
    messageList.setAutoSelect(true);
    messageList.setSpacing(0);
    messageList.addActionListener(this);

    add(messageList, new XYConstraints(10, 106, 492, 190));
    add(start, new XYConstraints(430, 8, 70, 24));
    add(close, new XYConstraints(430, 40, 70, 24));

    // The item order is the searchFor code checked by messageMatches(): 0 searches the whole
    // message, 1 to 7 search one header field in this order. Adding or reordering items must keep
    // the two in step.
    search.add("Whole Message");
    search.add("To Field");
    search.add("Cc Field");
    search.add("From Field");
    search.add("Reply-To Field");
    search.add("Return-Path: Field");
    search.add("Date Field");
    search.add("Subject Field");
    search.select(0);

    addWindowListener(this);

    start.addActionListener(this);
    close.addActionListener(this);
  }


  /**
   *  Searches a message for the specified text string by using the indicated
   *  part of Header.
   *
   *@param  fileName   The message file.
   *@param  toSearch   Search string.
   *@param  searchFor  Identification of a Header part.
   *@return            True if a message found, false if not.
   */
  boolean messageMatches(String fileName, String toSearch, int searchFor)
  {
    BufferedReader reader;

    // A file that cannot be opened counts as no match instead of stopping the search.
    try
    {
      reader = new BufferedReader(new FileReader(fileName));
    }
    catch(Exception exception)
    {
      return false;
    }

    String line;

    // Mode 0 scans every line, headers and body alike, and stops at the first line containing the
    // text. Because indexOf("") is 0, an empty search string matches any file with at least one
    // line.
    if(searchFor == 0)
    {
      while(true)
      {
        try
        {
          // A read error is treated like end of file, so the message simply does not match.
          line = reader.readLine();
        }
        catch(Exception exception)
        {
          line = null;
        }

        if(line == null)
           break;

        if(line.toLowerCase().indexOf(toSearch) != -1)
        {
          try
          {
            reader.close();
          }
          catch(Exception exception)
          {
          }

          return true;
        }
      }
    }
    else
    {
      while(true)
      {
        try
        {
          line = reader.readLine();
        }
        catch(Exception exception)
        {
          line = null;
        }

        // The first empty line ends the header block, so header modes never look into the body.
        if(line == null || line.length() == 0)
           break;

        // Lowercasing makes the prefix tests case-insensitive. For example, "Subject: Monthly
        // Report" becomes "subject: monthly report", and with searchFor 7 and toSearch "report"
        // the method returns true. The prefix, including the space after the colon, is part of the
        // searched text, so searching for "subject" matches any subject line.
        line = line.toLowerCase();

        // Only the first line carrying the chosen prefix is tested. A miss breaks out of the loop,
        // so later lines with the same field and continuation lines are not searched.
        if(searchFor == 1 && line.startsWith("to: "))
        {
          if(line.toLowerCase().indexOf(toSearch) != -1)
          {
            try
            {
              reader.close();
            }
            catch(Exception exception)
            {
            }

            return true;
          }

          break;
        }
        else if(searchFor == 2 && line.startsWith("cc: "))
        {
          if(line.toLowerCase().indexOf(toSearch) != -1)
          {
            try
            {
              reader.close();
            }
            catch(Exception exception)
            {
            }

            return true;
          }

          break;
        }
        else if(searchFor == 3 && line.startsWith("from: "))
        {
          if(line.toLowerCase().indexOf(toSearch) != -1)
          {
            try
            {
              reader.close();
            }
            catch(Exception exception)
            {
            }

            return true;
          }

          break;
        }
        else if(searchFor == 4 && line.startsWith("reply-to: "))
        {
          if(line.toLowerCase().indexOf(toSearch) != -1)
          {
            try
            {
              reader.close();
            }
            catch(Exception exception)
            {
            }

            return true;
          }

          break;
        }
        else if(searchFor == 5 && line.startsWith("return-path: "))
        {
          if(line.toLowerCase().indexOf(toSearch) != -1)
          {
            try
            {
              reader.close();
            }
            catch(Exception exception)
            {
            }

            return true;
          }

          break;
        }
        else if(searchFor == 6 && line.startsWith("date: "))
        {
          if(line.toLowerCase().indexOf(toSearch) != -1)
          {
            try
            {
              reader.close();
            }
            catch(Exception exception)
            {
            }

            return true;
          }

          break;
        }
        else if(searchFor == 7 && line.startsWith("subject: "))
        {
          if(line.toLowerCase().indexOf(toSearch) != -1)
          {
            try
            {
              reader.close();
            }
            catch(Exception exception)
            {
            }

            return true;
          }

          break;
        }
      }
    }

    // Reached after any loop ends without a match; the reader is closed and false is returned.
    try
    {
      reader.close();
    }
    catch(Exception exception)
    {
    }

    return false;
  }


  /**
   *  Starts searching.
   */
  void startSearch()
  {
    // The icons are reloaded on each search and shared by all rows of that search.
    Image unreaded = JCUtilConverter.toImage(this, "icons/unread1.gif");
    Image answered = JCUtilConverter.toImage(this, "icons/answered.gif");
    Image pending = JCUtilConverter.toImage(this, "icons/editable.gif");
    Image outgoing = JCUtilConverter.toImage(this, "icons/outgoing.gif");
    Image attach = JCUtilConverter.toImage(this, "icons/attach1.gif");

    // Lowercased once here because messageMatches() compares against lowercased lines.
    String toSearch = text.getText().toLowerCase();
    // The selected item's index is the searchFor code.
    int searchFor = search.getSelectedIndex();

    // Both are cleared together so that row positions and stored index positions stay aligned.
    numbers.removeAllElements();
    messageList.clear();

    for(int i = 0; i < folderIndex.getNumber(); i++)
    {
      if(messageMatches(folderIndex.getField(i, FolderIndex.FILE), toSearch, searchFor) == true)
      {
        Vector indexItem = new Vector();

        // An unknown state puts an empty string in the cell, so every row keeps exactly five
        // cells.
        switch(folderIndex.getMessageState(i))
        {
          case FolderIndex.UNREADED:
            indexItem.addElement(unreaded);
          break;
          case FolderIndex.ANSWERED:
            indexItem.addElement(answered);
          break;
          case FolderIndex.EDITABLE:
            indexItem.addElement(pending);
          break;
          case FolderIndex.OUTGOING:
            indexItem.addElement(outgoing);
          break;
          default:
            indexItem.addElement("");
          break;
        }

        // The index stores the attachment flag as the text "1"; any other value leaves the cell
        // blank.
        if(folderIndex.getField(i, FolderIndex.ATTACHMENT).equals("1"))
           indexItem.addElement(attach);
        else
           indexItem.addElement("");

        indexItem.addElement(folderIndex.getField(i, FolderIndex.DATE));
        indexItem.addElement(folderIndex.getField(i, FolderIndex.FROM_NAME));
        indexItem.addElement(folderIndex.getField(i, FolderIndex.SUBJECT));

        messageList.addItem(indexItem);
        numbers.addElement(new Integer(i));
      }
    }
  }


  /**
   *  Reads a message.
   *
   *@param  index  The message index.
   */
  void readMessage(int index)
  {
    // The index is a list row position; values outside numbers, such as -1, are ignored.
    if(index < 0 || index >= numbers.size())
       return;

    int messageNumber = ((Integer)numbers.elementAt(index)).intValue();

    // The window is built on mailClient's folder index rather than this window's folderIndex,
    // sized and placed from the mailer configuration, and shown before the checks below.
    MessageReadWindow reader = new MessageReadWindow(mailClient.folderIndex);
    reader.setSize(mailClient.mailerCfg.getReadWindowSize().width, mailClient.mailerCfg.getReadWindowSize().height);
    reader.setLocation(mailClient.mailerCfg.getReadWindowLocation());
    reader.mailerCfg = mailClient.mailerCfg;
    reader.validate();
    reader.setVisible(true);

    JCOutlinerNode node = mailClient.folderTree.getSelectedNode();

    // An account node or no selection has no FolderData for the cast below, so nothing is read
    // into the window.
    if(node == null || node.getUserData() instanceof AccountData)
       return;

    // The same adapter serves as the window listener and as the navigation listener of the reader.
    MessageNavigationAdapter adapter = new MessageNavigationAdapter(mailClient, reader);
    reader.addWindowListener(adapter);
    reader.navigationListener = adapter;

    reader.accountData = mailClient.currentAccount;
    reader.read(messageNumber);
    mailClient.folderIndex.setReaded(messageNumber, true);

    FolderData folder = (FolderData)node.getUserData();
    // The folder's swap flag is passed so the client can redraw the message row with From and To
    // swapped where the folder asks for it.
    mailClient.updateMessageState(messageNumber, folder.swapFromTo());
    mailClient.updateFolderSummary();

    // The singular form is used only for exactly one message. For example, 1 gives "1 message in
    // folder (0 unread)" and 3 gives "3 messages in folder (2 unread)".
    if(reader.folderIndex.getNumber() == 1)
    {
      reader.statusBar1.setText("" + reader.folderIndex.getNumber() +
                         " message in folder (" +
                         reader.folderIndex.getUnreaded() + " unread)");
    }
    else
    {
      reader.statusBar1.setText("" + reader.folderIndex.getNumber() +
                         " messages in folder (" +
                         reader.folderIndex.getUnreaded() + " unread)");
    }

    // Pushes the client index's new total and unread counts for this folder's location after the
    // message was marked read.
    mailClient.setFolderMessages(folder.getLocation(),
                                 mailClient.folderIndex.getNumber(),
                                 mailClient.folderIndex.getUnreaded());
  }


  public void paint(Graphics graphics)
  {
    super.paint(graphics);
  }


  public void update(Graphics graphics)
  {
    super.update(graphics);
  }


  public void actionPerformed(ActionEvent event)
  {
    if(event.getSource() == close)
    {
      dispose();
    }
    else if(event.getSource() == start)
    {
      // The search runs synchronously in this handler. The wait cursor and the disabled Start
      // button stay in place until startSearch() returns, and both are then restored.
      setCursor(new Cursor(Cursor.WAIT_CURSOR));
      start.setEnabled(false);

      startSearch();

      setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
      start.setEnabled(true);
    }
  }


  /**
   * Fired when a list row is activated; an activation with no selected row is ignored.
   */
  public void actionPerformed(JCActionEvent actionEvent)
  {
    if(messageList.getSelectedIndex() != -1)
       readMessage(messageList.getSelectedIndex());
  }


  public void windowOpened(WindowEvent windowEvent)
  {
  }


  /**
   * Closing the window disposes it just as the Close button does.
   */
  public void windowClosing(WindowEvent windowEvent)
  {
     dispose();
  }


  public void windowClosed(WindowEvent windowEvent)
  {
  }


  public void windowActivated(WindowEvent windowEvent)
  {
  }


  public void windowDeactivated(WindowEvent windowEvent)
  {
  }


  public void windowIconified(WindowEvent windowEvent)
  {
  }


  public void windowDeiconified(WindowEvent windowEvent)
  {
  }

}//FindMessages
