/*
 * Shows an about dialog, modal by default, with fixed labels, an image and an Ok button placed at
 * absolute positions, then centres it on the screen. Ok disposes the dialog; run, when executed on
 * a thread, closes it after five seconds only if autoAbort is set.
 */
package emerald;

import borland.jbcl.control.LabelControl;
import borland.jbcl.layout.XYConstraints;
import borland.jbcl.layout.XYLayout;

import java.awt.Button;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Label;
import java.awt.Panel;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final public class MailerAboutBox extends Dialog implements ActionListener, Runnable {
	private XYLayout xYLayout1 = new XYLayout();
	private Panel panel1 = new Panel();
	private LabelControl labelControl1 = new LabelControl();
	private LabelControl labelControl2 = new LabelControl();
	private ImagePanel imageControl1 = new ImagePanel();
	private LabelControl labelControl5 = new LabelControl();
	private LabelControl labelControl6 = new LabelControl();
	private Button buttonControl1 = new java.awt.Button();
	private boolean status=false;
	private boolean autoAbort=false;
	Label label1 = new Label();
	
	public MailerAboutBox(Frame parent, String title, boolean modal)
	{
		super(parent, title, modal);
		try
		{
			// If jbInit throws, for example when the about image fails to load in setupImage, the
			// add and pack below are skipped and the panel is never shown.
			jbInit();
			add(panel1);
			pack();
		}
		catch(Exception exception)
		{
			exception.printStackTrace();
		}
		// to center the dialog
		Toolkit toolkit = Toolkit.getDefaultToolkit();
		Dimension d = toolkit.getScreenSize();
		Dimension s = this.getSize();
		// Clamping to the screen keeps the offsets from going negative; e.g. a 480-pixel wide
		// dialog on a 1024-pixel screen is placed at x = 272.
		if(s.height > d.height) s.height = d.height;
		if(s.width > d.width) s.width = d.width;
		setLocation( (d.width-s.width)/2, (d.height-s.height)/2);
	}
	
	public MailerAboutBox(Frame parent)
	{
		this(parent, "About Emerald Mail", true);
	}
	
	public MailerAboutBox(Frame parent, boolean modal)
	{
		this(parent, "About Emerald Mail", modal);
	}
	
	public MailerAboutBox(Frame parent, String title)
	{
		this(parent, title, true);
	}
	
	public void jbInit() throws Exception
	{
		xYLayout1.setWidth(480);
		xYLayout1.setHeight(165);
		this.setResizable(false);
		labelControl1.setFont(new Font("Dialog", Font.BOLD, 24));
		labelControl1.setText("Emerald Mail 1.30");
		labelControl2.setText("Copyright (c) 1998-2000 by Jane Doe. All rights reserved.");
		buttonControl1.setLabel("Ok");
		
		// 17 has low nibble 1 and high nibble 16, both default cases in ImagePanel.paint, so the
		// image is drawn at natural size from the top-left of its 94 by 94 cell.
		imageControl1.setAlignment(17);
		imageControl1.setImageName("icons/about.gif");
		labelControl5.setText("JClass BWT 3.5.1 - Copyright (c) 1997-98 KLG Group, Inc.");
		labelControl6.setText("KFC 1.1.1 - Copyright (c) 1997-98 John Roe");
		label1.setText("Icons Copyright (c) 1998 by Alex Sample");
		panel1.setLayout(xYLayout1);
		panel1.add(labelControl1, new XYConstraints(110, 1, 271, 35));
		panel1.add(labelControl2, new XYConstraints(110, 32, -1, -1));
		panel1.add(buttonControl1, new XYConstraints(194, 130, 80, 24));
		panel1.add(imageControl1, new XYConstraints(10, 10, 94, 94));
		panel1.add(labelControl5, new XYConstraints(110, 52, -1, -1));
		panel1.add(labelControl6, new XYConstraints(110, 68, -1, -1));
		panel1.add(label1, new XYConstraints(110, 84, -1, -1));

		buttonControl1.addActionListener(this);
		
	}
	
	public void run() {
		// An interrupted sleep is ignored; status becomes true only on this timed close.
		try { Thread.sleep(5000); } catch (Exception e) {}
		if (autoAbort) {
			status = true;
			dispose();
		}
	}
	
	public void paint(Graphics g){
		super.paint(g);
	}
	
	public void update(Graphics g){
		super.update(g);
	}
	
	public void actionPerformed(ActionEvent ae) {
		if (ae.getSource() == buttonControl1) {
			dispose();
		}
	}
}
