/*
 * Shows HTML help pages from a help directory in a window with a read-only, clickable rich-text
 * area, filled through an HTML reader. display sizes and shows the frame and loads the first
 * topic. Every later page change goes through actionPerformed, which keeps a stack of earlier URLs
 * for the Previous button. currentUrl holds the page now shown and is null after a failed load, so
 * a failed page is never pushed onto that stack.
 */
package emerald;

import borland.jbcl.control.BevelPanel;
import borland.jbcl.layout.XYConstraints;
import borland.jbcl.layout.XYLayout;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Vector;

import jp.kyasu.awt.TextArea;
import jp.kyasu.graphics.html.HTMLReader;
import jp.kyasu.graphics.html.HTMLStyle;
import jp.kyasu.graphics.html.HTMLText;

final public class Help extends Frame implements WindowListener, ActionListener  {
	private BorderLayout borderLayout1 = new BorderLayout();
	private BevelPanel bevelPanel1 = new BevelPanel();
	private TextArea textArea = new TextArea();
	private Button contents = new Button();
	private Button previous = new Button();
	private Button print = new Button();
	private XYLayout xYLayout1 = new XYLayout();
	private HTMLReader htmlReader = new HTMLReader(new HTMLStyle(), this);
	private MenuBar menuBar = new MenuBar();
	private Menu menuFile = new Menu("File");
	private MenuItem menuFileExit = new MenuItem("Close");
	/**
	 * URLs of pages left behind, newest last; Previous pops from the end, and the button is
	 * enabled while this holds entries.
	 */
	private Vector stack = new Vector();
	private URL currentUrl = null;
	
	public Help() {
		try {
			jbInit();
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	private void jbInit() throws Exception {
		this.setTitle("Emerald Mail Help");
		menuFileExit.addActionListener(this);
		menuFile.add(menuFileExit);		
		menuBar.add(menuFile);
		this.setMenuBar(menuBar);
		contents.setLabel("Contents");
		previous.setEnabled(false);
		previous.setLabel("Previous");
		print.setLabel("Print");
		bevelPanel1.setLayout(xYLayout1);
		this.setLayout(borderLayout1);
		this.add(bevelPanel1, BorderLayout.NORTH);
		bevelPanel1.add(contents, new XYConstraints(1, 1, 66, 25));
		bevelPanel1.add(previous, new XYConstraints(68, 1, 66, 25));
		textArea.setLineWrap(1);
		textArea.setSelectionForeground(Color.white);
		textArea.setSelectionBackground(Color.lightGray);
		textArea.setCaretColor(Color.black);
		textArea.setEditable(false);
		textArea.setClickable(true);
		Panel p = new Panel();
		p.setLayout(new BorderLayout());
		p.add(textArea, BorderLayout.CENTER);
		this.add(p, BorderLayout.CENTER);
		addWindowListener(this);
		contents.addActionListener(this);
		previous.addActionListener(this);
		print.addActionListener(this);
	}
	
	public void readHtml(URL url) {
	    // Cleared first so a failed read leaves no current page; it is set again only after the
	    // new text is shown.
	    currentUrl = null;
	    setCursor(new Cursor(Cursor.WAIT_CURSOR));
	    HTMLText richText = null;
	    try {
		    // A read error returns here, so the text area keeps the page it had.
		    richText = htmlReader.readFrom(url);
	    } catch(Exception e) {
		    return;
	    }
	    textArea.setRichText(richText);
	    setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
	    currentUrl = url;
	}
	
 	public void readHtmlFile(String fileName) {
 		currentUrl = null;
 		// The path is relative to the working directory, e.g. contents.htm becomes
 		// help/contents.htm, and is turned into a file: URL from its absolute form.
 		File f = new File("help/" + fileName);
 		URL url = null;
 		try {
 			url = new URL("file:"+f.getAbsolutePath());
 		} catch (MalformedURLException mue) { return; }
 	    readHtml(url);
 	}
 	
	public void actionPerformed(ActionEvent ae) {
		// Reloads the newest stacked URL and pops it without pushing the page being left, so going
		// back never grows the stack.
		if (ae.getSource() == previous) {
			if (stack.size() == 0) return;
			readHtml((URL)stack.elementAt(stack.size()-1));
			stack.removeElementAt(stack.size()-1); 
			if (stack.size() == 0) {
				previous.setEnabled(false);
			}
		} else if (ae.getSource() == contents) {
			if (currentUrl != null)
				stack.addElement(currentUrl);
			readHtmlFile("contents.htm");
			if (stack.size() == 1) {
				previous.setEnabled(true);
			}
		} else if (ae.getSource() == menuFileExit) {
 			this.dispose();
		} else {
			if (currentUrl != null)
				stack.addElement(currentUrl);
  			readHtmlFile(ae.getActionCommand());
			if (stack.size() == 1) {
				previous.setEnabled(true);
			}
		}
	}
	
	/**
	 * Lays out, sizes and shows the frame at the screen's top-left before loading, so the wait
	 * cursor appears on a visible window.
	 */
	public void display(String topic) {
		validate();
		setSize(new Dimension(500,550));
		setLocation(0,0);
		setVisible(true);
		readHtmlFile(topic);
	}
	
	public void paint(Graphics g) {
		super.paint(g);
	}
	public void update(Graphics g) {
		super.update(g);
	}
	
	public void windowOpened(WindowEvent windowEvent) {}
	public void windowClosing(WindowEvent windowEvent) {this.dispose();}
	public void windowClosed(WindowEvent windowEvent) {}
	public void windowActivated(WindowEvent windowEvent) {}
	public void windowDeactivated(WindowEvent windowEvent) {}
	public void windowIconified(WindowEvent windowEvent) {}
	public void windowDeiconified(WindowEvent windowEvent) {}
}
