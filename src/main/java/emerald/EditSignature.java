/*
 * Edits a signature kept as a text file whose first line is the description and whose remaining
 * lines are the body. A caller builds the dialog, calls read() to load an existing file, which
 * also fixes the directory and file name that save() writes to, and then calls doModal(). For a
 * modal dialog, doModal() returns true only after Ok has saved the file. When no file name is
 * known, save() picks the first unused signNNNN.txt in the location directory. Ok does nothing
 * while either field is empty.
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
import java.awt.Panel;
import java.awt.TextArea;
import java.awt.TextField;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.text.DecimalFormat;

/**
 *  Signature editor dialog.
 */
public final class EditSignature extends Dialog implements ActionListener
{
  XYLayout xYLayout1 = new XYLayout();
  Panel panel1 = new Panel();
  LabelControl labelControl1 = new LabelControl();
  TextField description = new TextField();
  TextArea text = new TextArea();
  Button ok = new Button();
  Button cancel = new Button();
  boolean state = false;
  String fileName = new String();
  String location = new String();


  /**
   * pack() sizes the dialog from the 500x300 layout. The size is then clamped to the screen and
   * used only to centre the dialog, because setSize is never called with the clamped values. For
   * example, a 1024x768 screen and a 510x330 dialog give a location of (257, 219).
   */
  public EditSignature(Frame frame, String title, boolean modal)
  {
    super(frame, title, modal);

    try
    {
      jbInit();
      add(panel1);
      pack();
    }
    catch (Exception ex)
    {
       ex.printStackTrace();
    }

    Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
    Dimension size = getSize();

    if(size.height > screenSize.height)
       size.height = screenSize.height;

    if(size.width > screenSize.width)
       size.width = screenSize.width;

    setLocation((screenSize.width - size.width) / 2, (screenSize.height - size.height) / 2);
  }


  /**
   *  Constructor.
   *
   *@param  frame  The parent frame.
   */
  public EditSignature(Frame frame)
  {
    this(frame, "Edit Signature", true);
  }

  public EditSignature(Frame frame, boolean modal)
  {
    this(frame, "Edit Signature", modal);
  }


  /**
   *  Constructor.
   *
   *@param  frame  The parent frame.
   *@param  title  The dialog frame title.
   */
  public EditSignature(Frame frame, String title)
  {
    this(frame, title, true);
  }


  /**
   *  Initializes the dialog.
   *
   *@exception  Exception  If the initialization fails.
   */
  public void jbInit() throws Exception
  {
    xYLayout1.setWidth(500);
    xYLayout1.setHeight(300);
    setResizable(false);

    labelControl1.setText("Description:");
    text.setFont(new Font("Courier", Font.PLAIN, 12));
    ok.setLabel("Ok");
    cancel.setLabel("Cancel");

    panel1.setLayout(xYLayout1);
    panel1.add(labelControl1, new XYConstraints(15, 8, 76, -1));
    panel1.add(description, new XYConstraints(91, 8, 398, -1));
    panel1.add(text, new XYConstraints(10, 40, 480, 222));
    panel1.add(ok, new XYConstraints(344, 270, 70, 24));
    panel1.add(cancel, new XYConstraints(421, 270, 70, 24));

    ok.addActionListener(this);
    cancel.addActionListener(this);
  }


  /**
   *  Opens the dialog as a modal dialog.
   *
   *@return    Returns true if task was confirmed, false if it was canceld.
   */
  public boolean doModal()
  {
    // Cleared first so a result from an earlier showing cannot leak through. For a modal dialog,
    // show() blocks until actionPerformed calls dispose(), so state then holds the button choice.
    // A non-modal dialog returns false at once.
    state = false;
    show();

    return state;
  }


  public void read(String location, String fileName)
  {
    String line;
    String body = new String();

    this.location = location;
    this.fileName = fileName;

    TextFile sign = new TextFile(location + "/" + fileName);

    // Each later line is appended with "\n", so a non-empty body always ends in a line break,
    // which save() strips again.
    description.setText(sign.readLine());

    while((line = sign.readLine()) != null)
       body += line + "\n";

    this.text.setText(body);

    sign.close();
  }


  void save()
  {
    TextFile sign;

    // An empty name means a new signature. Numbers are tried from 1 upwards and padded to four
    // digits, so sign0001.txt and sign0002.txt existing gives sign0003.txt. Above 9999 the name
    // simply grows to five digits.
    if(fileName.length() == 0)
    {
      DecimalFormat form = new DecimalFormat("0000");
      int  number = 1;

      while(true)
      {
        File file = new File(location + "/sign" + form.format(number) + ".txt");

        if(!file.exists())
        {
          fileName = "sign" + form.format(number) + ".txt";
          break;
        }

        number++;
      }
    }
    else
    {
      // The old file is removed so that TextFile opens the same path as a fresh file before the
      // new content goes in.
      File file = new File(location + "/" + fileName);
      file.delete();
    }

    sign = new TextFile(location + "/" + fileName);

    sign.writeLine(description.getText());

    // The body is written only when present. The description line is always written first, so
    // read() finds it on the first line.
    if(text.getText().length() > 0)
    {
      String signText = text.getText();

      // drop the trailing line break added when the signature was read
      if(signText.endsWith("\n"))
         signText = signText.substring(0, signText.length() - 1);

      sign.writeString(signText);
    }

    sign.close();
  }


  public void actionPerformed(ActionEvent event)
  {
    if(event.getSource() == ok)
    {
      // An empty description or body leaves the dialog open and state unchanged, so the user must
      // fill both fields or press Cancel.
      if(description.getText().length() == 0)
         return;

      if(text.getText().length() == 0)
         return;

       save();
       state = true;
       dispose();
    }
    else if(event.getSource() == cancel)
    {
      state = false;
      dispose();
    }
  }

}//EditSignature
