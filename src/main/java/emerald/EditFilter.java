/*
 * Builds a modal dialog for defining a mail filter: a description, one or two header or body
 * searches joined by a Single/And/Or choice, and up to four actions, each with an optional target.
 * Calling initDialog before doModal fills the target folder lists and preselects Single search.
 * Changing any action choice re-evaluates all four rows, showing a folder choice, a text field or
 * nothing beside each action. doModal returns true only when the user pressed Ok with a
 * description and a first search term entered.
 */
package emerald;

import borland.jbcl.control.GroupBox;
import borland.jbcl.control.LabelControl;
import borland.jbcl.layout.XYConstraints;
import borland.jbcl.layout.XYLayout;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.Choice;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Panel;
import java.awt.Rectangle;
import java.awt.TextField;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.util.Vector;

/**
 * The "Edit Filter" dialog window.
 */
public final class EditFilter extends Dialog implements ActionListener, ItemListener
{
	private XYLayout xYLayout1 = new XYLayout();
	private Panel panel1 = new Panel();
	private GroupBox groupBox1 = new GroupBox();
	private XYLayout xYLayout2 = new XYLayout();
	TextField description = new TextField();
	private GroupBox groupBox2 = new GroupBox();
	private XYLayout xYLayout3 = new XYLayout();
	LabelControl labelControl1 = new LabelControl();
	Choice search1 = new Choice();
	LabelControl labelControl2 = new LabelControl();
	TextField for1 = new TextField();
	GroupBox groupBox3 = new GroupBox();
	XYLayout xYLayout4 = new XYLayout();
	Button ok = new Button();
	Button cancel = new Button();
	Checkbox singleSearch = new Checkbox();
	Checkbox searchAnd = new Checkbox();
	Checkbox searchOr = new Checkbox();
	CheckboxGroup checkboxGroup1 = new CheckboxGroup();
	LabelControl labelControl3 = new LabelControl();
	LabelControl labelControl4 = new LabelControl();
	Choice search2 = new Choice();
	TextField for2 = new TextField();
	Choice action1 = new Choice();
	Choice target1c = new Choice();
	TextField target1t = new TextField();
	Choice action2 = new Choice();
	Choice target2c = new Choice();
	TextField target2t = new TextField();
	Choice action3 = new Choice();
	Choice target3c = new Choice();
	TextField target3t = new TextField();
	Choice action4 = new Choice();
	Choice target4c = new Choice();
	TextField target4t = new TextField();

	/**
	 * Holds folder locations in the same order as the items added to each target folder choice, so
	 * a choice's selected index looks up that folder's location here.
	 */
	Vector folderLocations = new Vector();

	/**
	 * Set by the button handler and read by doModal after the dialog closes; true means confirmed.
	 */
	boolean state = false;
	
    /**
     * Main constructor method. 
     *
     * @param frame  the parent frame.
     * @param title  the title.
     * @param modal  the modal state.
     */	
	public EditFilter(Frame frame, String title, boolean modal)
	{
		super(frame, title, modal);
		try
		{
			jbInit();
			add(panel1);
			// Packing first gives getSize the laid-out dialog size used to center it below,
			// clamped to the screen so the origin is never negative.
			pack();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
	    Dimension frameSize = getSize();
	    if (frameSize.height > screenSize.height)
	      frameSize.height = screenSize.height;
	    if (frameSize.width > screenSize.width)
	      frameSize.width = screenSize.width;
	    setLocation((screenSize.width - frameSize.width) / 2, (screenSize.height - frameSize.height) / 2);
	}
	
    /**
     * Constructor method according to the specified frame. 
     *
     * @param frame  the parent frame.
     */	
	public EditFilter(Frame frame)					{ this(frame, "Edit Filter", true); }
    /**
     * Constructor method according to the specified frame and modal state. 
     *
     * @param frame  the parent frame.
     * @param modal  the modal state.
     */	
	public EditFilter(Frame frame, boolean modal)	{ this(frame, "Edit Filter", modal); }
	/**
     * Constructor method according to the specified frame and title. 
     *
     * @param frame  the parent frame.
     * @param title  the title.
     */	
	public EditFilter(Frame frame, String title)	{ this(frame, title, true); }

	/**
	 * This method initialises the content of this window.
	 */
	public void jbInit() throws Exception
	{
		xYLayout1.setWidth(428);
		xYLayout1.setHeight(408);
		
		this.setResizable(false);
		groupBox1.setLayout(xYLayout2);
		groupBox1.setLabel("Description:");
		description.setBounds(new Rectangle(17, 19, 385, 23));
		groupBox2.setLayout(xYLayout3);
		groupBox2.setLabel("Rules:");
		labelControl1.setAlignment(2);
		labelControl1.setText("Search:");
		labelControl2.setAlignment(2);
		labelControl2.setText("For:");
		groupBox3.setLayout(xYLayout4);
		groupBox3.setLabel("Actions:");
		// All target components start hidden, matching the "No action" item that each action
		// choice shows first.
		target1c.setVisible(false);
		target2c.setVisible(false);
		target3c.setVisible(false);
		target4c.setVisible(false);
		target1t.setVisible(false);
		target2t.setVisible(false);
		target3t.setVisible(false);
		target4t.setVisible(false);
		singleSearch.setLabel("Single search");
		// The three checkboxes share checkboxGroup1, so at most one of Single search, And and Or
		// is selected at a time.
		singleSearch.setCheckboxGroup(checkboxGroup1);
		action1.addItemListener(this);
		action2.addItemListener(this);
		action3.addItemListener(this);
		action4.addItemListener(this);
		ok.setLabel("Ok");
		cancel.setLabel("Cancel");
		searchAnd.setLabel("And");
		searchAnd.setCheckboxGroup(checkboxGroup1);
		searchOr.setLabel("Or");
		searchOr.setCheckboxGroup(checkboxGroup1);
		labelControl3.setAlignment(2);
		labelControl3.setText("Search:");
		labelControl4.setAlignment(2);
		labelControl4.setText("For:");
		
		panel1.setLayout(xYLayout1);
		panel1.add(groupBox1, new XYConstraints(4, 5, 418, 60));
		groupBox1.add(description, new XYConstraints(2, 4, 385, -1));
		panel1.add(groupBox2, new XYConstraints(4, 66, 418, 167));
		groupBox2.add(labelControl1, new XYConstraints(4, 4, 45, -1));
		groupBox2.add(search1, new XYConstraints(56, 4, 330, -1));
		groupBox2.add(labelControl2, new XYConstraints(4, 30, 45, -1));
		groupBox2.add(for1, new XYConstraints(56, 30, 330, -1));
		groupBox2.add(singleSearch, new XYConstraints(66, 57, -1, -1));
		groupBox2.add(searchAnd, new XYConstraints(180, 57, -1, -1));
		groupBox2.add(searchOr, new XYConstraints(237, 57, -1, -1));
		groupBox2.add(labelControl3, new XYConstraints(4, 83, 45, -1));
		groupBox2.add(labelControl4, new XYConstraints(4, 109, 45, -1));
		groupBox2.add(search2, new XYConstraints(56, 83, 330, -1));
		groupBox2.add(for2, new XYConstraints(56, 109, 330, -1));
		
		panel1.add(groupBox3, new XYConstraints(4, 234, 418, 136));
		groupBox3.add(action1, new XYConstraints(4, 4, 188, -1));
		// Each target choice and its text field share the same spot beside their action, and
		// setTargetVisible shows at most one of them, so they never overlap on screen.
		groupBox3.add(target1c, new XYConstraints(198, 4, 188, -1));
		groupBox3.add(target1t, new XYConstraints(198, 4, 188, -1));
		groupBox3.add(action2, new XYConstraints(4, 30, 188, -1));
		groupBox3.add(target2c, new XYConstraints(198, 30, 188, -1));
		groupBox3.add(target2t, new XYConstraints(198, 30, 188, -1));
		groupBox3.add(action3, new XYConstraints(4, 56, 188, -1));
		groupBox3.add(target3c, new XYConstraints(198, 56, 188, -1));
		groupBox3.add(target3t, new XYConstraints(198, 56, 188, -1));
		groupBox3.add(action4, new XYConstraints(4, 82, 188, -1));
		groupBox3.add(target4c, new XYConstraints(198, 82, 188, -1));
		groupBox3.add(target4t, new XYConstraints(198, 82, 188, -1));
		panel1.add(ok, new XYConstraints(290, 375, 60, 24));
		panel1.add(cancel, new XYConstraints(355, 375, 60, 24));
		
		/**
		 * Add elements to the search choice box.
		 */
		addSearch(search1);
		addSearch(search2);
		/**
		 * Add elements to the actions choice box.   
		 */
		addActions(action1); addActions(action2); addActions(action3); addActions(action4);

		ok.addActionListener(this);
		cancel.addActionListener(this);
	}

	/**
	 * This method add some specified elements to the offered specified choice.
	 */
	private void addSearch(Choice c)
	{
		// Both search choices get the same seven fields in this order, so the same index means the
		// same field in either choice.
		c.add("To:");
		c.add("From:");
		c.add("Cc:");
		c.add("Subject:");
		c.add("Reply-To:");
		c.add("Message Header");
		c.add("Message Body");
	}

	/**
	 * This method add some specified elements to the offered specified choice.
	 */
	private void addActions(Choice c)
	{
		// setTargetVisible depends on these positions: 0 No action, 1 Move, 2 Copy, 3 Delete, 4
		// Forward, 5 Save attachments, 6 Run program; reordering or inserting items changes which
		// target each action shows.
		c.add("No action");
		c.add("Move message");
		c.add("Copy message");
		c.add("Delete message");
		c.add("Forward message");
		c.add("Save attachments");
		c.add("Run program");
	}

	/**
	 * This method initialises the content of this window.
	 */
	public void initDialog(String root)
	{
		// Scans the root for folders, filling all four target choices and folderLocations, then
		// preselects Single search. Calling it twice appends the folders a second time.
		readFolders(root, "");
		singleSearch.setState(true);
	}

	public void readFolders(String root, String prefix)
	{
		String dirs[] = new File(root).list();
		
		for (int i = 0; i < dirs.length; i++)
		{
			// A subdirectory counts as a folder only when it contains a settings file; its
			// FolderData supplies the description shown and the location stored.
			if (new File(root + "/" + dirs[i] + "/settings").exists())
			{
				FolderData fd = new FolderData(root + "/" + dirs[i]);
				
				target1c.add(prefix + fd.getDescription());
				target2c.add(prefix + fd.getDescription());
				target3c.add(prefix + fd.getDescription());
				target4c.add(prefix + fd.getDescription());
				folderLocations.addElement( fd.getLocation() );
				// Recursing right after adding a folder lists its subfolders immediately after it,
				// depth first, so for root/A with child A/B the order is A, B, then the next
				// sibling of A.
				readFolders(root + "/" + dirs[i], "");
			}
		}
	}
	    
    /**
     * Show this dialog window as a modal window, and return the input boolean state.
     *
     * @return  the input boolean state.
     */
	public boolean doModal()
	{
		state = false;
		// For a modal dialog show blocks until actionPerformed disposes the window, so state holds
		// the user's answer when it is returned.
		show();
		return state;
	}

	/**
	 * The callback method.
	 */
	public void actionPerformed(ActionEvent e)
	{
		if(e.getSource() == ok)
		{
				 // An empty description or first search term keeps the dialog open with state
				 // false, so Ok does nothing until both are filled.
				 if(this.description.getText().length() == 0)	return;
			else if(this.for1.getText().length() == 0)			return;
			state = true;
			this.dispose();	
		}
		else if(e.getSource() == cancel)
		{
			state = false;
			this.dispose();
		}
	}

	/**
	 * The listener method.
	 */
	public void itemStateChanged(ItemEvent e)
	{
		// The event's source is not inspected; all four action rows are recomputed on any change.
		setVisibleFields();
	}

	private void setTargetVisible(int action, Choice targetChoice, TextField targetText)
	{
		// Action 1 (Move) or 2 (Copy) shows the folder choice; 4, 5 or 6 show the text field; 0
		// (No action) and 3 (Delete) hide both.
		if ((action == 1) || (action == 2) )
		{
			targetChoice.setVisible(true);
			targetText.setVisible(false);
		}
		else if ((action == 4) || (action == 5) || (action == 6))
		{
			targetChoice.setVisible(false);
			targetText.setVisible(true);
		}
		else
		{
			targetChoice.setVisible(false);
			targetText.setVisible(false);
		}
	}

	public void setVisibleFields()
	{
		setTargetVisible(action1.getSelectedIndex(), target1c, target1t);
		setTargetVisible(action2.getSelectedIndex(), target2c, target2t);
		setTargetVisible(action3.getSelectedIndex(), target3c, target3t);
		setTargetVisible(action4.getSelectedIndex(), target4c, target4t);
		// Invalidating and then validating relays out the dialog so newly shown or hidden targets
		// appear at once.
		this.invalidate();
		this.validate();
	}   
}
