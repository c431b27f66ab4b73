/*
 * Login dialog that collects a user name and a masked password, with Ok and Cancel buttons. The
 * shorter constructors all delegate to the three-argument one, defaulting the title to "Server
 * Login..." and the modality to true. That constructor builds the widgets in jbInit, packs the
 * dialog and centers it. doModal shows the dialog and returns whether Ok was pressed, while the
 * typed values remain in the package-visible userName and password fields.
 */
package emerald;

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

public final class PasswordDialog1 extends Dialog implements ActionListener {
	XYLayout xYLayout1 = new XYLayout();

	Panel panel1 = new Panel();

	Button button1 = new Button();

	Button button2 = new Button();

	/**
	 * Starts false; Ok sets it true and Cancel sets it back to false.
	 */
	private boolean result = false;

	LabelControl labelControl1 = new LabelControl();

	LabelControl labelControl2 = new LabelControl();

	TextField userName = new TextField();

	TextField password = new TextField();

	public PasswordDialog1(Frame parent, String title, boolean modal) {
		super(parent, title, modal);
		try {
			jbInit();
			add(panel1);
			pack();
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		// center
		Dimension dimScreen = Toolkit.getDefaultToolkit().getScreenSize();
		Dimension dimDialog = getSize();
		// The size is clamped to the screen so the centering offsets stay non-negative; e.g. a
		// 300-high dialog on a 768-high screen gets y = (768 - 300) / 2 = 234.
		if (dimDialog.height > dimScreen.height) {
			dimDialog.height = dimScreen.height;
		}
		if (dimDialog.width > dimScreen.width) {
			dimDialog.width = dimScreen.width;
		}
		setLocation((dimScreen.width - dimDialog.width) / 2,
				(dimScreen.height - dimDialog.height) / 2);
	}

	public PasswordDialog1(Frame parent) {
		this(parent, "Server Login...", true);
	}

	public PasswordDialog1(Frame parent, boolean modal) {
		this(parent, "Server Login...", modal);
	}

	public PasswordDialog1(Frame parent, String title) {
		this(parent, title, true);
	}

	public void jbInit() throws Exception {
		xYLayout1.setWidth(288);
		xYLayout1.setHeight(112);
		// The dialog cannot be resized, so the absolute XYConstraints positions below stay where
		// they were placed.
		setResizable(false);
		button1.setLabel("Ok");
		button1.addActionListener(this);
		button2.setLabel("Cancel");
		labelControl1.setText("User Name:");
		labelControl2.setText("Password:");
		// Typed characters display as '*', while getText still returns what was actually typed.
		password.setEchoChar('*');
		button2.addActionListener(this);
		panel1.setLayout(xYLayout1);
		panel1.add(labelControl1, new XYConstraints(14, 10, 86, -1));
		panel1.add(userName, new XYConstraints(102, 10, 170, -1));
		panel1.add(labelControl2, new XYConstraints(14, 40, 87, -1));
		panel1.add(password, new XYConstraints(102, 40, 170, -1));
		panel1.add(button1, new XYConstraints(66, 78, 70, 24));
		panel1.add(button2, new XYConstraints(151, 78, 70, 24));
	}

	public boolean doModal() {
		// With modal true, show blocks until an Ok or Cancel click disposes the dialog. When the
		// dialog is built with modal false, show returns at once and result still holds its
		// earlier value.
		show();
		return result;
	}

	public void actionPerformed(ActionEvent evt) {
		// Buttons are matched by identity against the event source, and any other source is
		// ignored.
		if (evt.getSource() == button1) {
			result = true;
			dispose();
		} else if (evt.getSource() == button2) {
			result = false;
			dispose();
		}
	}

}
