package emerald;

import java.io.File;
import java.text.DecimalFormat;
import java.util.Vector;

/**
 * Account specific data, kept in the "settings" file of the account directory. The file holds
 * "[Section]" headers followed by "Key=value" lines, each section ending at a blank line. Every
 * filter, alias and MultiPOP entry gets a section of its own, in list order. The sections
 * [General], [News] and [Messages] are never used, because FolderData reads this file too when a
 * folder is created directly below the account.
 */
public final class AccountData
{
  private static final String FILTER_KEYS[] = {"Name", "Boolean", "Field0", "Search0", "Field1",
    "Search1", "Action0", "Target0", "Text0", "Action1", "Target1", "Text1", "Action2", "Target2",
    "Text2", "Action3", "Target3", "Text3"};
  private static final String ALIAS_KEYS[] = {"Description", "FromEmail", "FromRealName",
    "ReplyToEmail", "ReplyToRealName"};
  private static final String MULTIPOP_KEYS[] = {"Description", "Server", "Port", "UserID",
    "Password", "LeaveOnServer", "UseUidl", "SkipBigger", "SkipSize", "LastReceived"};

  private String location = "";
  private String description = "";
  private String fromEmail = "";
  private String fromRealName = "";
  private String replyToEmail = "";
  private String replyToRealName = "";
  private String popReceiveServer = "";
  private int popReceivePort = 110;
  private String popReceiveUserID = "";
  private String popReceivePassword = "";
  private boolean leaveOnServer = false;
  private int lastReceived = 0;
  private String smtpSendServer = "";
  private int smtpSendPort = 25;
  private boolean saveCopy = true;
  private boolean verifyPop3 = false;
  private boolean singleSend = false;
  private String signatureFile = "";
  private String signatureDescription = "";
  /**
   * Each entry is a String array with one value per key of FILTER_KEYS, ALIAS_KEYS or
   * MULTIPOP_KEYS; numbers are kept in decimal form.
   */
  private Vector filters = new Vector();
  private Vector aliases = new Vector();
  private Vector multipops = new Vector();

  boolean newsAccount = false;
  boolean imap4 = false;
  boolean useUidl = false;
  boolean skipBigger = false;
  int skipSize = 50;
  boolean checkMail = false;
  int checkMinutes = 10;
  boolean checkAtStartup = false;
  boolean openFolder = true;
  /** IMAP4 server folders chosen with Folder > Set As. */
  String sentMailFolder = "";
  String outboxFolder = "";
  String draftsFolder = "";

  // Runtime state, never written and kept by reload().
  /** Time of the last check; -1 while a check runs. Starting at now delays the first check. */
  long lastCheckTime = System.currentTimeMillis();
  Imap4 server = null;
  String temporaryUser = "";
  String temporaryPassword = "";


  public AccountData()
  {
  }

  /**
   *  Reads the account at location. A location without a settings file gives the defaults.
   */
  public AccountData(String location)
  {
    this(location, false);
  }

  /**
   *  Reads the account at location; newsAccount chooses the defaults used when there is no
   *  settings file, as for a new account, whose location is null.
   */
  public AccountData(String location, boolean newsAccount)
  {
    this.newsAccount = newsAccount;
    if(newsAccount)
      popReceivePort = 119;
    if(location != null)
      this.location = location;
    read();
  }


  /**
   *  Creates the first free acctNNNN directory in the working directory with its system folders:
   *  all five for POP3 and news accounts, the local outbox and drafts for IMAP4 accounts.
   */
  public void create(boolean pop3)
  {
    DecimalFormat form = new DecimalFormat("0000");
    int number = 1;

    while(new File("acct" + form.format(number)).exists())
      number++;

    location = "acct" + form.format(number);
    new File(location).mkdir();
    imap4 = !pop3;

    if(pop3)
      createFolder("inbox", "Inbox", false);
    createFolder("outbox", "Outbox", true);
    if(pop3)
      createFolder("sent", "Sent Mail", true);
    createFolder("drafts", "Drafts", true);
    if(pop3)
      createFolder("trash", "Trash", false);

    update();
  }

  /**
   *  Writes a system folder with a settings file in FolderData's format, which has no setter for
   *  the System flag.
   */
  private void createFolder(String name, String folderDescription, boolean swapFromTo)
  {
    new File(location + "/" + name).mkdir();
    TextFile file = new TextFile(location + "/" + name + "/settings");
    file.writeLine("[General]");
    file.writeLine("Description=" + folderDescription);
    file.writeLine("Password=");
    file.writeLine("System=true");
    file.writeLine("SwapFromTo=" + swapFromTo);
    file.writeLine("UnreadMailIcon=true");
    file.writeLine("AnyMailIcon=false");
    file.writeLine("OpenFolder=true");
    file.writeLine("");
    file.writeLine("[News]");
    file.writeLine("DeleteReaded=false");
    file.writeLine("AfterDays=5");
    file.writeLine("");
    file.writeLine("[Messages]");
    file.writeLine("Total=0");
    file.writeLine("Unreaded=0");
    file.writeLine("LastReceived=0");
    file.writeLine("");
    file.close();
  }


  /**
   *  Writes the account settings; does nothing without a location.
   */
  public void update()
  {
    if(location.length() == 0)
      return;

    // Deleted first, because the file is rewritten in place and would keep old bytes at its end.
    new File(location + "/settings").delete();
    TextFile file = new TextFile();
    if(!file.open(location + "/settings"))
      return;

    file.writeLine("[Account]");
    file.writeLine("Description=" + description);
    file.writeLine("NewsAccount=" + newsAccount);
    file.writeLine("Imap4=" + imap4);
    file.writeLine("OpenFolder=" + openFolder);
    file.writeLine("");
    file.writeLine("[Identity]");
    file.writeLine("FromEmail=" + fromEmail);
    file.writeLine("FromRealName=" + fromRealName);
    file.writeLine("ReplyToEmail=" + replyToEmail);
    file.writeLine("ReplyToRealName=" + replyToRealName);
    file.writeLine("");
    file.writeLine("[Receive]");
    file.writeLine("Server=" + popReceiveServer);
    file.writeLine("Port=" + popReceivePort);
    file.writeLine("UserID=" + popReceiveUserID);
    file.writeLine("Password=" + popReceivePassword);
    file.writeLine("LeaveOnServer=" + leaveOnServer);
    file.writeLine("UseUidl=" + useUidl);
    file.writeLine("SkipBigger=" + skipBigger);
    file.writeLine("SkipSize=" + skipSize);
    file.writeLine("CheckMail=" + checkMail);
    file.writeLine("CheckMinutes=" + checkMinutes);
    file.writeLine("CheckAtStartup=" + checkAtStartup);
    file.writeLine("LastReceived=" + lastReceived);
    file.writeLine("");
    file.writeLine("[Send]");
    file.writeLine("Server=" + smtpSendServer);
    file.writeLine("Port=" + smtpSendPort);
    file.writeLine("SaveCopy=" + saveCopy);
    file.writeLine("VerifyPop3=" + verifyPop3);
    file.writeLine("SingleSend=" + singleSend);
    file.writeLine("");
    file.writeLine("[Signature]");
    file.writeLine("File=" + signatureFile);
    file.writeLine("Description=" + signatureDescription);
    file.writeLine("");
    file.writeLine("[Imap4Folders]");
    file.writeLine("SentMail=" + sentMailFolder);
    file.writeLine("Outbox=" + outboxFolder);
    file.writeLine("Drafts=" + draftsFolder);
    file.writeLine("");
    writeEntries(file, "[Filter]", FILTER_KEYS, filters);
    writeEntries(file, "[Alias]", ALIAS_KEYS, aliases);
    writeEntries(file, "[MultiPOP]", MULTIPOP_KEYS, multipops);

    file.close();
  }

  private void writeEntries(TextFile file, String section, String keys[], Vector entries)
  {
    for(int i = 0; i < entries.size(); i++)
    {
      String values[] = (String[]) entries.elementAt(i);
      file.writeLine(section);
      for(int j = 0; j < keys.length; j++)
        file.writeLine(keys[j] + "=" + values[j]);
      file.writeLine("");
    }
  }


  /**
   *  Re-reads the settings. The runtime fields (server, lastCheckTime and the temporary user and
   *  password) are kept.
   */
  public void reload()
  {
    filters.removeAllElements();
    aliases.removeAllElements();
    multipops.removeAllElements();
    read();
  }

  /**
   *  Reads location/settings if it exists; reading never creates a file. Unknown keys are
   *  skipped, missing keys keep their values and a bad number keeps the old one.
   */
  private void read()
  {
    if(location.length() == 0 || !new File(location + "/settings").isFile())
      return;

    TextReader file = new TextReader(location + "/settings");
    String section = "";
    String line;

    while((line = file.readLine()) != null)
    {
      int pos = line.indexOf('=');

      if(line.startsWith("["))
      {
        section = line;
        if(section.equals("[Filter]"))
          addFilter();
        else if(section.equals("[Alias]"))
          addAlias();
        else if(section.equals("[MultiPOP]"))
          addMultipop();
      }
      else if(line.length() == 0)
        section = "";
      else if(pos != -1)
        setValue(section, line.substring(0, pos), line.substring(pos + 1));
    }

    file.close();
  }

  private void setValue(String section, String key, String value)
  {
    boolean flag = value.equals("true");

    if(section.equals("[Filter]"))
      setEntry((String[]) filters.lastElement(), FILTER_KEYS, key, value);
    else if(section.equals("[Alias]"))
      setEntry((String[]) aliases.lastElement(), ALIAS_KEYS, key, value);
    else if(section.equals("[MultiPOP]"))
      setEntry((String[]) multipops.lastElement(), MULTIPOP_KEYS, key, value);
    else switch(section + key)
    {
      case "[Account]Description": description = value; break;
      case "[Account]NewsAccount": newsAccount = flag; break;
      case "[Account]Imap4": imap4 = flag; break;
      case "[Account]OpenFolder": openFolder = flag; break;
      case "[Identity]FromEmail": fromEmail = value; break;
      case "[Identity]FromRealName": fromRealName = value; break;
      case "[Identity]ReplyToEmail": replyToEmail = value; break;
      case "[Identity]ReplyToRealName": replyToRealName = value; break;
      case "[Receive]Server": popReceiveServer = value; break;
      case "[Receive]Port": popReceivePort = toInt(value, popReceivePort); break;
      case "[Receive]UserID": popReceiveUserID = value; break;
      case "[Receive]Password": popReceivePassword = value; break;
      case "[Receive]LeaveOnServer": leaveOnServer = flag; break;
      case "[Receive]UseUidl": useUidl = flag; break;
      case "[Receive]SkipBigger": skipBigger = flag; break;
      case "[Receive]SkipSize": skipSize = toInt(value, skipSize); break;
      case "[Receive]CheckMail": checkMail = flag; break;
      case "[Receive]CheckMinutes": checkMinutes = toInt(value, checkMinutes); break;
      case "[Receive]CheckAtStartup": checkAtStartup = flag; break;
      case "[Receive]LastReceived": lastReceived = toInt(value, lastReceived); break;
      case "[Send]Server": smtpSendServer = value; break;
      case "[Send]Port": smtpSendPort = toInt(value, smtpSendPort); break;
      case "[Send]SaveCopy": saveCopy = flag; break;
      case "[Send]VerifyPop3": verifyPop3 = flag; break;
      case "[Send]SingleSend": singleSend = flag; break;
      case "[Signature]File": signatureFile = value; break;
      case "[Signature]Description": signatureDescription = value; break;
      case "[Imap4Folders]SentMail": sentMailFolder = value; break;
      case "[Imap4Folders]Outbox": outboxFolder = value; break;
      case "[Imap4Folders]Drafts": draftsFolder = value; break;
    }
  }

  private void setEntry(String values[], String keys[], String key, String value)
  {
    for(int j = 0; j < keys.length; j++)
      if(keys[j].equals(key))
        values[j] = value;
  }

  private int toInt(String value, int fallback)
  {
    try
    {
      return Integer.parseInt(value.trim());
    }
    catch(NumberFormatException e)
    {
      return fallback;
    }
  }


  public String getLocation()
  {
    return location;
  }

  public String getDescription()
  {
    return description;
  }

  public void setDescription(String description)
  {
    this.description = description;
  }

  public String getFromEmail()
  {
    return fromEmail;
  }

  public void setFromEmail(String fromEmail)
  {
    this.fromEmail = fromEmail;
  }

  public String getFromRealName()
  {
    return fromRealName;
  }

  public void setFromRealName(String fromRealName)
  {
    this.fromRealName = fromRealName;
  }

  public String getReplyToEmail()
  {
    return replyToEmail;
  }

  public void setReplyToEmail(String replyToEmail)
  {
    this.replyToEmail = replyToEmail;
  }

  public String getReplyToRealName()
  {
    return replyToRealName;
  }

  public void setReplyToRealName(String replyToRealName)
  {
    this.replyToRealName = replyToRealName;
  }


  /** The POP3, IMAP4 or NNTP server. */
  public String getPopReceiveServer()
  {
    return popReceiveServer;
  }

  public void setPopReceiveServer(String server)
  {
    popReceiveServer = server;
  }

  public int getPopReceivePort()
  {
    return popReceivePort;
  }

  /**
   *  Takes the text of the port field; text that is not a number gives the standard port.
   */
  public void setPopReceivePort(String port)
  {
    popReceivePort = toInt(port, newsAccount ? 119 : (imap4 ? 143 : 110));
  }

  public String getPopReceiveUserID()
  {
    return popReceiveUserID;
  }

  public void setPopReceiveUserID(String userID)
  {
    popReceiveUserID = userID;
  }

  public String getPopReceivePassword()
  {
    return popReceivePassword;
  }

  public void setPopReceivePassword(String password)
  {
    popReceivePassword = password;
  }

  public boolean leaveAllMailOnServer()
  {
    return leaveOnServer;
  }

  public void leaveAllMailOnServer(boolean leave)
  {
    leaveOnServer = leave;
  }

  public int getLastReceived()
  {
    return lastReceived;
  }

  public void setLastReceived(int receivedNumber)
  {
    lastReceived = receivedNumber;
  }


  public String getSmtpSendServer()
  {
    return smtpSendServer;
  }

  public void setSmtpSendServer(String server)
  {
    smtpSendServer = server;
  }

  public int getSmtpSendPort()
  {
    return smtpSendPort;
  }

  /**
   *  Takes the text of the port field; text that is not a number gives 25.
   */
  public void setSmtpSendPort(String port)
  {
    smtpSendPort = toInt(port, 25);
  }

  public boolean saveCopyOfOutgoingMail()
  {
    return saveCopy;
  }

  public void saveCopyOfOutgoingMail(boolean save)
  {
    saveCopy = save;
  }

  public boolean verifyPop3BeforeSending()
  {
    return verifyPop3;
  }

  public void verifyPop3BeforeSending(boolean verify)
  {
    verifyPop3 = verify;
  }

  public boolean singleSendMessages()
  {
    return singleSend;
  }

  public void singleSendMessages(boolean single)
  {
    singleSend = single;
  }


  /** The default signature as a path such as acct0001/sign0001.txt, or "". */
  public String getSignatureFile()
  {
    return signatureFile;
  }

  public String getSignatureDescription()
  {
    return signatureDescription;
  }

  public void setSignature(String file, String description)
  {
    signatureFile = file;
    signatureDescription = description;
  }


  public int getFilterNumber()
  {
    return filters.size();
  }

  /** Appends a filter that searches nothing and has no actions (action -1). */
  public void addFilter()
  {
    filters.addElement(new String[] {"", "0", "0", "", "0", "", "-1", "", "", "-1", "", "", "-1",
      "", "", "-1", "", ""});
  }

  public void removeAllFilters()
  {
    filters.removeAllElements();
  }

  private String filter(int i, int slot)
  {
    return ((String[]) filters.elementAt(i))[slot];
  }

  private void setFilter(String value, int i, int slot)
  {
    ((String[]) filters.elementAt(i))[slot] = value;
  }

  public String getFilterName(int i)
  {
    return filter(i, 0);
  }

  public void setFilterName(String name, int i)
  {
    setFilter(name, i, 0);
  }

  /** "0" first condition only, "1" either condition, "2" both. */
  public String getFilterBoolean(int i)
  {
    return filter(i, 1);
  }

  public void setFilterBoolean(String kind, int i)
  {
    setFilter(kind, i, 1);
  }

  /** Header searched by condition j (0 or 1). */
  public int getFilterField(int i, int j)
  {
    return toInt(filter(i, 2 + 2 * j), 0);
  }

  public void setFilterField(int field, int i, int j)
  {
    setFilter("" + field, i, 2 + 2 * j);
  }

  public String getFilterSearch(int i, int j)
  {
    return filter(i, 3 + 2 * j);
  }

  public void setFilterSearch(String search, int i, int j)
  {
    setFilter(search, i, 3 + 2 * j);
  }

  /** Action j (0 to 3) of filter i; -1 is none. */
  public int getFilterAction(int i, int j)
  {
    return toInt(filter(i, 6 + 3 * j), -1);
  }

  public void setFilterAction(int action, int i, int j)
  {
    setFilter("" + action, i, 6 + 3 * j);
  }

  public String getFilterTarget(int i, int j)
  {
    return filter(i, 7 + 3 * j);
  }

  public void setFilterTarget(String target, int i, int j)
  {
    setFilter(target, i, 7 + 3 * j);
  }

  public String getFilterText(int i, int j)
  {
    return filter(i, 8 + 3 * j);
  }

  public void setFilterText(String text, int i, int j)
  {
    setFilter(text, i, 8 + 3 * j);
  }


  public int getAliasNumber()
  {
    return aliases.size();
  }

  public void addAlias()
  {
    aliases.addElement(new String[] {"", "", "", "", ""});
  }

  public void removeAllAlias()
  {
    aliases.removeAllElements();
  }

  /** Field f of alias i: description, from email, from name, reply-to email, reply-to name. */
  public String getAliasField(int f, int i)
  {
    return ((String[]) aliases.elementAt(i))[f];
  }

  public void setAliasField(String value, int f, int i)
  {
    ((String[]) aliases.elementAt(i))[f] = value;
  }

  /** Alias i as a From value, shaped like the account's own entry. */
  public String getAlias(int i)
  {
    String email = getAliasField(1, i);
    String name = getAliasField(2, i);
    return "\"" + (name.length() > 0 ? name : email) + "\" <" + email + ">";
  }


  public int getMultipopNumber()
  {
    return multipops.size();
  }

  public void addMultipop()
  {
    multipops.addElement(new String[] {"", "", "110", "", "", "0", "0", "0", "50", "0"});
  }

  public void removeAllMultipop()
  {
    multipops.removeAllElements();
  }

  /**
   *  Field f of entry i: description, server, port, user, password, leave on server, UIDL, skip
   *  bigger, skip size, last received. The flags are "1" or "0".
   */
  public String getMultipopField(int f, int i)
  {
    return ((String[]) multipops.elementAt(i))[f];
  }

  public void setMultipopField(String value, int f, int i)
  {
    ((String[]) multipops.elementAt(i))[f] = value;
  }
}
