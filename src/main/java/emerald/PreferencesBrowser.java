/*
 * Holds the web browser command on the Browser tab. Preferences loads browserCommand into the
 * browser field and reads it back on Ok, while the Browse button lets the user pick a file to fill
 * that field.
 */
package emerald;

import borland.jbcl.layout.XYConstraints;
import borland.jbcl.layout.XYLayout;

import java.awt.Button;
import java.awt.CheckboxGroup;
import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/** The Browser tab of the Preferences dialog. */
public final class PreferencesBrowser extends Panel implements ActionListener {
  XYLayout xYLayout1 = new XYLayout();
  Frame frame;
  CheckboxGroup checkboxGroup1 = new CheckboxGroup();
  Label label1 = new Label();
  TextField browser = new TextField();
  Button browse = new Button();

  public PreferencesBrowser(Frame parent) {
    try {
      jbInit();
    } catch(Exception ex) {
      ex.printStackTrace();
    }
    // frame is set after jbInit and is used only as the owner of the file dialog when Browse is
    // clicked.
    frame=parent;
  }

  public void jbInit() throws Exception {
    xYLayout1.setWidth(435);
    xYLayout1.setHeight(323);
    label1.setText("Web Browser Command");
    browse.setLabel("Browse");
    setLayout(xYLayout1);
    add(label1, new XYConstraints(16, 18, 212, -1));
    add(browser, new XYConstraints(12, 42, 407, -1));
    add(browse, new XYConstraints(350, 72, 70, 26));
    browse.addActionListener(this);    
  }
  
  public void actionPerformed(ActionEvent ae) {
    if(ae.getSource()==browse) {
      FileDialog fd=new FileDialog(frame, "Set Web Browser...", FileDialog.LOAD);
      fd.setFile("*.exe");
      fd.show();
      // getFile is null when the user cancels, which leaves the field unchanged. Otherwise a
      // separator is added if the directory lacks one, so "/usr/bin" and "x" give "/usr/bin/x".
      if(fd.getFile()!=null) {
        String path=fd.getDirectory();
        if(!path.endsWith("/") && !path.endsWith("\\"))
          path=path+"/";
        path=path+fd.getFile();
        browser.setText(path);
        browser.requestFocus();
      }
    }
  }
}
