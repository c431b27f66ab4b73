/*
 * Holds a mail folder's settings and counters and stores them in a "settings" file inside the
 * folder directory. The file has [General], [News] and [Messages] sections of key=value lines, and
 * each section ends at a blank line. read() loads the file and update() rewrites it whole.
 * create() and createSwapped() treat the current location as a parent directory, make the first
 * free foldNNNN subdirectory, move location into it and write the settings there. countMessages()
 * recounts totals from the folder's "index" file.
 */
package emerald;

import java.io.File;
import java.io.RandomAccessFile;
import java.text.DecimalFormat;
import java.util.StringTokenizer;

  /**
   *  Folder specific data.
   */
  public final class FolderData
  {
    private String location = new String();
    private int    lastReceived = 0;
    private String description = new String();
    private String password = new String();
    private boolean systemFolder = false;
    private boolean swapListing = false;
    /**
     * Defaults to true, so a folder whose settings omit UnreadMailIcon still shows the icon.
     */
    private boolean unreadMail = true;
    private boolean anyMail = false;

    boolean openFolder = true;
    boolean deleteReaded = false;
    /**
     * The default of 5 is kept when the settings have no [News] section.
     */
    int afterDays = 5;

    /**
     * Written to and read from the [Messages] section and recomputed by countMessages().
     */
    int messages = 0;
    int unreaded = 0;


    public FolderData()
    {
    }

    /**
     *  Constructor.
     *
     *@param  location  The folder location.
     */
    public FolderData(String location)
    {
      read(location);
    }


    /**
     *  Reads the folder data.
     *
     *@param  location  The folder location.
     */
    public void read(String location)
    {
      String        line;
      RandomAccessFile file;

      // The location is set even when the settings cannot be read. Opening in "rw" mode creates an
      // empty settings file when none exists, and an empty file leaves every field unchanged.
      this.location = location;

      line = new String();
      file = openFile(location + "/" + "settings");

      if(file != null)
      {
        // Headers must match exactly. Each section reader consumes lines up to the blank line that
        // closes its section, so the sections may come in any order, and lines outside known
        // sections are skipped.
        while((line = readLine(file)) != null)
        {
          if(line.equals("[General]") == true)
          {
            readGeneralSection(file);
          }
          else if(line.equals("[Messages]") == true)
          {
            readMessagesSection(file);
          }
          else if(line.equals("[News]") == true)
          {
            readNewsSection(file);
          }
        }

        closeFile(file);
      }
    }


    /**
     *  Creates a new folder.
     */
    public void create()
    {
      // Numbers are tried from 1 upwards. For example, a location of "/mail" that already holds
      // fold0001 and fold0002 creates /mail/fold0003 and moves location there. All other fields
      // keep their current values and are written by update().
      DecimalFormat form = new DecimalFormat("0000");
      int  number = 1;

      while(true)
      {
        File file = new File(location + "/fold" + form.format(number));

        if(file.exists() == false)
        {
          file.mkdir();
          setLocation(location + "/fold" + form.format(number));
          break;
        }
        else
        {
          number++;
        }
      }

      this.swapListing = false;

      update();
    }


    /**
     *  Creates a new folder and sets the swapFromTo flag on true.
     */
    public void createSwapped()
    {
      DecimalFormat form = new DecimalFormat("0000");
      int  number = 1;

      while(true)
      {
        File file = new File(location + "/fold" + form.format(number));

        if(file.exists() == false)
        {
          file.mkdir();
          setLocation(location + "/fold" + form.format(number));
          break;
        }
        else
        {
          number++;
        }
      }

      // This differs from create() only in storing SwapFromTo=true.
      this.swapListing = true;

      update();
    }


    /**
     *  Writes the folder settings.
     */
    public void update()
    {
      // The old file is deleted because "rw" mode does not truncate. A shorter rewrite would
      // otherwise leave the tail of the old settings behind.
      File file = new File(location + "/settings");
      file.delete();

      RandomAccessFile settings = openFile(location + "/settings");

      if(settings != null)
      {
        writeLine(settings, "[General]");
        writeLine(settings, "Description=" + description);
        writeLine(settings, "Password=" + password);
        writeLine(settings, "System=" + (this.systemFolder ? "true" : "false"));
        writeLine(settings, "SwapFromTo=" + (this.swapListing ? "true" : "false"));
        writeLine(settings, "UnreadMailIcon=" + (this.unreadMail ? "true" : "false"));
        writeLine(settings, "AnyMailIcon=" + (this.anyMail ? "true" : "false"));
        writeLine(settings, "OpenFolder=" + (this.openFolder ? "true" : "false"));
        // The blank line after each section is what the section readers stop on.
        writeLine(settings, "");
        writeLine(settings, "[News]");
        writeLine(settings, "DeleteReaded=" + (this.deleteReaded ? "true" : "false"));
        writeLine(settings, "AfterDays=" + this.afterDays);
        writeLine(settings, "");
        writeLine(settings, "[Messages]");
        writeLine(settings, "Total=" + messages);
        writeLine(settings, "Unreaded=" + unreaded);
        writeLine(settings, "LastReceived=" + lastReceived);
        writeLine(settings, "");

        closeFile(settings);
      }
    }


    /**
     *  Sets folder location.
     *
     *@param  location  The folder location.
     */
    public void setLocation(String location)
    {
      this.location = location;
    }


    /**
     *  Returns folder location.
     *
     *@return    The folder location.
     */
    public String getLocation()
    {
      return location;
    }


    public void setLastReceived(int receivedNumber)
    {
      lastReceived = receivedNumber;
    }


    public int getLastReceived()
    {
      return lastReceived;
    }


    /**
     *  Counts messages and unreaded messages.
     */
    public void countMessages()
    {
      String        line;
      TextFile file;

      messages = 0;
      unreaded = 0;

      file = new TextFile(location + "/" + "index");

      while((line = file.readLine()) != null)
      {
        StringTokenizer tokenizer = new StringTokenizer(line, "\u00fe");

        if(tokenizer.nextToken().equals("0"))
           unreaded++;

        messages++;
      }

      file.close();
    }


    /**
     *  Returns folder description.
     *
     *@return    The folder description.
     */
    public String getDescription()
    {
      return description;
    }


    /**
     *  Sets folder description.
     *
     *@param  description  The folder description.
     */
    public void setDescription(String description)
    {
      this.description = description;
    }


    /**
     *  Returns folder password.
     *
     *@return    The folder password.
     */
    public String getPassword()
    {
      return password;
    }


    /**
     *  Sets folder password.
     *
     *@param  password  The folder password.
     */
    public void setPassword(String password)
    {
      this.password = password;
    }


    /**
     *  Returns a value indicating wether From and To fields should be swapped
     *  in folder listing.
     *
     *@return    True if the From and To fileds shold be swapped, false if not.
     */
    public boolean swapFromTo()
    {
      return swapListing;
    }


    public void swapFromTo(boolean value)
    {
      swapListing = value;
    }


    public boolean getUnreadMailIcon()
    {
      return unreadMail;
    }


    public void setUnreadMailIcon(boolean show)
    {
      unreadMail = show;
    }


    public boolean getAnyMailIcon()
    {
      return anyMail;
    }


    public void setAnyMailIcon(boolean show)
    {
      anyMail = show;
    }


    public boolean isSystemFolder()
    {
      return systemFolder;
    }


    private void readGeneralSection(RandomAccessFile file)
    {
      String line;

      while((line = readLine(file)) != null)
      {
        // Each substring offset equals the key length including "=", for example 12 for
        // "Description=". The boolean keys become true only for the exact value "true". Unknown
        // keys are skipped, and reading stops at a blank line or end of file.
        if(line.startsWith("Description="))
          description = line.substring(12);
        else if(line.startsWith("Password="))
          password = line.substring(9);
        else if(line.startsWith("System="))
          systemFolder = line.substring(7).equals("true");
        else if(line.startsWith("SwapFromTo="))
          swapListing = line.substring(11).equals("true");
        else if(line.startsWith("UnreadMailIcon="))
          unreadMail = line.substring(15).equals("true");
        else if(line.startsWith("AnyMailIcon="))
          anyMail = line.substring(12).equals("true");
        else if(line.startsWith("OpenFolder="))
          openFolder = line.endsWith("=true");
        else if(line.equals(""))
          break;
      }
    }

    private void readMessagesSection(RandomAccessFile file)
    {
      String line;

      while((line = readLine(file)) != null)
      {
        // A non-numeric value throws NumberFormatException, which is not caught here and
        // propagates out of read().
        if(line.startsWith("Total="))
          messages = (new Integer(line.substring(6))).intValue();
        else if(line.startsWith("Unreaded="))
          unreaded = (new Integer(line.substring(9))).intValue();
        else if(line.startsWith("LastReceived="))
          lastReceived = (new Integer(line.substring(13))).intValue();
        else if(line.equals(""))
          break;
      }
    }

    private void readNewsSection(RandomAccessFile file)
    {
      String line;

      while((line = readLine(file)) != null)
      {
        if(line.startsWith("DeleteReaded="))
          deleteReaded = line.endsWith("=true");
        else if(line.startsWith("AfterDays="))
          afterDays = new Integer(line.substring(10)).intValue();
        else if(line.equals(""))
          break;
      }
    }

    private RandomAccessFile openFile(File file)
    {
      try
      {
        return new RandomAccessFile(file, "rw");
      }
      catch(Exception exception)
      {
        return null;
      }
    }

    private RandomAccessFile openFile(String file)
    {
      // Returns null when the file cannot be opened, and callers then skip all reading or writing.
      try
      {
        return new RandomAccessFile(new File(file), "rw");
      }
      catch(Exception exception)
      {
        return null;
      }
    }

    private void closeFile(RandomAccessFile file)
    {
      try
      {
        file.close();
      }
      catch(Exception exception)
      {
      }
    }

    private void writeLine(RandomAccessFile file, String line)
    {
      try
      {
        // Lines end in CRLF. writeBytes keeps only the low byte of each char, so characters beyond
        // Latin-1 in the description or password are not stored as typed. Write errors are
        // ignored.
        file.writeBytes(line + "\r\n");
      }
      catch(Exception exception)
      {
      }
    }

    private String readLine(RandomAccessFile file)
    {
      String line = new String();

      try
      {
        // Returns null at end of file, which ends the caller's loops; an error in the position
        // check is treated the same way.
        if(file.getFilePointer() >= file.length())
          return null;
      }
      catch(Exception exception)
      {
        return null;
      }

      try
      {
        // RandomAccessFile.readLine stops at "\n", "\r" or "\r\n" and maps each byte to one char,
        // which matches how writeBytes stored the lines.
        line = file.readLine();

        if(line.endsWith("\r\n"))
          line = line.substring(0, line.length() - 2);

        if(line.endsWith("\r") || line.endsWith("\n"))
          line = line.substring(0, line.length() - 1);

        return line;
      }
      catch(Exception exception)
      {
        return null;
      }

    }

}//FolderData
