/*
 * Handles the menu, toolbar, key and window events of one message-reading window and keeps that
 * reader, its folder index and the main client window in step. Each command comes down to a few
 * operations (delete, move, reply, forward, compose, close) that act on readWindow.messageNumber
 * within readWindow.folderIndex. After a delete or move, the event handler picks the message
 * number to show next and marks it read. It then calls updateMessageList to refresh the main
 * client's list and counts, and has the reader display that message. closeWindow writes the index
 * back, drops the reader from mailClient.messageWindows and saves its geometry before disposing
 * it.
 */
package emerald;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import jclass.bwt.JCOutlinerNode;

/**
 * Serves as action, key and window listener for the single reader passed to the constructor; its
 * only state is the two references below.
 */
public final class MessageNavigationAdapter implements ActionListener, KeyListener, WindowListener {

    /**
     * Main client window whose folder index, message list, folder tree, address book and
     * configuration are read or updated after each change to the message shown here.
     */
    MailClient mailClient;
    private MessageReadWindow readWindow;

    public MessageNavigationAdapter(MailClient mailClient, MessageReadWindow readWindow) {
        this.mailClient = mailClient;
        this.readWindow = readWindow;
    }

    /**
     * Refreshes the views of the reader's folder after the current message's state changed. IMAP4
     * accounts return at once, so none of this runs for them. The main list is touched only when
     * the main client holds the very same FolderIndex object (reference comparison), because only
     * then do list rows and index numbers match.
     */
    public void updateMessageList() {

        if (readWindow.accountData.imap4) return;

        if (readWindow.folderIndex == mailClient.folderIndex) {
            // The selected tree node must carry a FolderData or the cast fails; its swapFromTo
            // value is passed on together with the row number.
            FolderData folderData = (FolderData) mailClient.folderTree.getSelectedNode().getUserData();
            mailClient.updateMessageState(readWindow.messageNumber, folderData.swapFromTo());
            mailClient.messageList.makeVisible(readWindow.messageNumber);
            mailClient.messageList.select(readWindow.messageNumber);
            mailClient.updateFolderSummary();
            mailClient.updateFolderTree();
        }

        // Runs whether or not the main client shows this folder, so the folder's total and unread
        // counts are pushed by location either way.
        mailClient.setFolderMessages(
                readWindow.folderIndex.getLocation(),
                readWindow.folderIndex.getNumber(),
                readWindow.folderIndex.getUnreaded());

        // Only a count of exactly one gets the singular wording; zero and any larger count read
        // "messages", e.g. 3 total and 1 unread gives "3 messages in folder (1 unread)".
        if (readWindow.folderIndex.getNumber() == 1) {
            readWindow.statusBar1.setText(""+readWindow.folderIndex.getNumber()+" message in folder (" + readWindow.folderIndex.getUnreaded() + " unread)");
        }
        else {
            readWindow.statusBar1.setText(""+readWindow.folderIndex.getNumber()+" messages in folder (" + readWindow.folderIndex.getUnreaded() + " unread)");
        }

    }

    /**
     * Removes the shown message in one of three ways, chosen by account kind and folder. IMAP4
     * deletes it on the server and flags it in the index, leaving the row in place. News messages
     * and messages already in the account's trash folder are deleted from the index. Any other
     * message is moved to "<account location>/trash". A failed index delete or move returns before
     * any list or count is changed.
     */
    public void deleteMessage() {

        if (readWindow.accountData.imap4) {

            // message number as counted on the server, kept in the row's field 10
            int serverNumber = Integer.parseInt(readWindow.folderIndex.getField(readWindow.messageNumber, FolderIndex.FILE));

            // delete message from server unless already marked deleted
            if (readWindow.folderIndex.getMessageState(readWindow.messageNumber) != FolderIndex.DELETED) {
                // The row stays in the index and is only flagged by setDeleted below, so the
                // numbers of later messages keep their positions.
                readWindow.accountData.server.delete(serverNumber, false);
                readWindow.folderIndex.setDeleted(readWindow.messageNumber, true);
            }

            if (readWindow.folderIndex == mailClient.folderIndex) {
                // The main list is refreshed as a whole rather than losing a row, since the index
                // still holds the deleted message.
                mailClient.updateMessageList(false);
                mailClient.updateFolderSummary();
            }

            mailClient.setFolderMessages(readWindow.folderIndex.getLocation(), readWindow.folderIndex.getNumber(), readWindow.folderIndex.getUnreaded());

            return;
        }

        // delete for good if a NEWS message or already in the trash folder, otherwise move to trash
        else if (readWindow.accountData.newsAccount || readWindow.folderIndex.getLocation().equalsIgnoreCase(readWindow.accountData.getLocation()+"/trash")) {
            if (!readWindow.folderIndex.delete(readWindow.messageNumber)) return;
            if (readWindow.folderIndex == mailClient.folderIndex)
	    {
		// Removing the list row by message number relies on list rows and index numbers being
		// aligned, which the shared-index check above guarantees.
		mailClient.messageList.deleteItem(readWindow.messageNumber);
		mailClient.updateFolderSummary();
	    }
	    mailClient.setFolderMessages(readWindow.folderIndex.getLocation(), readWindow.folderIndex.getNumber(), readWindow.folderIndex.getUnreaded());
        }
	else
	{
	    // If the move fails, nothing else is updated.
	    if (!readWindow.folderIndex.move(readWindow.messageNumber, readWindow.accountData.getLocation() + "/trash")) return;
	    // The trash folder's counts are refreshed by location with the fixed arguments -1 and -2;
	    // the current folder's real counts follow below.
	    mailClient.setFolderMessages(readWindow.accountData.getLocation() + "/trash",-1,-2);

	    // remove from message list
	    if (readWindow.folderIndex == mailClient.folderIndex) {
		mailClient.messageList.deleteItem(readWindow.messageNumber);
		mailClient.updateFolderSummary();
	    }
	    mailClient.setFolderMessages(readWindow.folderIndex.getLocation(), readWindow.folderIndex.getNumber(), readWindow.folderIndex.getUnreaded());
	}
        

    }

    /**
     * Asks the user for a target folder and moves the shown message there. IMAP4 and news accounts
     * only get a modal notice and nothing is moved. The chooser receives the account description
     * before it opens. A null result means no folder was chosen and leaves everything unchanged.
     */
    public void moveMessage() {

        if (readWindow.accountData.imap4) {
            MsgBox2 messageBox = new MsgBox2(readWindow);
            messageBox.labelControl1.setText("Move operation not allowed from an IMAP4 account.");
            messageBox.doModal();
            return;
        }

        if (readWindow.accountData.newsAccount) {
            MsgBox2 messageBox = new MsgBox2(readWindow);
            messageBox.labelControl1.setText("Move operation not allowed from a NEWS account.");
            messageBox.doModal();
            return;
        }

        SelectFolder selectFolder = new SelectFolder(readWindow);
        selectFolder.currentAccount = readWindow.accountData.getDescription();
        String location = selectFolder.doModal();

        if (location != null) {

            if (!readWindow.folderIndex.move(readWindow.messageNumber, location)) return;
            // Target folder counts are refreshed with the fixed arguments -3 and -2, a different
            // pair from the one deleteMessage uses for trash.
            mailClient.setFolderMessages(location,-3,-2);

            // remove from message list
            if (readWindow.folderIndex == mailClient.folderIndex) {
                mailClient.messageList.deleteItem(readWindow.messageNumber);
                mailClient.updateFolderSummary();
            }
            mailClient.setFolderMessages(readWindow.folderIndex.getLocation(), readWindow.folderIndex.getNumber(), readWindow.folderIndex.getUnreaded());
        }

    }

    /**
     * Opens a compose window filled in as a reply to readWindow.messageFile, passing replyAll and
     * includeMessage on to readReplyText. Callers either fix includeMessage or take it from the
     * quoteReply setting. The window is shown before it is filled. Only after readReplyText
     * succeeds is the original marked ANSWERED (non-IMAP4 only) and the window wired to the
     * account's outbox, drafts, signature and title.
     */
    public void replyMessage(boolean replyAll, boolean includeMessage) {

        MessageComposeWindow messageComposeWindow = new MessageComposeWindow(readWindow.accountData.newsAccount);
        messageComposeWindow.validate();
        messageComposeWindow.setSize(mailClient.mailerCfg.getComposeWindowSize().width, mailClient.mailerCfg.getComposeWindowSize().height);
        messageComposeWindow.setLocation(mailClient.mailerCfg.getComposeWindowLocation());
        messageComposeWindow.setVisible(true);

        if (readWindow.accountData.newsAccount) {
            // The instanceof check makes the send buttons depend on the selected tree node holding
            // a FolderData; other node types leave them as they are.
            if ( (mailClient.folderTree.getSelectedNode().getUserData() instanceof FolderData))
                messageComposeWindow.setSendButtons(true);
        }

        // A false result means the user cancelled.
        if (!messageComposeWindow.readReplyText(readWindow.messageFile, replyAll, readWindow.accountData.newsAccount, includeMessage)) {
            // cancelled
            readWindow.setVisible(true);
            // On cancel the reader is shown again and none of the setup below runs.
            return;
        }

        if (!readWindow.accountData.imap4) {
            // The ANSWERED state is written to the index and saved with update(); IMAP4 accounts
            // skip this whole step.
            readWindow.folderIndex.setMessageState(readWindow.messageNumber, FolderIndex.ANSWERED);

            if (readWindow.folderIndex == mailClient.folderIndex) {
                FolderData folderData = (FolderData) mailClient.folderTree.getSelectedNode().getUserData();
                mailClient.updateMessageState(readWindow.messageNumber, folderData.swapFromTo());
            }

            readWindow.folderIndex.update();
        }

        // if replying to a NEWS message, set the newsgroup field to the newsgroup name
        if (readWindow.accountData.newsAccount && readWindow.folderIndex == mailClient.folderIndex)
        {
            // Unlike the check further up, this cast has no instanceof guard. The folder
            // description becomes the newsgroup name except for folders described as Outbox or
            // Drafts in any letter case.
            FolderData folderData = (FolderData) mailClient.folderTree.getSelectedNode().getUserData();
            if (!folderData.getDescription().equalsIgnoreCase("Outbox") && !folderData.getDescription().equalsIgnoreCase("Drafts"))
            {
                messageComposeWindow.newsgroup.setText(folderData.getDescription());
                messageComposeWindow.setSendButtons(true);
            }
            
        }

        // Outbox and drafts folders are derived from the account location as "<location>/outbox"
        // and "<location>/drafts".
        messageComposeWindow.mailClient = mailClient;
        messageComposeWindow.mailerCfg = mailClient.mailerCfg;
        messageComposeWindow.setOutboxFolder(readWindow.accountData.getLocation() + "/outbox");
        messageComposeWindow.setDraftsFolder(readWindow.accountData.getLocation() + "/drafts");
        messageComposeWindow.accountData = readWindow.accountData;
        // The signature list is read before setSignature is called with the account's signature
        // file; the same order is kept in forwardMessage and composeMessage.
        messageComposeWindow.readSignatureList();
        messageComposeWindow.setSignature(readWindow.accountData.getSignatureFile());
        messageComposeWindow.setTitle("New Message - " + readWindow.accountData.getDescription());

    }

    /**
     * Opens a compose window for forwarding. Unlike replyMessage, it uses the no-argument
     * constructor and sets up the account wiring and signature first. It loads the forwarded text
     * from readWindow.messageFile last, with no cancel check and no change to the original's
     * state.
     */
    public void forwardMessage() {

        MessageComposeWindow messageComposeWindow = new MessageComposeWindow();
        messageComposeWindow.validate();
        messageComposeWindow.setSize(mailClient.mailerCfg.getComposeWindowSize().width, mailClient.mailerCfg.getComposeWindowSize().height);
        messageComposeWindow.setLocation(mailClient.mailerCfg.getComposeWindowLocation());
        messageComposeWindow.setVisible(true);

        messageComposeWindow.mailClient = mailClient;
        messageComposeWindow.mailerCfg = mailClient.mailerCfg;
        messageComposeWindow.setOutboxFolder(readWindow.accountData.getLocation() + "/outbox");
        messageComposeWindow.setDraftsFolder(readWindow.accountData.getLocation() + "/drafts");
        messageComposeWindow.accountData = readWindow.accountData;
        messageComposeWindow.setTitle("New Message - " + readWindow.accountData.getDescription());
        messageComposeWindow.readSignatureList();
        messageComposeWindow.setSignature(readWindow.accountData.getSignatureFile());
        messageComposeWindow.readForwardText(readWindow.messageFile);

    }

    /**
     * Opens an empty compose window for the reader's account. For news accounts whose selected
     * tree node holds a FolderData, the folder description is filled in as the newsgroup and the
     * send buttons are enabled.
     */
    public void composeMessage() {

        MessageComposeWindow messageComposeWindow = new MessageComposeWindow();
        messageComposeWindow.validate();
        messageComposeWindow.setSize(mailClient.mailerCfg.getComposeWindowSize().width, mailClient.mailerCfg.getComposeWindowSize().height);
        messageComposeWindow.setLocation(mailClient.mailerCfg.getComposeWindowLocation());
        messageComposeWindow.setVisible(true);
        messageComposeWindow.mailClient = mailClient;
        messageComposeWindow.mailerCfg = mailClient.mailerCfg;
        messageComposeWindow.setOutboxFolder(readWindow.accountData.getLocation() + "/outbox");
        messageComposeWindow.setDraftsFolder(readWindow.accountData.getLocation() + "/drafts");
        messageComposeWindow.accountData = readWindow.accountData;
        messageComposeWindow.setTitle("New Message - " + readWindow.accountData.getDescription());
        messageComposeWindow.readSignatureList();
        messageComposeWindow.setSignature(readWindow.accountData.getSignatureFile());

        if (readWindow.accountData.newsAccount) {
            JCOutlinerNode node = mailClient.folderTree.getSelectedNode();
            if ( (node.getUserData() instanceof FolderData)) {
                FolderData folderData = (FolderData) node.getUserData();
                messageComposeWindow.newsgroup.setText(folderData.getDescription());
                messageComposeWindow.setSendButtons(true);
            }

        }

    }

    /**
     * Tears down this reader. The folder index is saved with update() first, under a wait cursor
     * and status text, so flags set while reading (read, answered) reach the index before the
     * window goes. The location and size are saved to the configuration before dispose, while the
     * window still reports them.
     */
    public void closeWindow() {

        readWindow.setCursor(new Cursor(Cursor.WAIT_CURSOR));
        readWindow.statusBar1.setText("Updating folder index...");
        readWindow.folderIndex.update();

        // The reader is found by reference; break stops at the first match, so removing an element
        // never makes the loop skip the one shifted into its place.
        for (int index = 0; index < mailClient.messageWindows.size(); index++) {
            MessageReadWindow r = (MessageReadWindow) mailClient.messageWindows.elementAt(index);
            if (r == readWindow) {
                mailClient.messageWindows.removeElementAt(index);
                break;
            }
        }

        // Save position and size of window
        mailClient.mailerCfg.setReadWindowLocation(readWindow.getLocation());
        mailClient.mailerCfg.setReadWindowSize(readWindow.getSize());

        readWindow.dispose();
        mailClient.toFront();
        mailClient.requestFocus();
        // The cursor is reset on the already disposed window, after focus has moved to the main
        // client.
        readWindow.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));

    }

    /**
     * Dispatches on the event source by reference comparison with the reader's menu items and
     * buttons, and only the first matching branch runs. The reply buttons follow the configured
     * quoteReply flag, while the menu entries fix quoting on or off.
     */
    public void actionPerformed(ActionEvent event) {

            if (event.getSource() == readWindow.menuMessageReplyQuote) {
                replyMessage(false, true);
            }

            else if (event.getSource() == readWindow.menuMessageReplyNoQuote) {
                replyMessage(false, false);
            }

            else if (event.getSource() == readWindow.buttonReply) {
                replyMessage(false, mailClient.mailerCfg.quoteReply);
            }

            else if (event.getSource() == readWindow.menuMessageReplyAllQuote) {
                replyMessage(true, true);
            }

            else if (event.getSource() == readWindow.menuMessageReplyAllNoQuote) {
                replyMessage(true, false);
            }

            else if (event.getSource() == readWindow.buttonReplyAll) {
                replyMessage(true, mailClient.mailerCfg.quoteReply);
            }

            else if ( (event.getSource() == readWindow.menuMessageForward) || (event.getSource() == readWindow.buttonForward) ) {
                 forwardMessage();
            }

            else if ( (event.getSource() == readWindow.menuMessageDeleteUp) || (event.getSource() == readWindow.buttonDeleteUp) ) {

                 // With the messageDeletion setting on, a Yes/No box must confirm, and any answer
                 // other than Yes returns before anything is deleted.
                 if (mailClient.mailerCfg.messageDeletion) {
                     MsgBox1 messageBox = new MsgBox1(readWindow);
                     messageBox.setMessage("Do you really want to delete this message?");
                     if (!messageBox.doModal()) return;
                 }

                 deleteMessage();

                // For IMAP4 the deleted row stays in the index, so no count is checked and the
                // reader steps back one row when it can. Example: deleting message 4 shows message
                // 3, while deleting message 0 leaves the number at 0 and rereads nothing.
                if (readWindow.accountData.imap4) {
                    if (readWindow.messageNumber > 0) {
                        readWindow.messageNumber--;
                        readWindow.folderIndex.setReaded(readWindow.messageNumber, true);
                        updateMessageList();
                        readWindow.read(readWindow.messageNumber);
                    }
                }
                else if (readWindow.folderIndex.getNumber() > 0) {
                    if (readWindow.messageNumber > 0) {
                        readWindow.messageNumber--;
                        readWindow.folderIndex.setReaded(readWindow.messageNumber, true);
                        updateMessageList();
                        readWindow.read(readWindow.messageNumber);
                    }
                }
                else {
                    mailClient.enableMessageItems(false);
                    closeWindow();
                }

             }

             else if ( (event.getSource() == readWindow.menuMessageDeleteClose) || (event.getSource() == readWindow.buttonDelete) ) {

                 if (mailClient.mailerCfg.messageDeletion) {
                     MsgBox1 messageBox = new MsgBox1(readWindow);
                     messageBox.setMessage("Do you really want to delete this message?");
                     if (!messageBox.doModal()) return;
                 }

                 deleteMessage();
                 mailClient.enableMessageItems(false);
                 closeWindow();

             }

             else if ( (event.getSource() == readWindow.menuMessageDeleteDown) || (event.getSource() == readWindow.buttonDeleteDown) ) {

                 if (mailClient.mailerCfg.messageDeletion) {
                     MsgBox1 messageBox = new MsgBox1(readWindow);
                     messageBox.setMessage("Do you really want to delete this message?");
                     if (!messageBox.doModal()) return;
                 }

                 deleteMessage();

                 // For IMAP4 the deleted row is kept, so the next message is at messageNumber + 1,
                 // stepped back when that runs past the last row. Example: with 5 rows, deleting 4
                 // gives 5, which is >= 5, so 4 is shown again.
                 if (readWindow.accountData.imap4) {
                      readWindow.messageNumber++;
                      if (readWindow.messageNumber >= readWindow.folderIndex.getNumber()) readWindow.messageNumber--;
                      readWindow.folderIndex.setReaded(readWindow.messageNumber, true);
                      updateMessageList();
                      readWindow.read(readWindow.messageNumber);
                }
                 else if (readWindow.folderIndex.getNumber() > 0) {
                    // The number is kept, so whatever row now holds it is shown; it steps back
                    // only when it is past the new last row. Example: with 4 rows left after
                    // deleting row 4, 4 >= 4 gives 3.
                    if (readWindow.messageNumber >= readWindow.folderIndex.getNumber()) readWindow.messageNumber--;
                    if (readWindow.messageNumber <= (readWindow.folderIndex.getNumber() - 1)) {
                        readWindow.folderIndex.setReaded(readWindow.messageNumber, true);
                        updateMessageList();
                        readWindow.read(readWindow.messageNumber);
                    }
                }
                else {
                    mailClient.enableMessageItems(false);
                    closeWindow();
                }
             }

             else if ( (event.getSource() == readWindow.menuMessageMoveUp) || (event.getSource() == readWindow.buttonMoveUp) ) {

                 // The navigation below runs whether or not moveMessage actually moved anything
                 // (IMAP4 and news notices, cancel or failure included).
                 moveMessage();

                 if (readWindow.folderIndex.getNumber() > 0) {

                   if (readWindow.messageNumber > 0) {
                       readWindow.messageNumber--;
                       readWindow.folderIndex.setReaded(readWindow.messageNumber, true);
                       updateMessageList();
                       readWindow.read(readWindow.messageNumber);
                    }

                }
                else {
                    mailClient.enableMessageItems(false);
                    closeWindow();
                }

            }

             else if ( (event.getSource() == readWindow.menuMessageMoveClose) || (event.getSource() == readWindow.buttonMove) ) {

                 // The reader closes after the move attempt even when no move was made.
                 moveMessage();
                 mailClient.enableMessageItems(false);
                 closeWindow();

             }

             else if ( (event.getSource() == readWindow.menuMessageMoveDown) || (event.getSource() == readWindow.buttonMoveDown) ) {

                 moveMessage();

                 if (readWindow.folderIndex.getNumber() > 0) {
                     // Same step-back rule as delete-and-down: the number stays unless it now lies
                     // past the last row.
                     if (readWindow.messageNumber >= readWindow.folderIndex.getNumber()) readWindow.messageNumber--;
                           if (readWindow.messageNumber <= (readWindow.folderIndex.getNumber() - 1)) {
                              readWindow.folderIndex.setReaded(readWindow.messageNumber, true);
                              updateMessageList();
                              readWindow.read(readWindow.messageNumber);
                           }
                 }
                 else {
                    mailClient.enableMessageItems(false);
                    closeWindow();
                }
             }

             else if ( (event.getSource() == readWindow.menuMessageUp) || (event.getSource() == readWindow.buttonUp) ) {
                 // The old row is deselected in the main list before the number changes, because
                 // afterwards the handler no longer knows which row was selected.
                 if (readWindow.messageNumber > 0) {
                     if (readWindow.folderIndex == mailClient.folderIndex) mailClient.messageList.deselect(readWindow.messageNumber);
                     readWindow.messageNumber--;
                     readWindow.folderIndex.setReaded(readWindow.messageNumber, true);
                     updateMessageList();
                     readWindow.read(readWindow.messageNumber);
                 }
            }

             else if ( (event.getSource() == readWindow.menuMessageDown) || (event.getSource() == readWindow.buttonDown) ) {
                 // Stops at the last row: with 5 messages, number 4 is not advanced.
                 if (readWindow.messageNumber < (readWindow.folderIndex.getNumber() - 1)) {
                     if (readWindow.folderIndex == mailClient.folderIndex) mailClient.messageList.deselect(readWindow.messageNumber);
                     readWindow.messageNumber++;
                     readWindow.folderIndex.setReaded(readWindow.messageNumber, true);
                     updateMessageList();
                     readWindow.read(readWindow.messageNumber);
                }
            }

             else if ( event.getSource() == readWindow.menuMessageClose) {
                 closeWindow();
            }

             else if ( (event.getSource() == readWindow.menuWindowFullHeader) || (event.getSource() == readWindow.buttonFullHeader) ) {
                 // Flips the fullHeader flag, then refresh redraws the current message with the
                 // new setting.
                 readWindow.fullHeader = !readWindow.fullHeader;
                 readWindow.refresh();
            }

             else if ( event.getSource() == readWindow.menuHelpAbout ) {
                 new MailerAboutBox(readWindow).show();
            }

             else if ( (event.getSource() == readWindow.menuHelpContents) || (event.getSource() == readWindow.buttonHelp) ) {
                new Help().display("contents.htm");
            }

            else if ( (event.getSource() == readWindow.menuToolsAddressBook) ) {

                // The address book is created on first use and kept on mailClient, so later
                // requests reuse the same window.
                if (mailClient.addressBook != null) mailClient.addressBook.setVisible(true);
                else {
                    mailClient.addressBook = new AddressBook();
                    mailClient.addressBook.mailClient = this.mailClient;
                    mailClient.addressBook.pack();
                    mailClient.addressBook.centerWindow();
                    mailClient.addressBook.show();
                }

            }

            else if ( (event.getSource() == readWindow.menuToolsAddSender) ) {

                if (mailClient.addressBook != null) mailClient.addressBook.setVisible(true);
                else {
                    mailClient.addressBook = new AddressBook();
                    mailClient.addressBook.mailClient = this.mailClient;
                    mailClient.addressBook.pack();
                    mailClient.addressBook.centerWindow();
                    mailClient.addressBook.show();
                }

                // The sender is added after the book is visible, using the current row's FROM_NAME
                // and FROM_EMAIL fields from the index.
                mailClient.addressBook.addAddress(readWindow.folderIndex.getField(readWindow.messageNumber, FolderIndex.FROM_NAME),
                                                  readWindow.folderIndex.getField(readWindow.messageNumber, FolderIndex.FROM_EMAIL));

            }

    }

    public void windowOpened(WindowEvent event) {
    }

    /**
     * Closing through the window frame runs the same teardown as the Close menu item and the
     * Escape key.
     */
    public void windowClosing(WindowEvent event) {
        closeWindow();
    }

    public void windowClosed(WindowEvent event) {
    }

    public void windowActivated(WindowEvent event) {
    }

    public void windowDeactivated(WindowEvent event) {
    }

    public void windowIconified(WindowEvent event) {
    }

    public void windowDeiconified(WindowEvent event) {
    }

    public void keyTyped(KeyEvent event) { }

    /**
     * Control takes precedence over Alt. Ctrl-PgUp/PgDn step between messages, and Alt-R/A/F/D/C
     * reply, reply to all, forward, delete and compose. Unmodified Delete, Escape and P delete,
     * close and print. Key deletes skip both the confirmation box and the after-delete navigation
     * that the delete menu items and buttons perform.
     */
    public void keyPressed(KeyEvent event) {

        // Ctrl-PgUp / Ctrl-PgDn -> go to previous / next message and read
        if (event.isControlDown()) {
            switch (event.getKeyCode()) {
                    case KeyEvent.VK_PAGE_UP: {
                        if (readWindow.messageNumber > 0) {
                            if (readWindow.folderIndex == mailClient.folderIndex) mailClient.messageList.deselect(readWindow.messageNumber);
                            readWindow.messageNumber--;
                            readWindow.folderIndex.setReaded(readWindow.messageNumber, true);
                            updateMessageList();
                            readWindow.read(readWindow.messageNumber);
                        }
                        break;
                    }
                    case KeyEvent.VK_PAGE_DOWN: {
                        if (readWindow.messageNumber < (readWindow.folderIndex.getNumber() - 1)) {
                            if (readWindow.folderIndex == mailClient.folderIndex) mailClient.messageList.deselect(readWindow.messageNumber);
                            readWindow.messageNumber++;
                            readWindow.folderIndex.setReaded(readWindow.messageNumber, true);
                            updateMessageList();
                            readWindow.read(readWindow.messageNumber);
                        }
                        break;
                    }
            }
        }
        // Alt-R -> reply to sender
        else if (event.isAltDown()) {
            switch (event.getKeyCode()) {
                    case KeyEvent.VK_R: {
                        replyMessage(false, mailClient.mailerCfg.quoteReply);
                        break;
                    }
                    case KeyEvent.VK_A: {
                        replyMessage(true, mailClient.mailerCfg.quoteReply);
                        break;
                    }
                    case KeyEvent.VK_F: {
                        forwardMessage();
                        break;
                    }
                    case KeyEvent.VK_D: {
                        deleteMessage();
                        break;
                    }
                    case KeyEvent.VK_C: {
                        composeMessage();
                        break;
                    }
            }
        } else {
           switch (event.getKeyCode()) {
                    case KeyEvent.VK_DELETE: {
                        deleteMessage();
                        break;
                    }
                    case KeyEvent.VK_ESCAPE: {
                        closeWindow();
                        break;
                    }
                    case KeyEvent.VK_P: {
                        readWindow.msg.print(readWindow);
                        break;
                    }
           }
        }
    }

    public void keyReleased(KeyEvent event) { }

}
