/*
 * Dialog that edits a folder's description, its two icon flags and its rule for deleting read
 * messages after a number of days, backed by FolderData. A caller sets the folder path with
 * setLocation(String), shows the dialog with doModal, and calls read to fill the controls or
 * create and update to save them; each of these builds a FolderData from that path. Ok sets the
 * result true only when the days field parses as an integer, Cancel sets it false, and both
 * dispose the dialog.
 */
package emerald;

import borland.jbcl.control.ButtonControl;
import borland.jbcl.control.GroupBox;
import borland.jbcl.layout.XYConstraints;
import borland.jbcl.layout.XYLayout;

import java.awt.Checkbox;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public final class FolderSettings extends Dialog implements ActionListener
{
	XYLayout xYLayout1 = new XYLayout();
	Panel panel1 = new Panel();
	GroupBox groupBox1 = new GroupBox();
	XYLayout xYLayout2 = new XYLayout();
	TextField description = new TextField();
	ButtonControl ok = new ButtonControl();
	ButtonControl cancel = new ButtonControl();
	/**
	 * Result returned by doModal: true only after Ok was pressed with a numeric day count.
	 */
	boolean state = false;
	boolean newsAccount = false;
	/**
	 * Folder path used by read, create and update; it stays null until setLocation(String) is
	 * called.
	 */
	String location;
	Checkbox unreadMail = new Checkbox();
	Checkbox anyMail = new Checkbox();
	Checkbox deleteReaded = new Checkbox();
	TextField deleteDays = new TextField();
	Label label2 = new Label();

	public FolderSettings(Frame frame, String title, boolean modal, boolean newsAccount)
	{
		super(frame, title, modal);
		this.newsAccount = newsAccount;

		try
		{
			// A failure in jbInit is only printed, so the dialog is still built and centred with
			// whatever controls were added.
			jbInit();
			add(panel1);
			pack();
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}

        Dimension   screenSize;
        Dimension   size;

        screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        size = this.getSize();

        // Clamping only affects the position; the dialog is not resized. For example, a 346×266
        // dialog on a 1024×768 screen is placed at (339, 251).
        if(size.height > screenSize.height)
            size.height = screenSize.height;
        if(size.width > screenSize.width)
            size.width = screenSize.width;

        this.setLocation((screenSize.width - size.width) / 2, (screenSize.height - size.height) / 2);
	}

	public FolderSettings(Frame frame)
	{
		this(frame, "Folder Settings", true, false); //$NON-NLS-1$
	}

	public FolderSettings(Frame frame, boolean newsAccount)
	{
		this(frame, "Folder Settings", true, newsAccount); //$NON-NLS-1$
	}

	/**
	 * Places every control at fixed pixel coordinates, starts deleteDays at 5 and makes this
	 * dialog the listener of both buttons.
	 */
	public void jbInit() throws Exception
	{
		xYLayout1.setWidth(346);
		xYLayout1.setHeight(266);
		this.setResizable(false);
		panel1.setSize(new Dimension(288, 300));
		groupBox1.setLayout(xYLayout2);
		groupBox1.setLabel("Description:"); //$NON-NLS-1$
		ok.setLabel("Ok"); //$NON-NLS-1$
		cancel.setLabel("Cancel"); //$NON-NLS-1$
		unreadMail.setLabel("Folder icon indicates unread mail"); //$NON-NLS-1$
		anyMail.setLabel("Folder icon indicates any mail"); //$NON-NLS-1$
		deleteReaded.setLabel("Delete readed messages after"); //$NON-NLS-1$
		label2.setText("days"); //$NON-NLS-1$
		panel1.setLayout(xYLayout1);
		panel1.add(groupBox1,  new XYConstraints(3, 5, 330, 60));
		groupBox1.add(description,  new XYConstraints(3, 5, 294, -1));
		panel1.add(ok,  new XYConstraints(186, 232, 70, 24));
		panel1.add(cancel,  new XYConstraints(263, 232, 70, 24));
		panel1.add(unreadMail, new XYConstraints(21, 68, -1, -1));
		panel1.add(anyMail, new XYConstraints(21, 91, -1, -1));
		deleteDays.setText("5"); //$NON-NLS-1$
		panel1.add(deleteReaded, new XYConstraints(21, 136, 209, -1));
		panel1.add(deleteDays, new XYConstraints(231, 136, 56, -1));
		panel1.add(label2, new XYConstraints(298, 136, 39, -1));
		ok.addActionListener(this);
		cancel.addActionListener(this);
	}

	public boolean doModal()
	{
		// For news accounts the description box is labelled as the newsgroup name.
		if(this.newsAccount == true)
			groupBox1.setLabel("Newsgroup:"); //$NON-NLS-1$

		// For a modal dialog, show returns only after actionPerformed disposes it, so state then
		// holds the button's result.
		show();

		return(state);
	}

	/**
	 * Overloads Component.setLocation(int, int) by parameter type only; it stores the folder path
	 * and does not move the window.
	 */
	public void setLocation(String loc)
	{
		location = loc;
	}

	public void actionPerformed(ActionEvent e)
	{
		if(e.getSource() == ok)
		{
			// Non-numeric days make new Integer throw NumberFormatException here, so the dialog stays
			// open and no folder is made or changed with them.
			new Integer(deleteDays.getText());
			state = true;
			dispose();
		}
		else if(e.getSource() == cancel)
		{
			state = false;
			dispose();
		}
	}

	/**
	 * Loads the description, the two icon flags and the delete-after controls.
	 */
	public void read()
	{
		// Reads the folder at location, so setLocation must have been called first.
		FolderData data = new FolderData(location);

		description.setText(data.getDescription());
		unreadMail.setState(data.getUnreadMailIcon());
		anyMail.setState(data.getAnyMailIcon());
		deleteReaded.setState(data.deleteReaded);
		deleteDays.setText(String.valueOf(data.afterDays));
	}

	public void create()
	{
		// The new folder starts from defaults; location is only its parent directory.
		FolderData data = new FolderData();
		data.setLocation(location);

		// The folder is created first so that update then has a folder to write the dialog's
		// values into.
		data.create();

		this.update(data);
	}

	public void update()
	{
		// Overwrites the settings of the existing folder at location with the current control
		// values.
		this.update(new FolderData(location));
	}

	/**
	 * Writes the description, the two icon flags and the delete-after settings; Ok has already
	 * checked that the days are a number.
	 */
	public void update(FolderData data)
	{
		data.setDescription(description.getText());
		data.setUnreadMailIcon(unreadMail.getState());
		data.setAnyMailIcon(anyMail.getState());
		data.deleteReaded = deleteReaded.getState();
		// Throws NumberFormatException if the days text is not an integer, which happens before
		// data.update runs, so nothing is saved in that case.
		data.afterDays = new Integer(deleteDays.getText()).intValue();

		data.update();
	}
}
