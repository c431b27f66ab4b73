/*
 * Shows a modal dialog listing a message's attachments by name and MIME type, and lets the user
 * save one to a chosen file or view it as an image. One of the addAttachments overloads must run
 * first: it stores the Message whose attach vector and decode method the Save and View handlers
 * use, indexing both by the list's selected row. Rows are appended in attachment order, so row i
 * matches attachment i.
 */
package emerald;

import borland.jbcl.layout.XYConstraints;
import borland.jbcl.layout.XYLayout;

import java.awt.AWTEvent;
import java.awt.Button;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.Panel;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.Vector;

import jclass.bwt.JCMultiColumnList;
import jclass.util.JCUtilConverter;

public class Attachments extends Dialog implements ActionListener
{
    Panel panel1 = new Panel();
    JCMultiColumnList list = new JCMultiColumnList();
    Button save = new Button();
    Button close = new Button();
    XYLayout xYLayout2 = new XYLayout();
    private Frame parent = null;
    private Message msg = null;
    Button view = new Button();

    public Attachments(Frame parent, String title, boolean modal)
    {
        super(parent, title, modal);
        this.parent = parent;
        // Enabling window events lets processWindowEvent see the close request even though no
        // WindowListener is registered.
        enableEvents(AWTEvent.WINDOW_EVENT_MASK);
        try
        {
            jbInit();
            add(panel1);
            // Packing before getSize is read makes the centering below use the laid-out size.
            pack();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }

        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        Dimension frameSize = getSize();
        // The size is clamped to the screen so the computed origin is never negative; for example
        // a 400x300 dialog on a 1024x768 screen is placed at (312, 234).
        if (frameSize.height > screenSize.height)
            frameSize.height = screenSize.height;
        if (frameSize.width > screenSize.width)
            frameSize.width = screenSize.width;
        setLocation((screenSize.width - frameSize.width) / 2, (screenSize.height - frameSize.height) / 2);
    }

    public Attachments(Frame parent)
    {
        this(parent,
             "View Attachments",
             true);
    }

    void jbInit() throws Exception
    {
        panel1.setSize(new Dimension(588, 300));
        save.setLabel("Save");
        close.setLabel("Close");
        xYLayout2.setHeight(300);
        view.setLabel("View");
        xYLayout2.setWidth(380);
        panel1.setLayout(xYLayout2);
        list.getHeader().setPreferredSize(-999, 22);
        list.getList().setBackground(Color.white);
        list.getHeader().setBackground(Color.lightGray);
        list.setColumnButtons(JCUtilConverter.toStringList("Name,MIME Type"));
        list.setColumnWidth(0,
                            170);
        list.setColumnWidth(1,
                            170);

        list.setScrollbarDisplay(3);
        list.setAllowMultipleSelections(false);
        list.setAutoSelect(true);

        list.setSpacing(0);
        panel1.add(list, new XYConstraints(8, 10, 360, 248));
        panel1.add(save, new XYConstraints(155, 266, 70, 24));
        panel1.add(close, new XYConstraints(245, 266, 70, 24));
        panel1.add(view, new XYConstraints(65, 266, 70, 24));
        save.addActionListener(this);
        close.addActionListener(this);
        view.addActionListener(this);
    }

    protected void processWindowEvent(WindowEvent e)
    {
        if(e.getID() == WindowEvent.WINDOW_CLOSING)
        {
            cancel();
        }
        super.processWindowEvent(e);
    }

    void cancel()
    {
        dispose();
    }

    /**
     * Each row is a two-element Vector whose order matches the two column headings set in jbInit.
     */
    void addAttachment(String filename, String mimetype)
    {
        Vector a = new Vector();
        a.addElement(filename);
        a.addElement(mimetype);
        list.addItem(a);
    }

    void addAttachments(String file)
    {
        // Parses the given file into a new Message and appends one row per attachment, with the
        // MIME type lowercased for display.
        msg = new Message(file);
        for(int i=0; i<msg.numberOfAttachments(); i++)
            addAttachment((String)msg.attach.elementAt(i),
                          msg.getMimeType(i).toLowerCase());
    }

    void addAttachments(Message msg)
    {
        this.msg = msg;
        for(int i=0; i<msg.numberOfAttachments(); i++)
            addAttachment((String)msg.attach.elementAt(i),
                          msg.getMimeType(i).toLowerCase());
    }

    public void actionPerformed(ActionEvent e)
    {
		if(e.getSource() == save)
		{
        	int pos = list.getSelectedIndex();
        	// With no selection the index is below zero and the button has no effect.
        	if(pos < 0) return;
        	FileDialog filesave = new FileDialog(parent, "Save Attachment...", FileDialog.SAVE);
        	filesave.setFile((new File((String)msg.attach.elementAt(pos))).getName());
        	filesave.show();
        	// A null file name means the user cancelled the save dialog.
        	if(filesave.getFile() != null)
        	{
        		String path = filesave.getDirectory();
        		// A separator is added only when the directory lacks one, so "C:\tmp" becomes
        		// "C:\tmp/" before the file name is appended.
        		if(path.endsWith("/") || path.endsWith("\\")) ;
        		else path += "/";
        		path += filesave.getFile();
        		msg.decode(pos, path);
        	} 
		}
		else if(e.getSource() == view)
		{
            int pos = list.getSelectedIndex();
            if(pos < 0) return;
            // Viewing decodes into an attach subdirectory of the working directory, named after
            // the attachment's base name, before the image check decides whether to display it.
            new File("attach").mkdir();
            String attachfile = (String)msg.attach.elementAt(pos);
            String tmp = "attach/"+baseName(attachfile);
            msg.decode(pos,tmp);
            // only GIF and JPEG images can be shown
            if((msg.getMimeType(pos).toLowerCase().indexOf("image/gif") != -1) ||
               (msg.getMimeType(pos).toLowerCase().indexOf("image/jpeg") != -1) ||
               (attachfile.toLowerCase().endsWith(".gif")) || 
               (attachfile.toLowerCase().endsWith(".jpg")))
            {
                // The image dialog is modal, so this call returns only after the viewer is closed.
                new AttachmentsView(parent, (String)msg.attach.elementAt(pos), 
                                    tmp).show();                
            }
       	}
		else if(e.getSource() == close) dispose();
    }

    private static String baseName(String name)
    {
        // Cutting at the last slash or backslash handles both path styles: "a/b\c.gif" gives cut 3
        // and "c.gif", and a name with neither separator gives cut -1 and is returned whole.
        int cut = Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\'));
        return name.substring(cut + 1);
    }
}
