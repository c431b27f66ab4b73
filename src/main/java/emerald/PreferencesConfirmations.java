/*
 * Holds the five checkboxes of the Confirmations tab, stacked 28 pixels apart. Preferences sets
 * each one from the matching mailerCfg flag in initDialog and copies it back on Ok. checkboxGroup1
 * is never attached to any checkbox, so any combination can be checked. actionPerformed is empty
 * and no listener is registered, so the panel reacts to no events itself.
 */
package emerald;

import borland.jbcl.control.CheckboxControl;
import borland.jbcl.layout.XYConstraints;
import borland.jbcl.layout.XYLayout;

import java.awt.CheckboxGroup;
import java.awt.Frame;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/** The Confirmations tab of the Preferences dialog. */
public final class PreferencesConfirmations extends Panel implements ActionListener {
  XYLayout xYLayout1 = new XYLayout();
  Frame frame;
  CheckboxGroup checkboxGroup1 = new CheckboxGroup();
  CheckboxControl programClose = new CheckboxControl();
  CheckboxControl accountDeletion = new CheckboxControl();
  CheckboxControl folderDeletion = new CheckboxControl();
  CheckboxControl messageDeletion = new CheckboxControl();
  CheckboxControl closeOutgoing = new CheckboxControl();

  public PreferencesConfirmations(Frame parent) {
    try {
      jbInit();
    } catch(Exception ex) {
      ex.printStackTrace();
    }
    // frame is stored after the layout is built but is not used anywhere else in this class.
    frame=parent;    
  }

  public void jbInit() throws Exception {
    xYLayout1.setWidth(435);
    xYLayout1.setHeight(323);
    programClose.setLabel("Program close");
    accountDeletion.setLabel("Account deletion");
    folderDeletion.setLabel("Folder deletion");
    messageDeletion.setLabel("Message deletion");
    closeOutgoing.setLabel("Close of outgoing message");
    setLayout(xYLayout1);
    add(programClose, new XYConstraints(15, 16, -1, -1));
    add(accountDeletion, new XYConstraints(15, 44, -1, -1));
    add(folderDeletion, new XYConstraints(15, 72, -1, -1));
    add(messageDeletion, new XYConstraints(15, 100, -1, -1));
    add(closeOutgoing, new XYConstraints(15, 128, -1, -1));
  }
  
  public void actionPerformed(ActionEvent ae) {
  }
}
