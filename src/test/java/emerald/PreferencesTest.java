/*
 * Checks File > Preferences end to end: it fills every page of the dialog, presses OK, and then
 * looks at the running window, at mailer.INI read back fresh, and at a new dialog filled from that
 * file. Before that, a bad number entry shows that OK stops with nothing changed. The same clean()
 * runs before and after the test, so no mailer.INI or account is left between runs.
 */
package emerald;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.util.List;
import java.util.Vector;

import jclass.bwt.JCOutlinerNode;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/** File > Preferences...: every page is saved to mailer.INI, applied, and shown again when reopened. */
class PreferencesTest {

  @BeforeEach
  @AfterEach
  void clean() {
    TestWork.clean();
  }

  @Test
  @Timeout(60)
  void pagesSavedAppliedAndReadBack() throws Exception {
    // An account must exist so the tree has an account node to select. The dialog is not expected
    // to contact either port.
    TestWork.mailAccount(true, 110, 25, "joe", "secret");
    MailClient frame = TestWork.startClient();
    // The frame is disposed even when an assert fails. The file checks run after the frame is
    // gone.
    try {
      // A non-numeric number field keeps the dialog open with nothing written, so Cancel leaves all.
      int seconds = frame.mailerCfg.seconds;
      TestWork.answer(Preferences.class, dialog -> {
        ((PreferencesGeneral) TestWork.field(dialog, "general")).seconds.setText("9");
        ((PreferencesFirewall) TestWork.field(dialog, "firewall")).socksPort.setText("x");
        // "x" in the SOCKS port makes OK throw NumberFormatException. It is caught here so Cancel
        // can still close the dialog.
        try {
          dialog.actionPerformed(new ActionEvent(TestWork.field(dialog, "ok"), 0, ""));
        } catch (NumberFormatException e) {
        }
        dialog.actionPerformed(new ActionEvent(TestWork.field(dialog, "cancel"), 0, ""));
      });
      TestWork.press(frame, "menuFilePreferences");
      // The seconds field was set to 9 before the failed OK, yet the setting is unchanged.
      assertEquals(seconds, frame.mailerCfg.seconds);

      // With the account node selected no folder is shown; the dialog still applies everything.
      frame.folderTree.selectNode((JCOutlinerNode) frame.folderTree.getRootNode().getChildren().elementAt(0), null);
      TestWork.answer(Preferences.class, dialog -> {
        PreferencesGeneral general = (PreferencesGeneral) TestWork.field(dialog, "general");
        general.seconds.setText("9");
        general.wrap.setState(false);
        general.wrapColumn.setText("60");
        general.defaultCharset.select(1);
        general.applyFilters.setState(true);
        general.quoteReply.setState(false);
        general.standard.setState(true);
        general.nextMessage.setState(true);
        ((PreferencesConfirmations) TestWork.field(dialog, "confirmations")).programClose.setState(false);
        // Message List: select Size among the fields shown and press Remove.
        PreferencesMessageList list = (PreferencesMessageList) TestWork.field(dialog, "messageList");
        // The shown list has eight fields here: after Remove, seven stay and Size moves to the
        // not-shown list.
        list.shown.select(7);
        dialog.actionPerformed(new ActionEvent(list.remove, 0, ""));
        PreferencesFonts fonts = (PreferencesFonts) TestWork.field(dialog, "fonts");
        fonts.folderTreeSize.setText("14");
        fonts.messageListSize.setText("16");
        PreferencesFirewall firewall = (PreferencesFirewall) TestWork.field(dialog, "firewall");
        firewall.useSocks.setChecked(true);
        firewall.socksName.setText("socks.example.org");
        firewall.socksPort.setText("1081");
        ((PreferencesBrowser) TestWork.field(dialog, "browser")).browser.setText("mybrowser");
        // OK with all values valid writes mailer.INI and applies the settings to the open window.
        dialog.actionPerformed(new ActionEvent(TestWork.field(dialog, "ok"), 0, ""));
      });
      TestWork.press(frame, "menuFilePreferences");
      // The program applies the fonts at once.
      assertEquals(14, frame.folderTree.getFont().getSize());
      assertEquals(16, frame.messageList.getFont().getSize());
      // displayStyle holds 2 after Standard was chosen on the General page.
      assertEquals(2, TestWork.field(frame, "displayStyle"));
    } finally {
      frame.dispose();
    }

    // A new MailerConfiguration reads the file, so these asserts check what was written, not the
    // live object.
    MailerConfiguration cfg = new MailerConfiguration("mailer.INI");
    assertEquals(9, cfg.seconds);
    assertFalse(cfg.wrap || cfg.quoteReply || cfg.programClose);
    assertEquals(60, cfg.wrapColumn);
    // Charset index 1 from the page is stored as the encoding name ISO8859_1.
    assertEquals("ISO8859_1", cfg.defaultEncoding);
    assertTrue(cfg.filterMessages);
    assertEquals(1, cfg.afterDeleteDisplay);
    Vector<String> labels = new Vector<>();
    for (int i = 0; i < cfg.getColumns(); i++)
      labels.addElement(cfg.getColumnLabel(i));
    // The columns follow the shown list's order, with Size gone.
    assertEquals(List.of("R", "A", "Subject", "From Name", "From Email", "Date", "Time"), labels);
    assertEquals(14, cfg.fontSize[MailerConfiguration.FOLDER_TREE]);
    assertEquals(16, cfg.fontSize[MailerConfiguration.MESSAGE_LIST]);
    assertEquals(MailerConfiguration.FW_SOCKS, cfg.getFirewallType());
    assertEquals("socks.example.org", cfg.getSocksName());
    assertEquals(1081, cfg.getSocksPort());
    assertEquals("mybrowser", cfg.browserCommand);

    // Opened again, the dialog shows what was saved.
    Preferences dialog = new Preferences(new Frame());
    // mailerCfg must be set before initDialog, which fills the pages from it.
    dialog.mailerCfg = cfg;
    dialog.initDialog();
    PreferencesGeneral general = (PreferencesGeneral) TestWork.field(dialog, "general");
    assertEquals("9", general.seconds.getText());
    assertEquals(1, general.defaultCharset.getSelectedIndex());
    assertTrue(general.applyFilters.getState() && general.nextMessage.getState());
    assertFalse(((PreferencesConfirmations) TestWork.field(dialog, "confirmations")).programClose.getState());
    PreferencesMessageList list = (PreferencesMessageList) TestWork.field(dialog, "messageList");
    assertEquals(7, list.shown.getItemCount());
    assertTrue(List.of(list.notShown.getItems()).contains("Size"));
    assertEquals("16", ((PreferencesFonts) TestWork.field(dialog, "fonts")).messageListSize.getText());
    PreferencesFirewall firewall = (PreferencesFirewall) TestWork.field(dialog, "firewall");
    assertTrue(firewall.useSocks.isChecked());
    assertEquals("1081", firewall.socksPort.getText());
    assertEquals("mybrowser", ((PreferencesBrowser) TestWork.field(dialog, "browser")).browser.getText());
    ((Frame) dialog.getParent()).dispose();
  }
}
