/*
 * Displays one decoded image file in a modal dialog titled with the attachment's name and sized to
 * the image. The image is loaded before jbInit so the panel takes the image's preferred size, and
 * setImage can later swap the picture, resize the panel and recenter the dialog.
 */
package emerald;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Panel;
import java.awt.Toolkit;
import java.awt.event.WindowEvent;

public class AttachmentsView extends Dialog {
    Panel panel1 = new Panel();
    ImagePanel imageControl1 = new ImagePanel();
    BorderLayout borderLayout1 = new BorderLayout();

    public AttachmentsView(Frame parent, String name, String file) {
        super(parent,
              "View Attachments"+" - "+name,
              true);
        enableEvents(AWTEvent.WINDOW_EVENT_MASK);
        try {
            // A load failure is ignored, so the dialog is still built.
            imageControl1.setImageName(file);
        }
        catch(Exception e) {}
        try {
            jbInit();
            add(panel1);
            pack();
        }
        catch(Exception ex) {
            ex.printStackTrace();
        }
    }
    void jbInit() throws Exception {
        panel1.setLayout(borderLayout1);
        imageControl1.setAlignment(34);
        imageControl1.setBackground(Color.black);
        panel1.add(imageControl1, BorderLayout.CENTER);
        panel1.setSize(imageControl1.getPreferredSize());
    }

    public void setImage(String file)
    {
        try {
            imageControl1.setImageName(file);
          }
          catch(Exception e) {}
          // Invalidating the panel marks it for relayout at the new image size.
          panel1.setSize(imageControl1.getPreferredSize());
          panel1.invalidate();

          // Centering uses the dialog's current size clamped to the screen, so the origin is never
          // negative.
          Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
          Dimension frameSize = getSize();
          if (frameSize.height > screenSize.height)
            frameSize.height = screenSize.height;
          if (frameSize.width > screenSize.width)
            frameSize.width = screenSize.width;
          setLocation((screenSize.width - frameSize.width) / 2, (screenSize.height - frameSize.height) / 2);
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
}
