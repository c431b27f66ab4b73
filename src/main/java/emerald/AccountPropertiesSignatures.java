/*
 * Manages signature files in one directory. readList scans the directory for names that accept
 * approves, shows the first line of each file in the list, and stores the file names in items at
 * matching indexes. The button handlers then use the selected index into both: New and Edit open
 * an EditSignature dialog, Delete removes the file and its entries, and Set As Default records the
 * file path and description, which Clear empties. Every handler builds paths from location, and
 * only readList sets it.
 */
package emerald;

import borland.jbcl.layout.XYConstraints;
import borland.jbcl.layout.XYLayout;

import java.awt.Button;
import java.awt.Frame;
import java.awt.List;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FilenameFilter;
import java.util.Vector;

public final class AccountPropertiesSignatures extends Panel implements ActionListener, FilenameFilter {
  XYLayout xYLayout1 = new XYLayout();
  List list = new List();
  Button newSignature = new Button();
  Button edit = new Button();
  Button delete = new Button();
  Button setDefault = new Button();
  Button clear = new Button();
  TextField description = new TextField();

  /**
   * signatureFile holds the full path of the default signature and signatureDescription the text
   * shown for it. Clear resets both to empty.
   */
  String
    signatureFile = new String(),
    signatureDescription = new String();

  private Frame frame;

  /**
   * Holds the file names parallel to the list rows: entry i in items is the file whose description
   * is row i of list. Every add or remove must therefore touch both.
   */
  private Vector items = new Vector();
  private String location = new String();

  public AccountPropertiesSignatures(Frame f) {
    try {
      jbInit();
    }
    catch(Exception e) {
      e.printStackTrace();
    }
    frame = f;
  }

  public void jbInit() throws Exception {
    xYLayout1.setWidth(365);
    xYLayout1.setHeight(319);

    newSignature.setLabel("New");
    edit.setLabel("Edit");
    delete.setLabel("Delete");
    setDefault.setLabel("Set As Default");
    clear.setLabel("Clear");
    description.setEditable(false);

    setLayout(xYLayout1);
    add(list, new XYConstraints(9, 8, 278, 272));
    add(newSignature, new XYConstraints(296, 8, 60, 22));
    add(edit, new XYConstraints(296, 37, 60, 22));
    add(delete, new XYConstraints(296, 66, 60, 24));
    add(setDefault, new XYConstraints(9, 288, 100, 24));
    add(clear, new XYConstraints(295, 288, 60, 24));
    add(description, new XYConstraints(117, 288, 168, -1));

    newSignature.addActionListener(this);
    edit.addActionListener(this);
    delete.addActionListener(this);
    clear.addActionListener(this);
    setDefault.addActionListener(this);
  }

  public void actionPerformed(ActionEvent e) {
    if (e.getSource() == newSignature) {
      EditSignature signature = new EditSignature(frame);
      // The dialog is given the current directory, and after a true result the whole list is
      // reread so that a new file shows with its description.
      signature.location = location;
      if (signature.doModal()) {
        readList(location);
      }
    }
    else if (e.getSource() == edit) {
      int pos = list.getSelectedIndex();
      if (pos == -1) {
        return;
      }
      EditSignature signature = new EditSignature(frame);
      // Loads the selected file into the dialog. On success only the visible row is replaced,
      // because the file name stored in items stays the same.
      signature.read(location, (String)items.elementAt(pos));
      if (signature.doModal()) {
        list.replaceItem(signature.description.getText(), pos);
        list.select(pos);
      }
    }
    else if (e.getSource() == delete) {
      int pos = list.getSelectedIndex();
      if (pos != -1) {
        // The file is deleted first, and then the list row and the items entry at the same index
        // are removed, which keeps the two in step.
        File f = new File(location + "/" + items.elementAt(pos));
        f.delete();
        list.remove(pos);
        items.removeElementAt(pos);
      }
    }
    else if (e.getSource() == clear) {
      signatureFile = "";
      signatureDescription = "";
      description.setText(signatureDescription);
    }
    else if (e.getSource() == setDefault) {
      int pos = list.getSelectedIndex();
      if (pos != -1) {
        // The path is location plus "/" plus the stored name. For example, location "sigs" and
        // file "sign1.txt" give "sigs/sign1.txt".
        signatureFile = location + "/" + items.elementAt(pos);
        signatureDescription = list.getSelectedItem();
        description.setText(signatureDescription);
      }
    }
  }

  void readList(String location) {
    File dir;
    TextFile f;
    String fileNames[] = null;

    try {
      dir = new File(location);
      // dir.list returns null when the path is not a readable directory. In that case, or if
      // listing throws, the method returns without touching location or the current rows.
      fileNames = dir.list(this);
      if (fileNames == null) {
        return;
      }
    }
    catch (Exception e) {
      return;
    }

    // location is updated only after a successful listing, so a bad path leaves the previous
    // directory in use.
    this.location = location;
    list.removeAll();
    items.removeAllElements();

    // the first line of each signature file is its description
    for (int i = 0; i < fileNames.length; i++) {
      // Each file is opened and closed in turn, and its row and file name are appended together so
      // their indexes stay equal.
      f = new TextFile(location + "/" + fileNames[i]);
      list.add(f.readLine());
      f.close();
      items.addElement(fileNames[i]);
    }
  }

  public boolean accept(File dir, String name) {
    // Both tests use the lowercased name, so "Sign1.TXT" is accepted while "signature.doc" is not.
    if (name.toLowerCase().startsWith("sign") && name.toLowerCase().endsWith(".txt")) {
      return true;
    }
    return false;
  }
}
