/*
 * Modal dialog that lets the user pick a mail folder and returns its location from doModal. It
 * lists the non-news accounts found under the working directory, then fills the folder list either
 * by walking local folder directories or by asking an IMAP server for subscribed folders. The
 * account choice and the folder list each have a Vector kept index-aligned with them, so a
 * selected index maps straight to a location. Ok and Cancel set state and dispose; the two create
 * buttons open FolderSettings, create a folder, then reload the list the way choosing an account
 * does.
 */
package emerald;

import borland.jbcl.control.GroupBox;
import borland.jbcl.control.LabelControl;
import borland.jbcl.layout.XYConstraints;
import borland.jbcl.layout.XYLayout;

import java.awt.Button;
import java.awt.Choice;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.List;
import java.awt.Panel;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.io.FilenameFilter;
import java.util.Vector;

/**
 * Serves as its own listener for the choice and buttons and as the name filter for both directory
 * listings.
 */
public final class SelectFolder extends Dialog implements ItemListener,
    ActionListener, FilenameFilter
{
    XYLayout xYLayout1 = new XYLayout();
    Panel panel1 = new Panel();
    GroupBox groupBox1 = new GroupBox();
    LabelControl labelControl1 = new LabelControl();
    Choice accounts = new Choice();
    GroupBox groupBox2 = new GroupBox();
    XYLayout xYLayout2 = new XYLayout();
    XYLayout xYLayout3 = new XYLayout();
    Button ok = new Button();
    Button cancel = new Button();
    Button createAsRoot = new Button();
    Button createAsChild = new Button();
    List folders = new List();

    /**
     * Set true only by Ok; doModal reads it once show returns.
     */
    boolean state = false;
    /**
     * Entry i is the location of account i in the accounts choice, so the two must grow and shrink
     * together.
     */
    Vector accountLocations = new Vector();
    /**
     * Entry i is the location of folder i in the folders list: a path from FolderData for local
     * accounts, a server folder name for IMAP ones.
     */
    Vector folderLocations = new Vector();
    /**
     * doModal tries to preselect the account whose description equals this text; when nothing
     * matches, it falls back to the first account.
     */
    String currentAccount = new String();

    /**
     * Kept for Imap4, FolderSettings and the MailClient tree rebuild.
     */
    Frame frame;
    /**
     * Account whose folders are currently listed, replaced on every reload.
     */
    AccountData account = null;

    //Construct the dialog
    public SelectFolder(Frame frame, String title, boolean modal)
    {
        super(frame, title, modal);

        try
        {
            // If jbInit throws, the trace is printed and the dialog is still packed and centred,
            // possibly with missing controls.
            jbInit();
            add(panel1);
            pack();
        }
        catch (Exception exception)
        {
            exception.printStackTrace();
        }

        this.frame = frame;

        // Clamping to the screen keeps both offsets non-negative; a 270 by 384 dialog on a 1024 by
        // 768 screen lands at (377, 192).
        Dimension dimension = Toolkit.getDefaultToolkit().getScreenSize();
        Dimension size = getSize();
        if (size.height > dimension.height)
            size.height = dimension.height;
        if (size.width > dimension.width)
            size.width = dimension.width;
        setLocation((dimension.width - size.width) / 2,
            (dimension.height - size.height) / 2);
    }

    //Construct the dialog
    public SelectFolder(Frame parent)
    {
        this(parent, "Select Folder", true);
    }

    //Construct the dialog
    public SelectFolder(Frame parent, boolean modal)
    {
        this(parent, "Select Folder", modal);
    }

    //Construct the dialog
    public SelectFolder(Frame parent, String title)
    {
        this(parent, title, true);
    }

    //Component initialization
    public void jbInit() throws Exception
    {
        // Fixed panel size; the XYConstraints below place every control at absolute coordinates
        // inside it.
        xYLayout1.setWidth(270);
        xYLayout1.setHeight(384);
        setResizable(false);
        groupBox1.setLayout(xYLayout2);
        groupBox1.setLabel("Accounts:");
        labelControl1.setText("Select a folder to complete this operation.");
        groupBox2.setLayout(xYLayout3);
        groupBox2.setLabel("Folders:");
        ok.setLabel("Ok");
        cancel.setLabel("Cancel");
        createAsRoot.setLabel("Create Folder");
        createAsRoot.addActionListener(this);
        createAsChild.setLabel("Create Subfolder");
        createAsChild.addActionListener(this);

        panel1.setLayout(xYLayout1);
        panel1.add(groupBox1, new XYConstraints(4, 29, 259, 55));
        groupBox1.add(accounts, new XYConstraints(0, 2, 229, 25));
        panel1.add(labelControl1, new XYConstraints(21, 6, -1, -1));
        panel1.add(groupBox2, new XYConstraints(4, 82, 259, 263));

        groupBox2.add(createAsRoot, new XYConstraints(3, 210, 109, 24));
        groupBox2.add(createAsChild, new XYConstraints(117, 210, 109, 24));
        groupBox2.add(folders, new XYConstraints(0, 2, 229, 201));

        panel1.add(ok, new XYConstraints(130, 350, 60, 24));
        panel1.add(cancel, new XYConstraints(196, 350, 60, 24));


        accounts.addItemListener(this);
        ok.addActionListener(this);
        cancel.addActionListener(this);
    }

    /**
     * Lists entries of the current directory that pass accept, and treats an entry as an account
     * only if it holds a settings file. Each call appends to both collections, so calling it twice
     * lists every account twice.
     */
    public void readAccounts()
    {
        File file = new File(".");
        String files[] = file.list(this);

        for (int index = 0; index < files.length; index++)
        {
            file = new File(files[index] + "/settings");

            if (file.exists() == true)
            {
                AccountData account = new AccountData(files[index]);
                // News accounts have no mail folders to pick, so they are left out of both
                // collections.
                if (account.newsAccount == false)
                {
                    accounts.add(account.getDescription());
                    accountLocations.addElement(account.getLocation());
                }
            }
        }
    }

    /**
     * Depth-first walk: a folder is added, then its subfolders are read at once with start grown
     * by three spaces, so "Inbox" shows its child as "   Work" and a grandchild as "      Jan",
     * each directly under its parent.
     */
    public void readFolders(String location, String start)
    {
        File file = new File(location);
        String files[] = file.list(this);

        for (int index = 0; index < files.length; index++)
        {
            file = new File(location + "/" + files[index] + "/settings");
            if (file.exists() == true)
            {
                FolderData folder = new FolderData(location + "/" + files[index]);

                // Compared case-insensitively; since the recursive call sits inside this test,
                // subfolders of outbox, trash and drafts are skipped too.
                if (files[index].equalsIgnoreCase("outbox") == false &&
                    files[index].equalsIgnoreCase("trash") == false &&
                    files[index].equalsIgnoreCase("drafts") == false)
                {
                    folders.add(start + folder.getDescription());
                    folderLocations.addElement(folder.getLocation());

                    readFolders(location + "/" + files[index], start + "   ");
                }
            }
        }
    }

    /**
     * Reads accounts, loads folders for the selected one, then shows the dialog; when modal, show
     * blocks until Ok or Cancel disposes it.
     */
    public String doModal()
    {
        readAccounts();

        // With no mail account there is nothing to list, so it returns null as Cancel does.
        if (accounts.getItemCount() == 0)
        {
            dispose();
            return null;
        }

        accounts.select(currentAccount);

        if (accounts.getSelectedIndex() == -1)
        {
            accounts.select(0);
        }
        // Location of the selected account, taken through the parallel vector.
        account = new AccountData((String) accountLocations.elementAt(accounts.getSelectedIndex()));

        folders.removeAll();
        // Server folders are listed flat with no indenting; logout follows only a successful login
        // and close only a successful connect.
        if (account.imap4 == true)
        {
            Imap4 imap4 = new Imap4(frame, account);
            if (imap4.connect() == true)
            {
                if (imap4.login() == true)
                {
                    String folderList[] = imap4.subscribedFolders();

                    if (folderList != null)
                    {
                        for (int index = 0; index < folderList.length; index++)
                        {
                            folders.add(folderList[index]);
                            folderLocations.addElement(folderList[index]);
                        }
                    }
                    imap4.logout();
                }
                imap4.close();
            }
        }
        else // Folders stored locally
        {
            String location = (String) accountLocations.elementAt(accounts.getSelectedIndex());
            readFolders(location, "");
        }

        show();

        // Both Ok and a selected folder are needed; Ok with nothing selected returns null like
        // Cancel.
        if (state == true && folders.getSelectedIndex() != -1)
            return (String) folderLocations.elementAt(folders.getSelectedIndex());
        else
            return null;
    }

    /**
     * Reloads the folder list for the chosen account, clearing both parallel collections first so
     * indexes stay aligned.
     */
    public void itemStateChanged(ItemEvent e)
    {
        if (e.getSource() == accounts)
        {
            if (accounts.getSelectedIndex() == -1)
                return;

            String location = (String) accountLocations.elementAt(accounts.getSelectedIndex());

            folderLocations.removeAllElements();
            folders.removeAll();

            account = new AccountData(location);
            if (account.imap4 == true)
            {
                Imap4 imap4 = new Imap4(frame, account);
                // A failed connection leaves the folder list empty.
                if (imap4.connect() == false)
                    return;

                if (imap4.login() == true)
                {
                    String folderList[] = imap4.subscribedFolders();

                    if (folderList != null)
                    {
                        for (int index = 0; index < folderList.length; index++)
                        {
                            folders.add(folderList[index]);
                            folderLocations.addElement(folderList[index]);
                        }
                    }
                    imap4.logout();
                }
                imap4.close();
            }
            else // Folders stored locally
            {
                readFolders(location, "");
            }
        }
    }

    public void actionPerformed(ActionEvent e)
    {
        if (e.getSource() == ok)
        {
            // Setting state before dispose matters because dispose ends the blocking show in
            // doModal, which then reads state.
            state = true;
            dispose();
        }
        else if (e.getSource() == cancel)
        {
            state = false;
            dispose();
        }
        else if (e.getSource() == createAsRoot)
        {
            // Creates a top-level folder; nothing changes unless the settings dialog returns true.
            FolderSettings folderSettings = new FolderSettings(frame);

            if (folderSettings.doModal() == true)
            {
                // The new folder goes under the selected account's directory.
                folderSettings.setLocation((String) accountLocations.elementAt(accounts.getSelectedIndex()));

                folderSettings.create();
                folderLocations.removeAllElements();
                folders.removeAll();

                // Reloads as choosing the account does, from the account root so the new folder
                // appears at its proper depth, or from the server for an IMAP account. The main
                // window's tree is also rebuilt when the parent is a MailClient.
                itemStateChanged(new ItemEvent(accounts, ItemEvent.ITEM_STATE_CHANGED, accounts.getSelectedItem(), ItemEvent.SELECTED));
                if (frame instanceof MailClient)
                    ((MailClient) frame).buildFoldersTree(false);
            }

            // Shows this dialog again after the settings dialog closes, whether or not a folder
            // was made.
            setVisible(true);
        }
        else if (e.getSource() == createAsChild)
        {
            // A subfolder needs a selected parent; with none, the click does nothing.
            if (folders.getSelectedIndex() == -1)
                return;

            FolderSettings folderSettings = new FolderSettings(frame);

            if (folderSettings.doModal() == true)
            {
                // The parent location comes from the selected folder, so for an IMAP account this
                // is a server folder name, not a path.
                folderSettings.setLocation((String) folderLocations.elementAt(folders.getSelectedIndex()));

                folderSettings.create();
                folderLocations.removeAllElements();
                folders.removeAll();

                // Same reload as the root case, so the new subfolder appears indented under its
                // parent.
                itemStateChanged(new ItemEvent(accounts, ItemEvent.ITEM_STATE_CHANGED, accounts.getSelectedItem(), ItemEvent.SELECTED));
                if (frame instanceof MailClient)
                    ((MailClient) frame).buildFoldersTree(false);
            }

            // Shows this dialog again whether or not a folder was made.
            setVisible(true);

        }
    }

    /**
     * Accepts names, compared in lower case, that start with acct or fold or equal one of five
     * fixed folder names; "ACCT1" passes as "acct1" while "Notes" is rejected.
     */
    public boolean accept(File file, String text)
    {
        text = text.toLowerCase();
        if (text.startsWith("acct") || text.startsWith("fold"))
        {
            return true;
        }
        else if (text.equals("inbox") || text.equals("outbox") ||
            text.equals("drafts") || text.equals("trash") || text.equals("sent"))
        {
            return true;
        }

        return false;
    }
}
