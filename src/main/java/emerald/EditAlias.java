package emerald;

import borland.jbcl.control.GroupBox;
import borland.jbcl.control.LabelControl;
import borland.jbcl.layout.XYConstraints;
import borland.jbcl.layout.XYLayout;

import java.awt.Button;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * The "Edit Alias" dialog window.
 */
public class EditAlias extends Dialog implements ActionListener
{
	Panel panel1 = new Panel();
	XYLayout xYLayout1 = new XYLayout();
	GroupBox groupBox1 = new GroupBox();
	XYLayout xYLayout2 = new XYLayout();
	LabelControl labelControl1 = new LabelControl();
	TextField fromEmail = new TextField();
	LabelControl labelControl2 = new LabelControl();
	TextField fromRealName = new TextField();
	LabelControl labelControl3 = new LabelControl();
	TextField description = new TextField();

	Button ok = new Button();
	Button cancel = new Button();

	/**
	 * Result returned by doModal. It becomes true only when Ok is accepted.
	 */
	private boolean state = false;
	TextField replyToEmail = new TextField();
	LabelControl labelControl4 = new LabelControl();
	LabelControl labelControl5 = new LabelControl();
	TextField replyToRealName = new TextField();
	XYLayout xYLayout3 = new XYLayout();
	GroupBox groupBox2 = new GroupBox();
	
    /**
     * Main constructor.
     *
     * @param frame  the parent frame.
     * @param title  the title.
     * @param modal  the modal state.
     */
	public EditAlias(Frame frame, String title, boolean modal)
	{
		super(frame, title, modal);
		
		/**
		 * Initialise this window.
		 */
		try
		{
			jbInit();
			add(panel1);
			pack();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		// Centres the dialog on the screen, clamping its size to the screen only for the location
		// calculation.
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
	    Dimension frameSize = getSize();
	    if (frameSize.height > screenSize.height)
	      frameSize.height = screenSize.height;
	    if (frameSize.width > screenSize.width)
	      frameSize.width = screenSize.width;
	    setLocation((screenSize.width - frameSize.width) / 2, (screenSize.height - frameSize.height) / 2);
	}
	
    /**
     * Constructor method, according to the specified frame.
     *
     * @param frame  the parent frame.
     */
	public EditAlias(Frame frame) { this(frame, "Edit Alias", true); }
    /**
     * Constructor method, according to the specified frame and modal state. 
     *
     * @param frame  the parent frame.
     * @param modal  the modal state.
     */	
	public EditAlias(Frame frame, boolean modal) { this(frame, "Edit Alias", modal); }
	/**
	 * Constructor method, according to the specified frame and title. 
	 *
     * @param frame  the parent frame.
     * @param title  the title.
     */	 	
	public EditAlias(Frame frame, String title) { this(frame, title, true); }

	/**
	 * This method initialises this window.
	 */
	private void jbInit() throws Exception
	{
		xYLayout1.setWidth(365);
		xYLayout1.setHeight(267);
		
		// Not resizable because every control sits at fixed XYLayout coordinates.
		this.setResizable(false);
		panel1.setLayout(xYLayout1);
		
		groupBox1.setLayout(xYLayout2);
		groupBox1.setLabel("From information:");
		labelControl1.setText("E-mail address:");
		labelControl2.setText("Real name:");
		labelControl3.setText("Description:");
		this.ok.setActionCommand("Ok");
		cancel.setLabel("Cancel");
		labelControl4.setText("E-mail address:");
		labelControl5.setText("Real name:");
		groupBox2.setLayout(xYLayout3);
		groupBox2.setLabel("Reply-to information:");
		
		ok.setLabel("Ok");
		// Coordinates inside a group box are relative to that box's own XYLayout, not to panel1.
		groupBox1.add(labelControl1, new XYConstraints(5, 5, 99, -1));
		groupBox1.add(fromEmail, new XYConstraints(107, 5, 218, -1));
		groupBox1.add(labelControl2, new XYConstraints(5, 34, 87, -1));
		groupBox1.add(fromRealName, new XYConstraints(107, 34, 218, -1));

		groupBox2.add(labelControl4, new XYConstraints(5, 5, 99, -1));
		groupBox2.add(replyToEmail, new XYConstraints(107, 5, 218, -1));
		groupBox2.add(labelControl5, new XYConstraints(5, 34, 87, -1));
		groupBox2.add(replyToRealName, new XYConstraints(107, 34, 218, -1));
		panel1.add(labelControl3, new XYConstraints(21, 10, 75, -1));
		panel1.add(description, new XYConstraints(124, 10, 218, -1));
		panel1.add(groupBox1, new XYConstraints(2, 39, 358, 91));
		panel1.add(groupBox2, new XYConstraints(3, 132, 358, 91));
		panel1.add(ok, new XYConstraints(217, 233, 60, 24));
		panel1.add(cancel, new XYConstraints(283, 233, 60, 24));
		
		ok.addActionListener(this);
		cancel.addActionListener(this);
	}
		
    /**
     * Show this window as a modal dialog, and return the input boolean state. 
     *
	 * @return  the input boolean state.
	 */	 	
	public boolean doModal()
	{
		state = false;
		show();
		return state;
	}
		
    /**
     * The callback method used by this window.
     */
	public void actionPerformed(ActionEvent e)
	{
		if(e.getSource() == ok)
		{
				 // Ok is ignored, and the dialog stays open, while the description or the From
				 // e-mail is empty. The real names and the Reply-to fields may be left empty.
				 if(this.description.getText().length() == 0) return;
			else if(this.fromEmail.getText().length() == 0) return;
			state = true;
			this.dispose();
		}
		else if(e.getSource() == cancel)
		{
			state = false;
			this.dispose();
		}
	}
}
