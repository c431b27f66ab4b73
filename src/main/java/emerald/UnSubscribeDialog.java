/*
 * Asks the user for a folder name in a fixed-layout dialog and reports whether Ok or Cancel closed
 * it. The constructor builds the components in jbInit, packs the dialog and centres it on screen.
 * doModal shows the dialog and returns result, which actionPerformed sets before disposing. The
 * typed name stays in the folder field for the caller to read afterwards.
 */
package emerald;

import borland.jbcl.control.LabelControl;
import borland.jbcl.layout.XYConstraints;
import borland.jbcl.layout.XYLayout;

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

public final class UnSubscribeDialog extends Dialog implements ActionListener {
  XYLayout        xYLayout1       = new XYLayout();
  Panel           panel1          = new Panel();
  Button          button1         = new Button();
  Button          button2         = new Button();
  /**
   * Stays false unless Ok is pressed, so any other way of closing counts as a cancel.
   */
  private boolean result          = false;
  LabelControl    labelControl2   = new LabelControl();
  TextField       folder          = new TextField();
  Label           label1          = new Label();
  Label           label2          = new Label();

  /** Construct the dialog */
  public UnSubscribeDialog(Frame parent, String title, boolean modal) {
    super(parent, title, modal);
    try {
      jbInit();
      add( panel1 );
      pack();
    }
    catch(Exception e) { e.printStackTrace(); }
    //Center the window
    Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
    Dimension frameSize = this.getSize();
    // Clamping keeps both offsets from going negative; a 300-wide dialog on a 1024-wide screen
    // gets x = (1024 - 300) / 2 = 362.
    if (frameSize.height > screenSize.height) frameSize.height = screenSize.height;
    if (frameSize.width > screenSize.width) frameSize.width = screenSize.width;
    this.setLocation((screenSize.width - frameSize.width) / 2, (screenSize.height - frameSize.height) / 2);
  }

  /** Construct a modal dialog with the default title */
  public UnSubscribeDialog(Frame parent) {
    this(parent, "IMAP Manager", true);
  }

  /** Construct a dialog with the default title and the given modality */
  public UnSubscribeDialog(Frame parent, boolean modal) {
    this(parent, "IMAP Manager", modal);
  }

  /** Construct a modal Dialog with a title */
  public UnSubscribeDialog(Frame parent, String title) {
    this( parent, title, true );
  }

  /** Component initialization */
  public void jbInit() throws Exception  {
    xYLayout1.setWidth( 288 );
    xYLayout1.setHeight( 138 );
    this.setResizable(false);
    button1.setLabel( "Ok" );
    button1.addActionListener( this );
    button2.setLabel( "Cancel" );
    labelControl2.setText( "Folder Name:" );
    label1.setText( "Please write the name of the folder you want to" );
    label2.setText( "subscribe:" );
    button2.addActionListener( this );
    panel1.setLayout( xYLayout1 );
    panel1.add( label1, new XYConstraints( 8, 8, 272, -1 ) );
    panel1.add( label2, new XYConstraints( 8, 26, 260, -1 ) );
    panel1.add( labelControl2, new XYConstraints( 13, 59, 87, -1 ) );
    panel1.add( folder, new XYConstraints( 101, 59, 170, -1 ) );
    panel1.add( button1, new XYConstraints( 65, 104, 70, 24 ) );
    panel1.add( button2, new XYConstraints( 150, 104, 70, 24 ) );
  }

  public boolean doModal() {
    // For a modal dialog, show blocks until dispose runs, so result already holds the button
    // choice. A non-modal dialog returns at once with false.
    show();
    return result;
  }

  public void actionPerformed( ActionEvent evt ) {
    // Both buttons share this listener, so the event source tells them apart.
    if( evt.getSource() == button1 ) {
      result = true;
      this.dispose();
    } else
    if( evt.getSource() == button2 ) {
      result = false;
      this.dispose();
    }
  }
}
