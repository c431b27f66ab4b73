/*
 * Modal prompt asking how many messages to download. The constructor builds the widgets in jbInit,
 * packs the dialog and centers it on screen. doModal then blocks in show until Ok, Cancel or
 * closing the window disposes the dialog, and returns the shared state flag. The entered text
 * stays in the package-visible number field, and label1 can also be reached from the package.
 */
package emerald;

import borland.jbcl.layout.XYConstraints;
import borland.jbcl.layout.XYLayout;

import java.awt.AWTEvent;
import java.awt.Button;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;

public class NumberOfMessages extends Dialog implements ActionListener {
	private Panel panel1 = new Panel();
	private XYLayout xYLayout1 = new XYLayout();
	Label label1 = new Label();
	private Label label2 = new Label();
	TextField number = new TextField();
	private Button ok = new Button();
	private Button cancel = new Button();

	/**
	 * Only the Ok button sets this true. Cancel resets it, and closing the window leaves it
	 * unchanged, so a fresh dialog reports false.
	 */
	private boolean state = false;

	public NumberOfMessages(Frame parent, String title) {
		super(parent, title, true);
		enableEvents(AWTEvent.WINDOW_EVENT_MASK);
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
		// Clamping the size to the screen keeps the offsets below from going negative; e.g. a
		// 400-wide dialog on a 1024-wide screen sits at x = (1024 - 400) / 2 = 312.
		if (dimDialog.height > dimScreen.height) {
			dimDialog.height = dimScreen.height;
		}
		if (dimDialog.width > dimScreen.width) {
			dimDialog.width = dimScreen.width;
		}
		setLocation((dimScreen.width - dimDialog.width) / 2,
				(dimScreen.height - dimDialog.height) / 2);

	}

	void jbInit() throws Exception {
		xYLayout1.setHeight(137);
		xYLayout1.setWidth(371);
		label1
				.setText("This group has 3074 messages and this is the first download");
		label2.setText("attempt. How many messages do you want to download?");
		ok.setLabel("Ok");
		cancel.setLabel("Cancel");
		panel1.setLayout(xYLayout1);
		panel1.add(label1, new XYConstraints(14, 10, 354, -1));
		panel1.add(label2, new XYConstraints(14, 28, 351, -1));
		panel1.add(number, new XYConstraints(136, 60, 94, -1));
		panel1.add(ok, new XYConstraints(106, 99, 70, 24));
		panel1.add(cancel, new XYConstraints(192, 99, 70, 24));
		// Both buttons go to actionPerformed, which tells them apart by the event source.
		ok.addActionListener(this);
		cancel.addActionListener(this);
	}

	protected void processWindowEvent(WindowEvent evt) {
		// Closing goes through cancel, which disposes without touching state, and the event is
		// still passed on to the superclass.
		if (evt.getID() == WindowEvent.WINDOW_CLOSING) {
			cancel();
		}
		super.processWindowEvent(evt);
	}

	void cancel() {
		dispose();
	}

	public boolean doModal() {
		// The dialog is always built modal, so show returns only after dispose, by which point
		// state holds the answer.
		show();
		return state;
	}

	public void actionPerformed(ActionEvent evt) {
		if (evt.getSource() == ok) {
			state = true;
			dispose();
		} else if (evt.getSource() == cancel) {
			state = false;
			dispose();
		}
	}
}
