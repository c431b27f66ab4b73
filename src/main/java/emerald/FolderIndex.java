package emerald;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.RandomAccessFile;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.StringTokenizer;
import java.util.Vector;

/*
*        Indexuje obsah složky, ve které jsou zprávy uloženy.
*  Poskytuje rychlý výpis obsahu bez nutnosti procházet všechny zprávy.
*  Umožňuje kopírovat a přesouvat zprávy ze složky do složky
*  a následně tak upravovat i indexové soubory.
*   Mimo to umožnuje třídit indexovaný obsah.
*   Ke složce může být připojen Imap4 server - viz setRemoteFolder(Imap4 server)
* !(neexistuje setLocalFolder, ten se nastavuje při čtení indexu)
*/
public final class FolderIndex implements FilenameFilter 
{
   /**
    * Whether read() loads from the local index file or from the Imap4 server.
    */
   public static final int LOCAL = 0;
   public static final int REMOTE = 1;

   // Jaký typ indexátoru (lze převést pomocí setRemoteFolder(server))
   private int type;

   // server Imap4, ze kterého se index načítá
   private Imap4 server = null;   
			/**
			 * Field numbers used by getField() and as the column for sort().
			 */
			public static final int STATE = 0;
			public static final int ATTACHMENT = 1;
			public static final int SUBJECT = 2;
			public static final int FROM_NAME = 3;
			public static final int FROM_EMAIL = 4;
			public static final int TO_NAME = 5;
			public static final int TO_EMAIL = 6;
			public static final int DATE = 7;
			public static final int TIME = 8;
			public static final int SIZE = 9;
			public static final int FILE = 10;
   // název složky, do které index patří
   private String location;

   private Vector index = new Vector(); // Uložení indexu v paměti
   
   // třídící atributy
   private boolean[] sortedBy = new boolean[20];

   // konstanty

   //stavy zprávy (STATE = 0)
			public static final int UNREADED = 0;
			public static final int READED = 1;
			public static final int ANSWERED = 2;
			public static final int EDITABLE = 3; // v editoru nedokončené zprávy
			public static final int OUTGOING = 4; // čeká v odesílačí na odeslání
			public static final int DELETED = 5;

   // dočasné uložení hodnot
   private String parsedName = new String();
   private String parsedEmail = new String();
   private String parsedDate = new String();
   private String parsedTime = new String();
   // počet nepřečtených zpráv
   private int unreaded = 0; 

   // pro připojení k serveru Imap4
   // přihlašovací jméno
   private String user;
   // heslo
   private String password;
   // host
   private String host;
   // port
   private int port;
  
   /**  Konstruktor objektu typu MAILBOX.
   */
   public FolderIndex()
   {
	   type = LOCAL;
   }

   /**	Konstruktor objektu typu MAILBOX, kde se a nastaví složka.
      @param location obsahuje název složky, kde se mají zprávy nacházet
   */
   public FolderIndex(String location)
   {
      super();
	   type = LOCAL;
      read(location);  
   }
  
   /** Konstruktor objektu typu MAILBOX, kde se a nastaví složka.
    ** Nastaví složku, která se má indexovat ze serveru typu Imap4.
    * @param location obsahuje název složky
    * @param server obsahuje server typu Imap4
  */
   public FolderIndex(Imap4 server, String location)
   {
      super();
      // The server must be set before read(), which takes the server path only for REMOTE.
      this.server = server;
      type = REMOTE;
      read(location);  
   }

   /** Nastaví uržitý existující server jako zdroj dat indexu.
    * @param server 
    */
   public void setRemoteFolder(Imap4 server)
   {
      this.server = server;
      type = REMOTE;
   }
   
   // Nastaví místo uložení indexů.
   public void setLocation(String location)
   {
   	// Only the path changes; nothing is reloaded.
   	this.location = location;
   }

   /**	Načte obsah dané složky a vytvoří index v paměti.
      @param location obsahuje název složky, kde se mají zprávy nacházet
   */
   public void read(String location)
   {
      // Clears entries, the unread count and sort flags before loading. A missing or unreadable
      // index file leaves the index empty.
      this.location = location;

      index.removeAllElements();
      unreaded = 0;
      for (int i = 0; i < 20; i++) sortedBy[i] = false;

      if (type == LOCAL)
      {
         File indexFile = new File(location + "/" + "index");

         BufferedReader in = null;

         try
         {
            in = new BufferedReader(new FileReader(indexFile));
         }
         catch (Exception e)
         {
            return;
         }
   
		   // projít v indexu všechny záznamy
         String line = null;

   		for (;;)
         {
            try
            {
               line = in.readLine();
            }
            catch (Exception e)
            {
               line = null;
            }
            if (line == null) break;
            while (line.endsWith("\n") || line.endsWith("\r")) line = line.substring(0, line.length() - 1);
            // The separator is whatever character stands second on the line, so the state field
            // must be exactly one character and every line at least two characters long.
            // StringTokenizer treats repeated separators as one, so an empty field shifts every
            // later field one place to the left.
            StringTokenizer fields = new StringTokenizer(line, line.substring(1, 2));
      
            String state = fields.nextToken();
            if (state.equals("0")) unreaded++;
      
            FolderIndexEntry entry = new FolderIndexEntry();

            entry.state = state;

            if (fields.hasMoreTokens()) entry.attachment = fields.nextToken();
            if (fields.hasMoreTokens()) entry.subject = fields.nextToken();
            if (fields.hasMoreTokens()) entry.fromName = fields.nextToken();
            if (fields.hasMoreTokens()) entry.fromEmail = fields.nextToken();
            if (fields.hasMoreTokens()) entry.toName = fields.nextToken();
            if (fields.hasMoreTokens()) entry.toEmail = fields.nextToken();
            if (fields.hasMoreTokens()) entry.date = fields.nextToken();
            if (fields.hasMoreTokens()) entry.time = fields.nextToken();
            if (fields.hasMoreTokens()) entry.size = fields.nextToken();
            if (fields.hasMoreTokens()) entry.file = fields.nextToken();

            // uložit záznam na začátek indexu
            index.insertElementAt(entry, 0);
         }

         try
         {
            in.close();
         }
         catch (Exception e)
         {
         }
         return;
      }

      // získat seznam zpráv ze serveru
      String[] msgList = server.listMessages(location);
      if (msgList != null) append(msgList);
   }
  
   /**  Otevře soubor s indexem a načte poslední nezpracovaná data.
    *   Další data (z předešlých synchronizací) jsou již uložena
    *  v indexu (Vector index).
    * @param location je název hledané poštovní složky  
    */
   public synchronized void readNewMessages(String location)
   {
      // index vytvořený ze serveru se takto nenačítá
      if (type == REMOTE) return;  

      this.location = location;
   
      RandomAccessFile in = openFile(location + "/" + "index");

      String line  = null;
      
      // přeskočit již načtené záznamy
      for (int  i = 0; i < index.size(); i++) readLine(in);

      // načíst nové záznamy
      while ((line = readLine(in)) != null)
      {
         StringTokenizer fields = new StringTokenizer(line, line.substring(1, 2));

         String state = fields.nextToken();
         if (state.equals("0")) unreaded++;
   
         FolderIndexEntry entry = new FolderIndexEntry();

         entry.state = state;

         if (fields.hasMoreTokens()) entry.attachment = fields.nextToken();
         if (fields.hasMoreTokens()) entry.subject = fields.nextToken();
         if (fields.hasMoreTokens()) entry.fromName = fields.nextToken();
         if (fields.hasMoreTokens()) entry.fromEmail = fields.nextToken();
         if (fields.hasMoreTokens()) entry.toName = fields.nextToken();
         if (fields.hasMoreTokens()) entry.toEmail = fields.nextToken();
         if (fields.hasMoreTokens()) entry.date = fields.nextToken();
         if (fields.hasMoreTokens()) entry.time = fields.nextToken();
         if (fields.hasMoreTokens()) entry.size = fields.nextToken();
         if (fields.hasMoreTokens()) entry.file = fields.nextToken();

         // uložit záznam na začátek indexu
         index.insertElementAt(entry, 0);
      }
      
      closeFile(in);
   }

  
   /**  Aktualizuje data v souboru index poté, co byly některá z dat
    *   v paměti aktualizována. (změny stavu zprávy apod.)
    */
   public synchronized void update()
   {
      // nová verze indexu musí být vytvořena od nuly
      // soubor s indexem musí být vymazán
      File indexFile = new File(location + "/" + "index");
      // The old file is deleted before the new one is written. Write errors are ignored, so the
      // file keeps whatever was written before the failure.
      indexFile.delete();

      BufferedWriter out = null;

      // vytvořit nový index
      try
      {
         out = new BufferedWriter(new FileWriter(indexFile));
      }
      catch (Exception e)
      {
         return;
      }

      try
      {
         // Walks backwards because read() and the append methods put new entries at position 0.
         // This keeps the file in the order the lines were originally added.
         for (int a = index.size() - 1; a >= 0 ; a--)
         {
            FolderIndexEntry entry = (FolderIndexEntry) index.elementAt(a);
   
            // uložit záznam do indexu
            out.write(entry.getStringLine(), 0, entry.getStringLine().length());
         }
      }
      catch (Exception e)
      {
      }

      try
      {
         out.close();
      }

      catch (Exception e)
      {
      }
   
   }
   
 
   /** Odstraní záznam na indexu z indexu.
    ** Poté je třeba uložit změny pomocí update().
    * @param i je index zprávy v paměti, která má být smazána  
   */
   public synchronized void remove(int i)
   {
      if (i < 0 || i >= index.size()) return;
      // Only local indexes drop entries; on a REMOTE index this call changes nothing.
      if (type == LOCAL)
      {
	      // The unread counter is kept in step with the removed entry.
	      if (((FolderIndexEntry)index.elementAt(i)).state.equals("0")) unreaded--;
	      index.removeElementAt(i);
      }
   }

   /** Odstraní záznam o zprávě,
    ** patřící k zadanému jménu souboru  z indexu.
    ** Poté je třeba uložit změny pomocí update().
    * @param filename je název souboru, který má být smazán   
   */
   public synchronized void remove(String filename)
   {
      for (int i = 0; i < index.size(); i++)
      {
	      // Only the first matching entry is removed, with file names compared ignoring case.
	      if (((FolderIndexEntry)index.elementAt(i)).file.equalsIgnoreCase(filename))
	      {
	         if (((FolderIndexEntry)index.elementAt(i)).state.equals("0")) unreaded--;
		      index.removeElementAt(i);
		      return;
	      }
      }
   }

   /**	Smaže všechny záznamy a soubory, které se v dané složce nacházejí.
   */
   public synchronized void empty()
   {
      // smazat všechny soubory
      File f;
      for (int i = 0; i < index.size() ; i++)
      { 
	      // The stored path is used as given, so it must include the folder, as append() records
	      // it.
	      f = new File(((FolderIndexEntry)index.elementAt(i)).file);
	      f.delete();
      }
      // vymazat celý index
      index.removeAllElements();
      unreaded = 0;
      // Writes an empty index file.
      update();
   }
 
   /** Smaže danou zprávu, ale i odpovídající soubor v adresáři.
    ** Poté je třeba uložit změny pomocí update().
    * @param i je index zprávy v paměti, která má být smazána  
    * @return vrátí true, pokud byla akce úspěšná a zpráva smazána
   */
   public synchronized boolean delete(int i)
   {
      if (i < 0 || i >= index.size()) return false;

      String filename = ((FolderIndexEntry)index.elementAt(i)).file;
      File f = new File(filename);
      
      // zavolat gc
      Runtime.getRuntime().gc();

      // soubor pak smazat
      f.delete();

      // smazat i odpovídající soubor .job
      if (filename.length() > 4)
      {
	      String companion = filename.substring(0, filename.length() - 4);
	      companion = companion + ".job";
	      f = new File(companion);
	      f.delete();
	      // smazat i soubor s NWS
	      companion = companion.substring(0, companion.length() - 4);
	      companion = companion + ".nws";
	      f = new File(companion);
	      f.delete();
      }

      // odstranit záznam z indexu
      remove(i);

      return true;
   }

   /**	Odstraní danou zprávu, ale i odpovídající soubor v adresáři
    ** (zpráva je identifikovaná podle svého jména).
    ** Poté je třeba uložit změny pomocí update().
    * @param filename je název souboru, který má být smazán   
   */
   public synchronized boolean delete(String filename)
   {
      for (int i = 0; i < index.size() ; i++)
      {
         if (((FolderIndexEntry)index.elementAt(i)).file.equalsIgnoreCase(filename))
	      {
   	      return delete(i);
	      }
      }

      return false;
   }

   // vrátí počet zpráv ve složce
   public int getNumber()
   {
      return index.size();
   }

   // vrátí počet nepřečtených zpráv ve složce
   // (to jest počet zpráv s příznakem 0) 
   public int getUnreaded()
   {
      return unreaded;
   }

   // změní příznak přečtení dané zprávy
   public void setReaded(int i, boolean readed)
   {
      if (i < 0 || i >= index.size()) return;

      // Only UNREADED and READED switch into each other. Other states, such as ANSWERED or
      // DELETED, are left as they are.
      switch (getMessageState(i))
      {
         case UNREADED:
            if (readed)
            {
               setMessageState(i, READED);
              unreaded--;      
            }
            break;
         case READED:
            if (!readed)
            {
               setMessageState(i, UNREADED);
               unreaded++;      
            }
            break;
      }
   }

   // změní příznak mazání přečtení dané zprávy
   public void setDeleted(int i, boolean deleted)
   {
      if (i < 0 || i >= index.size()) return;

      // Only an unread message leaves the unread count when it is deleted. An undeleted message
      // comes back read, so the count stays.
      if (deleted == true)
      {
         if (getMessageState(i) == UNREADED) unreaded--;
         setMessageState(i, DELETED);
		}
		else if (deleted == false)
		{
         setMessageState(i, READED);
		}
	}


   // vrátí název indexované složky
   public String getLocation()
   {
      return location;
   }

   /** Zjistí, zda soubor již je v indexu ulozen(pouze porovnava jmana soubor,
    ** ne jejich obsah).
    * @param filename je jmeno souboru, ktery ma byt nalezen 
    * @return vrátí true, pokud ano
   */
   public boolean alreadyIndexed(String filename)
   {
      for (int i = 0; i < index.size(); i++)
      {
         if (filename.equalsIgnoreCase(((FolderIndexEntry)index.elementAt(i)).file)) return true;
      }
      return false;
   }

   /**	Kontroluje adresář, zda obsahuje stejné zprávy (podle jména) jako index.
    ** Pokud ne, doplní do něj ty, které mu chybí a vymaže ty které v něm nejsou.
    ** Všechny zprávy by se měly nacházet v jedné složce, která je indexována (to jest, podsložky zatím nejsou povoleny).
    ** Složka je tedy podle location.
   */
   public synchronized void reindex()
   {
      File d = new File(location);
      String[] files = d.list(this);

      // kontrola vymazání souboru, na které index po paměti ukazuje
   	for (int i = index.size() - 1; i >= 0 ; i--)
      {
         File f = new File(((FolderIndexEntry)index.elementAt(i)).file);
         if (!f.exists()) remove(i);
         else
         {
            updateEntry((FolderIndexEntry)index.elementAt(i), ((FolderIndexEntry)index.elementAt(i)).file);
         }
      }
   
      // kontrola standardních attachmentů
      for (int i = 0; i < index.size() ; i++)
      {
	      ((FolderIndexEntry)index.elementAt(i)).attachment = "0";

	      TextFile message = new TextFile(((FolderIndexEntry)index.elementAt(i)).file);
   	   String line = null;
         // Only the header is scanned, up to the first empty line, and only the first Content-Type
         // line counts. The earlier "0" is kept when that line is not multipart.
         for (;;)
         {
   	      line = message.readLine();
	         if (line == null || line.length() == 0) break;
            if (!line.toLowerCase().startsWith("content-type: ")) continue;
		      else
		      {
			      if (line.toLowerCase().indexOf("multipart/") != -1)
			      {
			         ((FolderIndexEntry)index.elementAt(i)).attachment = "1";
			      }
			      break;
			   }
	      }
	      message.close();
      }

      // doplnit soubory, které v indexu chybí
      for (int i = 0; i < files.length; i++)
      {
         // The path is built exactly as append() stores it. alreadyIndexed() compares whole paths,
         // ignoring case only, so the same file written differently is indexed twice.
         if (!alreadyIndexed(location + "/" + files[i]))
            append(location + "/" + files[i]);     
      }
   
      // uložit index s nově vzniklými změnami - update()
      update();
   }

   public void clear()
   {
      index.removeAllElements();
   }
 
   public int getMessageState(int i)
   {
      if (i < 0 || i >= index.size()) return -1;

      FolderIndexEntry entry = (FolderIndexEntry)index.elementAt(i);
      // The state is stored as decimal text, so "2" gives ANSWERED.
      return new Integer(entry.state).intValue();
   }

   public int getMessageState(String filename)
   {
      for (int i = 0; i < index.size(); i++)
      {
	      if (((FolderIndexEntry)index.elementAt(i)).file.equalsIgnoreCase(filename))
	      {
		      return getMessageState(i);
	      }
      }
      // cokoli co neexistuje je považováno za přečtené
      return READED;
   }

   public void setMessageState(int i, int state)
   {
      if (i < 0 || i >= index.size()) return;

      FolderIndexEntry entry = (FolderIndexEntry)index.elementAt(i);
      // The state is stored as decimal text to match the index file.
      if (entry!=null) entry.state = new String("") + state;
   }

   public boolean isReaded(int i)
   {
      return (getField(i, STATE).equals("" + READED));
   }

   public String getField(int i, int field)
   {
      // Out-of-range rows and unknown field numbers both give "".
      if (i < 0 || i >= index.size()) return ("");

      FolderIndexEntry entry = (FolderIndexEntry)index.elementAt(i);
      switch (field)
      {
         case STATE: return entry.state;
         case ATTACHMENT: return entry.attachment;
         case SUBJECT: return entry.subject;
         case FROM_NAME: return entry.fromName;
         case FROM_EMAIL: return entry.fromEmail;
         case TO_NAME:  return entry.toName;
         case TO_EMAIL: return entry.toEmail;
         case DATE: return entry.date;
         case TIME: return entry.time;
         case SIZE: return entry.size;
         case FILE: return entry.file;
      }
      return ("");
   }

   // přidá na začátek indexu záznam o zprávě ze zadaného souboru
   public void append(String filename)
   {
      RandomAccessFile in = openFile(filename);
      if (in == null) return;

      FolderIndexEntry entry = new FolderIndexEntry();
      // The entry is inserted before any fields are filled in, so it stays in the index even if
      // the header yields nothing. It starts unread.
      index.insertElementAt(entry, 0);
      unreaded++;

      File f = new File(filename);

      entry.size = new String("" + f.length());
      entry.file = filename;
      
      String line = readLine(in);
   
   	// prohledat hlavičku
      String line2;
      while (line != null && line.length() != 0)
      {
   	   line2 = null;
   	   try
         {
   	      line2 = readLine(in);
   	   }
         catch (Exception e)
         {
   	   }
			// pokud takový řádek existuje
			if (line2 != null && line2.length() > 0)
			{
				// byl to pokračující řádek - přidat
				if (line2.startsWith(" ") || line2.startsWith("\t"))
				{
					// najít první nemezerový znak
					int l = 0;
					while (l < line2.length() && ((line2.charAt(l) == ' ') || (line2.charAt(l) == '\t'))) l++;
					// nastavit aktuální řádek
					line += line2.substring(l);
					// pokračováno
					continue;
				}
			}

			// dekódovat celý řádek i s pokračujícími řádky
			line = parseIsoLine(line);

         // Header names match in any case but need exactly one space after the colon.
         if (line.toLowerCase().startsWith("from: "))
         {
            parseAddress(line.substring(6));

            entry.fromEmail = parsedEmail;
            entry.fromName = parsedName;
         }
         else if (line.toLowerCase().startsWith("to: "))
         {
            parseAddress(line.substring(4));

            entry.toEmail = parsedEmail;
            entry.toName = parsedName;
         }
         else if (line.toLowerCase().startsWith("date: "))
         {
            parseDateTime(line.substring(6));

            entry.date = parsedDate;
            entry.time = parsedTime;
         }
         else if (line.toLowerCase().startsWith("subject: "))
         {
            if (line.substring(9).length() == 0)
            {
               entry.subject = "(No subject)";
            }
            else
            {
               entry.subject = line.substring(9);
            }
         }
         else if (line.toLowerCase().startsWith("content-type: "))
         {
            // pouze pokud má daná zpráva content-type multipart
            // může tato zpráva mít přílohy
            if (line.toLowerCase().indexOf("multipart/") != -1)
                entry.attachment = "1";
         }


   	   line = line2;
   	}

      closeFile(in);
   }

   /** Pod r seznamem zpráv lze chápat výstup serveru na FETCH příkaz.
   *** (např.: "* 12 FETCH (BODY (...")
   *** @param r je výstup mailového serveru typu IMAP4rev1
   */
   public void append(String[] r)
   {
		FolderIndexEntry entry = null;

		if (r == null) return;

		for (int i = 0; i < r.length; i++)
		{
			// Each array element is decoded on its own. Folded header lines are not joined here as
			// they are in append(String).
			String line = parseIsoLine(r[i]);

			// přeskočit zbytečné a nesrozumitené příkazy
			if (line.startsWith("* "))
			{
				// zajímaji jen odpovědi na * FETCH
				// ostatní se odstraňují bez náhrady entry = null
				if (line.toUpperCase().indexOf(" FETCH ") == -1) entry = null;
				else if (line.toUpperCase().indexOf("BODY") == -1 && line.toUpperCase().indexOf("RFC822") == -1) entry = null;
				else
				{
			      entry = new FolderIndexEntry();
			      index.insertElementAt(entry, 0);
					// The server message number N of "* N FETCH" is kept in the file field, which
					// remote entries have no other use for, so a row finds its message after a sort.
					entry.file = line.substring(2, line.toUpperCase().indexOf(" FETCH ")).trim();
					// navíc zjistit, zda zpráva není přečtená a smazaná
					if (line.toLowerCase().indexOf("\\seen") != -1) entry.state = "1";
					// This is checked after \Seen, so a message flagged both ways ends up with
					// state 5 (DELETED).
					if (line.toLowerCase().indexOf("\\deleted") != -1) entry.state = "5";
					if (entry.state.equals("0")) unreaded++;
		  			// a zjistit i velikost zprávy
   				int from;
		   		// The size is taken from the first literal marker; "{2345}" gives "2345". Without
		   		// braces, size is not set.
		   		if ((from = line.indexOf("{")) != -1)
					{
						int cnt;
						if ((cnt = line.substring(from + 1).indexOf("}")) != -1)
				   		entry.size = line.substring(from + 1, from + cnt + 1);
					}
				}
				continue;
			}
			if (line.toLowerCase().startsWith("date: "))
			{
				parseDateTime(line.substring(6));
				if (entry != null)
				{
					entry.date = parsedDate;
				   entry.time = parsedTime;
			   }
			   continue;
			}
			if (line.toLowerCase().startsWith("from: "))
		   {
		      parseAddress(line.substring(6));
				if (entry != null)
				{
			      entry.fromEmail = parsedEmail;
			      entry.fromName = parsedName;
			   }
		      continue;
		   }
		   if (line.toLowerCase().startsWith("to: "))
		   {
		      parseAddress(line.substring(4));
				if (entry != null)
				{
			      entry.toEmail = parsedEmail;
			      entry.toName = parsedName;
			   }
		      continue;
			}
         if (line.toLowerCase().startsWith("subject: "))
         {
				if (entry != null)
				{
		         if (line.substring(9).length() == 0)
		            entry.subject = "(No subject)";
			      else
			         entry.subject = line.substring(9);
				}
			      continue;
			}
         if (line.toLowerCase().startsWith("content-type: "))
         {
            // pouze pokud má daná zpráva content-type multipart
            // může tato zpráva mít přílohy
            if (entry != null && line.toLowerCase().indexOf("multipart/") != -1)
                entry.attachment = "1";
			      continue;
			}
		}
   }

   // aktualizuje záznam podle souboru - filename je úplný název souboru se zprávou
   public void updateEntry(FolderIndexEntry entry, String filename)
   {
      RandomAccessFile in = openFile(filename);
      if (in == null) return;

      File f = new File(filename);

      entry.size = new String("" + f.length());
      entry.file = filename;
      
      String line = readLine(in);
   
   	// prohledat hlavičku
      String line2;
      while (line != null && line.length() != 0)
      {
   	   line2 = null;
   	   try
         {
   	      line2 = readLine(in);
   	   }
         catch (Exception ex)
         {
   	   }
			// pokud takový řádek existuje
			if (line2 != null && line2.length() > 0)
			{
				// byl to pokračující řádek - přidat
				if (line2.startsWith(" ") || line2.startsWith("\t"))
				{
					// najít první nemezerový znak
					int l = 0;
					while (l < line2.length() && ((line2.charAt(l) == ' ') || (line2.charAt(l) == '\t'))) l++;
					// nastavit aktuální řádek
					line += line2.substring(l);
					// pokračováno
					continue;
				}
			}

			// dekódovat celý řádek i s pokračujícími řádky
			line = parseIsoLine(line);

         if (line.toLowerCase().startsWith("from: "))
         {
            parseAddress(line.substring(6));

            entry.fromEmail = parsedEmail;
            entry.fromName = parsedName;
         }
         else if (line.toLowerCase().startsWith("to: "))
         {
            parseAddress(line.substring(4));

            entry.toEmail = parsedEmail;
            entry.toName = parsedName;
         }
         else if (line.toLowerCase().startsWith("date: "))
         {
            parseDateTime(line.substring(6));

            entry.date = parsedDate;
            entry.time = parsedTime;
         }
         else if (line.toLowerCase().startsWith("subject: "))
         {
            if (line.substring(9).length() == 0)
            {
               entry.subject = "(No subject)";
            }
            else
            {
               entry.subject = line.substring(9);
            }
         }
         else if (line.toLowerCase().startsWith("content-type: "))
         {
            // pouze pokud má daná zpráva content-type multipart
            // může tato zpráva mít přílohy
            if (line.toLowerCase().indexOf("multipart/") != -1)
                entry.attachment = "1";
         }


   	   line = line2;
   	}

      closeFile(in);
   }

   /** Přesune zadanou zprávu do jiné složky, kde se zároveň vytvoří záznam o ní.
   *** U původní složky (reprezentované tímto indexem tj. pole index) se daný záznam odstraní.
   *** Poté je třeba uložit změny pomocí update().
   *** @param filename je název souboru, který má být přemístěn
   *** @param toLocation je název složky, zkam se má zpráva přesunout
   *** @return pokud by přesun nebyl úspěšný, vrací false
   */
   public synchronized boolean move(String filename, String toLocation)
   {
      for (int i = 0; i < index.size(); i++)
      {
	      if (((FolderIndexEntry)index.elementAt(i)).file.equalsIgnoreCase(filename))
	      {
		      return move(i, toLocation);
	      }
      }
      return false;
   }

   /** Přesune zadanou zprávu do jiné složky, kde se zároveň vytvoří záznam o ní.
   *** U původní složky (reprezentované tímto indexem tj. pole index) se daný záznam odstraní.
   *** Poté je třeba uložit změny pomocí update().
   *** @param i je index zprávy, která má být přesunuta
   *** @param toLocation je název složky, zkam se má zpráva přesunout
   *** @return pokud by přesun nebyl úspěšný, vrací false
   */
   public synchronized boolean move(int i, String toLocation)
   {
      if (i < 0 || i >= index.size()) return false;

      // Copies first, deleting the original only if the copy succeeded. The entry must stay in
      // memory until its line is written to the target index.
      String filename = copyFile(((FolderIndexEntry)index.elementAt(i)).file, toLocation, true);
      if (filename == null) return false;

      // pokud se nepodaří složku otevřít - chyba
      RandomAccessFile out = openFile(toLocation + "/" + "index");
      if (out == null) return false;

      // na konec
		try
		{
			out.seek(out.length());
		}
		catch (Exception e)
		{
		}

      // získat záznam o zprávě a přidat odpovídající jméno souboru
      writeLine(out, ((FolderIndexEntry)index.elementAt(i)).getStringFile() + filename);

      closeFile(out);

      // odstranit přesouvanou zprávu z indexu
      remove(((FolderIndexEntry)index.elementAt(i)).file);

      return true;
   }

   /** Udělá kopii mailové zprávy do jiné složky, kde se zároveň vytvoří záznam o ní.
   *** U původní složky (reprezentované sebe) k žádné změně nedojde.
   *** Poté není třeba volat update().
   *** @param i je index zprávy, která má být zkopírována
   *** @param toLocation je název složky, kam se má zpráva zkopírovat
   */

   public void copy(int i, String toLocation)
   {
      if (i < 0 || i >= index.size()) return;

      String filename = copyFile(((FolderIndexEntry)index.elementAt(i)).file, toLocation, false);
      if (filename == null) return;

      // pokud se nepodaří složku otevřít - chyba
      RandomAccessFile out = openFile(toLocation + "/" + "index");
      if (out == null) return;

      // na konec
		try
		{
			out.seek(out.length());
		}
		catch (Exception e)
		{
		}

      writeLine(out, ((FolderIndexEntry)index.elementAt(i)).getStringFile() + filename);

      closeFile(out);
   }
   
   /** Predstavuje obdobu copy(int i, String toLocation), pracuje se samostatne zpravou,
    * ne pouzitim jejiho indexu.
   */
   public String copy(String filename, String toLocation)
   {
      String pop3filename = copyFile(filename, toLocation, false);
      if (pop3filename != null)
      {
         // Records the copy in the target index and returns its path, or null if the copy failed.
         appendToFolder(pop3filename, toLocation);
      }
      return pop3filename;
   }

   public void appendToIndex(String filename, String toLocation)
   {
      appendToIndex(filename, toLocation, UNREADED, false);
   }

   public void appendToIndex(String filename, String toLocation, int state)
   {
      appendToIndex(filename, toLocation, state, false);
   }

   public void appendToIndex(String filename, String toLocation, int state, boolean date)
   {
      RandomAccessFile in = openFile(filename);
      if (in == null) return;

      FolderIndexEntry entry = new FolderIndexEntry();
      index.insertElementAt(entry, 0);

      File f = new File(filename);

      // The caller's state is written, UNREADED for the two-argument form.
      entry.state = new String("") + state;
      entry.size = new String("" + f.length());
      entry.file = filename;
      
      String line = readLine(in);
   
   	// prohledat hlavičku
      String line2;
      while (line != null && line.length() != 0)
      {
   	   line2 = null;
   	   try
         {
   	      line2 = readLine(in);
   	   }
         catch (Exception e)
         {
   	   }
			// pokud takový řádek existuje
			if (line2 != null && line2.length() > 0)
			{
				// byl to pokračující řádek - přidat
				if (line2.startsWith(" ") || line2.startsWith("\t"))
				{
					// najít první nemezerový znak
					int l = 0;
					while (l < line2.length() && ((line2.charAt(l) == ' ') || (line2.charAt(l) == '\t'))) l++;
					// nastavit aktuální řádek
					line += line2.substring(l);
					// pokračováno
					continue;
				}
			}

			// dekódovat celý řádek i s pokračujícími řádky
			line = parseIsoLine(line);

         if (line.toLowerCase().startsWith("from: "))
         {
            parseAddress(line.substring(6));

            entry.fromEmail = parsedEmail;
            entry.fromName = parsedName;
         }
         else if (line.toLowerCase().startsWith("to: "))
         {
            parseAddress(line.substring(4));

            entry.toEmail = parsedEmail;
            entry.toName = parsedName;
         }
         else if (line.toLowerCase().startsWith("date: "))
         {
            parseDateTime(line.substring(6));

            entry.date = parsedDate;
            entry.time = parsedTime;
         }
         else if (line.toLowerCase().startsWith("subject: "))
         {
            if (line.substring(9).length() == 0)
            {
               entry.subject = "(No subject)";
            }
            else
            {
               entry.subject = line.substring(9);
            }
         }
         else if (line.toLowerCase().startsWith("content-type: "))
         {
            // pouze pokud má daná zpráva content-type multipart
            // může tato zpráva mít přílohy
            if (line.toLowerCase().indexOf("multipart/") != -1)
                entry.attachment = "1";
         }

   	   line = line2;
   	}
      closeFile(in);

      RandomAccessFile out = openFile(toLocation + "/" + "index");
      if (out == null) return;

      try
      {
         out.seek(out.length());
      }
      catch (Exception e)
      {
      }

      // Only the new entry is added; the lines already in the target index stay as they are.
      writeLine(out, entry.getString());
      closeFile(out);
   }

   public void appendToFolder(String filename, String toLocation)
   {
      RandomAccessFile in = openFile(filename);
      if (in == null) return;

      FolderIndexEntry entry = new FolderIndexEntry();
      File f = new File(filename);

      // Only the target index file changes; this index in memory is left untouched.
      entry.state = new String("" + UNREADED);
      entry.size = new String("" + f.length());
      entry.file = filename;
      
      String line = readLine(in);
   
   	// prohledat hlavičku
      String line2;
      while (line != null && line.length() != 0)
      {
   	   line2 = null;
   	   try
         {
   	      line2 = readLine(in);
   	   }
         catch (Exception e)
         {
   	   }
			// pokud takový řádek existuje
			if (line2 != null && line2.length() > 0)
			{
				// byl to pokračující řádek - přidat
				if (line2.startsWith(" ") || line2.startsWith("\t"))
				{
					// najít první nemezerový znak
					int l = 0;
					while (l < line2.length() && ((line2.charAt(l) == ' ') || (line2.charAt(l) == '\t'))) l++;
					// nastavit aktuální řádek
					line += line2.substring(l);
					// pokračováno
					continue;
				}
			}

			// dekódovat celý řádek i s pokračujícími řádky
			line = parseIsoLine(line);

         if (line.toLowerCase().startsWith("from: "))
         {
            parseAddress(line.substring(6));

            entry.fromEmail = parsedEmail;
            entry.fromName = parsedName;
         }
         else if (line.toLowerCase().startsWith("to: "))
         {
            parseAddress(line.substring(4));

            entry.toEmail = parsedEmail;
            entry.toName = parsedName;
         }
         else if (line.toLowerCase().startsWith("date: "))
         {
            parseDateTime(line.substring(6));

            entry.date = parsedDate;
            entry.time = parsedTime;
         }
         else if (line.toLowerCase().startsWith("subject: "))
         {
            if (line.substring(9).length() == 0)
            {
               entry.subject = "(No subject)";
            }
            else
            {
               entry.subject = line.substring(9);
            }
         }
         else if (line.toLowerCase().startsWith("content-type: "))
         {
            // pouze pokud má daná zpráva content-type multipart
            // může tato zpráva mít přílohy
            if (line.toLowerCase().indexOf("multipart/") != -1)
                entry.attachment = "1";
         }

   	   line = line2;
   	}
      closeFile(in);

      RandomAccessFile out = openFile(toLocation + "/" + "index");
      if (out == null) return;

      try
      {
         out.seek(out.length());
      }
      catch (Exception e)
      {
      }

      writeLine(out, entry.getString());
      closeFile(out);
   }

   /** Seřadí index podle zadaného sloupce, při každém volání v opačném směru.
    *** @param column je sloupec, podle kterého se třídí
    *** @param compare je metoda, která rozhoduje o porovnání řetězců pro správné uspořádání
    *** @return 1, pokud byl index předtím seřazen podle tohoto sloupce, jinak 0
    */
   public int sort(int column, MessageListCompare compare)
   {		
      // uložit seřazený index
      Vector newIndex = new Vector();
      // uložit seřazená data
      Vector table = new Vector();

      // položka, podle které se má indexovat
      String field;

	   // 1 means the column was sorted before this call and 0 means it was not.
	   int wasSorted = -1;

   // Each call flips the direction for this column. A column flagged as sorted is reordered the
   // other way and its flag cleared; the other columns' flags are left as they are. column must be
   // below 20, the size of sortedBy.
   if (sortedBy[column])
   {
	   wasSorted = 1;
	   for (int c = 0; c < index.size(); c++)
	   {
		   field = getField(c, column);
		   int ct = 0;
		   while (ct < table.size() && !compare.compare(field, table.elementAt(ct))) ct++;
		   table.insertElementAt(field, ct); 
		   newIndex.insertElementAt(index.elementAt(c), ct);
	   }
	   sortedBy[column] = false;
   }
   else
   {
	   wasSorted = 0;
	   for (int c = 0; c < index.size(); c++)
	   {
		   field = getField(c, column);
		   int ct = 0;
		   while (ct < table.size() && compare.compare(field, table.elementAt(ct)))  ct++;
		   table.insertElementAt(field, ct); 
		   newIndex.insertElementAt(index.elementAt(c), ct);
	   }
	   sortedBy[column] = true;
   }

   // uložit výsledný seřazený index
   index = newIndex;

   // uložit index
   update();

   return wasSorted;
}

   // nastaví parsedName a parsedEmail podle zadané adresy
   public void parseAddress(String address)
   {
      parsedName = "";
      parsedEmail = "";
     
      // zjistit název uživatele
      int from;
      
      // With a double quote, the name is the text after it up to the next double or single quote,
      // and a leading single quote is dropped. For example, "Name" <user@domain> gives name Name
      // and email user@domain.
      if ((from = address.indexOf('\"')) != -1)
      {
         parsedName = address.substring(from + 1);
         if (parsedName.charAt(0) == '\'') parsedName = parsedName.substring(1);
         if ((from = parsedName.indexOf('\"')) != -1) parsedName = parsedName.substring(0, from);
         if ((from = parsedName.indexOf('\'')) != -1) parsedName = parsedName.substring(0, from);
      }
      else
      {
         // jméno bez uvozovek
         if ((from = address.indexOf(' ')) != -1)
         {
            parsedName = address;
            if ((from = parsedName.indexOf('<')) != -1) parsedName = parsedName.substring(0, from);
            // odstranit mezery na konci
            while (parsedName.length() > 0 && parsedName.charAt(parsedName.length() - 1) == ' ')
            {
               parsedName = parsedName.substring(0, parsedName.length() - 1);
            }
         }
      }

      // zjistit emailovou adresu uživatele
      if ((from = address.indexOf('<')) != -1)
      {
         parsedEmail = address.substring(from + 1);
         if ((from = parsedEmail.indexOf('>')) != -1) parsedEmail = parsedEmail.substring(0, from);
      }
      else
      {
         // formát neobsahuje name <user@domain>
         if ((from = address.indexOf('@')) != -1)
         {
            // jít dozadu ke kraji řetězce nebo k mezeře
            while (from > 0 && address.charAt(from) != ' ') from--;
            // vynechat počáteční mezeru
            if (address.charAt(from) == ' ') from++;
            parsedEmail = address.substring(from);
            // někdy se vzadu objeví mezera, kterou je třeba oříznout
            if ((from = parsedEmail.indexOf(' ')) != -1) parsedEmail = parsedEmail.substring(0, from);
            if ((from = parsedEmail.indexOf('\t')) != -1) parsedEmail = parsedEmail.substring(0, from);
         }
      }

      // A bare address such as user@domain has no space, so the name is left empty and then set to
      // the email.
      if (parsedName.length() == 0) parsedName = parsedEmail;
  }

   // nastaví data parsedDate a parsedTime
   // (formát data: MM-dd-yyyy, času: HH:mm:ss)
   public void parseDateTime(String date)
   {
      int day = 0;
      int month = 1;
      int year = 0;
      int hour = 0;
      int minutes = 0;
      int seconds = 0;

      int from = 0;
 
      StringTokenizer fields = new StringTokenizer(date, " ");
  
      // Each early return keeps parsedDate and parsedTime from the previous call, so callers copy
      // stale values when the header is short.
      if (!fields.hasMoreTokens()) return;
      String token = fields.nextToken();

      // A leading weekday token, such as "Tue,", is skipped when the first token does not start
      // with a digit.
      if (token.charAt(0) < '0' || token.charAt(0) > '9')
      {
         if (!fields.hasMoreTokens()) return;
         token = fields.nextToken();
      }
      // den
      day = 0;
      for (int i = 0; i < token.length(); i++) day = (day * 10) + (token.charAt(i) - '0');

      // měsíc
      if (!fields.hasMoreTokens()) return;
      token = fields.nextToken();

      // Only the first three letters count, matched case-sensitively. An unknown month keeps the
      // default of 1.
      if (token.startsWith("Jan")) month = 1;
      else if (token.startsWith("Feb")) month = 2;
      else if (token.startsWith("Mar")) month = 3;
      else if (token.startsWith("Apr")) month = 4;
      else if (token.startsWith("May")) month = 5;
      else if (token.startsWith("Jun")) month = 6;
      else if (token.startsWith("Jul")) month = 7;
      else if (token.startsWith("Aug")) month = 8;
      else if (token.startsWith("Sep")) month = 9;
      else if (token.startsWith("Oct")) month = 10;
      else if (token.startsWith("Nov")) month = 11;
      else if (token.startsWith("Dec")) month = 12;

      // rok
      if (!fields.hasMoreTokens()) return;
      token = fields.nextToken();
      for (int i = 0; i < token.length(); i++) year = (year * 10) + (token.charAt(i) - '0');
      // Two-digit years are widened: 85 becomes 1985 and 07 becomes 2007. Years of 100 and above
      // stay as given.
      if (year >= 80 && year < 100) year += 1900;
      else if (year < 80) year += 2000;

      if (!fields.hasMoreTokens()) 
      {
         hour = minutes = seconds = 0;
      }
      else
      {
			// čas
			token = fields.nextToken();
			hour = 0;
			from = 0;
			while (from < token.length() && token.charAt(from) != ':') hour = (hour * 10) + (token.charAt(from++) - '0');
			minutes = 0;
			from++;
			while (from < token.length() && token.charAt(from) != ':') minutes = (minutes * 10) + (token.charAt(from++) - '0');
			seconds = 0;
			from++;
			while (from < token.length() && token.charAt(from) != ':') seconds = (seconds * 10) + (token.charAt(from++) - '0');

      }

      NumberFormat format2 = new DecimalFormat("00");
	  	NumberFormat format4 = new DecimalFormat("0000");

      // The month comes first: month 3 and day 5 give the prefix "03-05-". A time of 14:7:9 is
      // written "14:07:09".
      parsedDate = format2.format(month) + "-" + format2.format(day) + "-" + format4.format(year);
      parsedTime = format2.format(hour) + ":" + format2.format(minutes) + ":" + format2.format(seconds);
   }
  

   //soukromé metody pro práci se soubory
   private RandomAccessFile openFile(File file)
   {
      RandomAccessFile result = null;
      try
      {
         result = new RandomAccessFile(file, "rw");
      }
      catch (Exception e)
      {
         result = null;
      }

      return result;
   }

   private RandomAccessFile openFile(String filename)
   {
      RandomAccessFile result = null;
      try
      {
         result = new RandomAccessFile(new File(filename), "rw");
      }
      catch (Exception e)
      {
         result = null;
      }

      return result;
   }

   private void closeFile(RandomAccessFile file)
   {
      try
      {
         file.close();
      }
      catch (Exception e)
      {
      }
   }

   private void writeLine(RandomAccessFile file, String line)
   {
   	try
      {
   	   // The line is encoded in the platform charset, as update() writes the index.
   	   file.write((line + "\r\n").getBytes());
   	}
      catch (Exception e)
      {
   	}
   }

   private String readLine(RandomAccessFile file)
   {
      String result = new String();
    
   	try
      {
         if (file.getFilePointer() >= file.length()) return null;
   	}
      catch (Exception e)
      {
   	   return null;
   	}

   	try
      {
         // RandomAccessFile.readLine turns each byte into one char and already drops the line
         // terminator. The end-of-file check above makes null mean "no more lines".
         result = file.readLine();
         if (result.endsWith("\r\n")) result = result.substring(0, result.length() - 2);
         if (result.endsWith("\r") || result.endsWith("\n")) result = result.substring(0, result.length() - 1);
   	}
      catch (Exception e)
      {
   	   return null;
      }

      return result;
   }

   //metoda rozhraní FilenameFilter - přijímá jen soubory .pop
   public boolean accept(File dir, String name)
   {
      // Only the exact suffixes ".pop" and ".POP" are accepted; mixed case such as ".Pop" is not.
      if (name.endsWith(".pop") || name.endsWith(".POP"))
		return true;
      else
		return false;
   }

   // Náhodné jméno souboru
   public String getRandomName()
   {
      String result = new String();

      // Math.random() is below 1, so each expression falls in '0' to '9'. The result is always
      // eight decimal digits.
      result += (char)(Math.random() * 10 + '0');
      result += (char)(Math.random() * 10 + '0');
      result += (char)(Math.random() * 10 + '0');
      result += (char)(Math.random() * 10 + '0');
      result += (char)(Math.random() * 10 + '0');
      result += (char)(Math.random() * 10 + '0');
      result += (char)(Math.random() * 10 + '0');
      result += (char)(Math.random() * 10 + '0');

      return result;
   }

   /** Zkopiruje soubor typu pop3 do jiné složky.
   *** @param filename je soubor, který se má kopírovat
   *** @param dir je složka, do které se má soubor kopírovat
   *** @param deleteOriginal určuje, zda se má původní soubor smazat
   *** @return vrátí umístění výsledného souboru
   *** (null v případě neúspěchu - nemožnosti otevřít soubor apod.)
   */
   private String copyFile(String filename, String dir, boolean deleteOriginal)
   {
      String result = null;
      byte[] buffer = new byte[1024];

      File file1 = new File(filename);

      RandomAccessFile file1random = null;
      try
      {
         file1random = new RandomAccessFile(file1, "rw");
      }
      catch (Exception e)
      {
         file1random = null;
         return null;
      }

      RandomAccessFile file2random = null;

      // zjistit cílové jméno souboru
      while (true)
      {
         result = dir + "/" + getRandomName() + ".pop";
         File f = new File(result);
         if (!f.exists()) break;
      }

      File file2 = new File(result);

      try
      {
         file2random = new RandomAccessFile(file2, "rw");
      }
      catch (Exception e)
      {
         file2random = null;
         try
         {
            file1random.close();
            file1random = null;
            file2.delete();
         }
         catch (Exception e2)
         {
         }
         return null;
      }
     
      int rb;
      try
      {
         while ((rb = file1random.read(buffer)) > 0) file2random.write(buffer, 0, rb);
      }
      catch (Exception e)
      {
         try
         {
            file1random.close();
            file1random = null;
            file2random.close();
            file2random = null;
            file2.delete();
         }
         catch (Exception e2)
         {
         }
         return null;
      }

      try
      {
         file1random.close();
         file1random = null;
      }
      catch (Exception e)
      {
      }
     
      closeFile(file2random);

      if (deleteOriginal == true)
      {
         // The .job and .nws companions are removed only after the original is deleted. Their
         // names come from replacing the last four characters of the file name. If the original
         // cannot be deleted, the copy is removed and null is returned, so move() never leaves the
         // message in both folders.
         if (new File(filename).delete())
         {
            // smazat i soubory .job a .nws patřící ke zprávě
            new File(filename.substring(0, filename.length() - 4) + ".job").delete();
            new File(filename.substring(0, filename.length() - 4) + ".nws").delete();
         }
         else
         {
            // pokud se originál nepodařilo smazat, smazat kopii v cílové složce
            file2.delete();
            result = null;
         }
      }

      return result;
   }


   /** Smaže přečtené zprávy, které jsou starší než zadaný počet dní,
   *** a odstraní je z indexu.
   *** @param days je minimální stáří mazaných zpráv ve dnech
   */
   public synchronized void deleteReaded(int days)
   {
      // vymazat neaktuální (obsolete) zprávy
      for (int i = index.size() - 1; i >= 0 ; i--)
	   {
         // Only state "0" (UNREADED) is kept regardless of age. Every other state is subject to
         // the age check.
         if (((FolderIndexEntry)index.elementAt(i)).state.equals("0")) continue;

         File f = new File(((FolderIndexEntry)index.elementAt(i)).file);

         // Age is measured from the file's modification time, not the Date header. For example, 50
         // hours gives day = 2, so with days = 2 the message is deleted.
         long ms = System.currentTimeMillis() - f.lastModified();
         long hour = ms / 3600000;
         long day = hour / 24;
         if (day >= days)
         {
            f.delete();
            index.removeElementAt(i);
         }
	   } 
      update();
   }

  
   // DEKÓDOVÁNÍ ISO ŘÁDKŮ HLAVIČKY
   
   // funkce projde celý řádek a dekóduje části kódované ve tvaru =?sada?q?...?=
   private String parseIsoLine(String line)
   {
      byte[] b = line.getBytes();
      byte[] out = new byte[b.length];

      //pokud nejde o řádek s kódováním, ihned vrátit řádek
      if (line.indexOf("=?") == -1) return line; //nepoužité kódování

      int i = 0;

      int outLength = 0;

      boolean inEncodedWord = false;

      while (i < b.length)
      {
         if (b[i] != (byte)0x3D) 
         {
            if (b[i] != (byte)0x3F)
            {
               // A "q" or "Q" directly followed by "?" is dropped as the encoding marker. Any other
               // character is copied as it is, except "_" inside an encoded word, which is a space.
               if (((b[i] != (byte)0x71) && (b[i] != (byte)0x51)) || ((i + 1 >= b.length) || (b[i + 1] != (byte)0x3F)))
               {
               // obyčejný znak - zkopírovat
               out[outLength++] = (inEncodedWord && b[i] == (byte)0x5F) ? (byte)0x20 : b[i];
               i++;
               continue;
              }
              // přeskočit "q?"
              i += 2;
              continue;
            }
            // přeskočit "?" případně i "?=", který kódovanou část končí
            i++;
            if (i < b.length && b[i] == (byte)0x3D)
            {
                i++;
                inEncodedWord = false;
            }
            continue;
        }
        i++;
        if (i == b.length)
        {
           // "=" na konci řádku
           out[outLength++] = b[i++ - 1];
           continue;
        }
        // "=?" opens an encoded word. The character set name up to the next "?" is skipped and has
        // no effect; bytes are later rebuilt with the platform default charset. Up to the "?=" that
        // closes the word, every "=XX" pair is read as a hex byte and "_" as a space.
        if (b[i] == (byte)0x3F)
        {
           // začátek kódované části - přeskočit název znakové sady až k "?"
           i++;
           for (;i < b.length; i++)
           {
              if (b[i] == (byte)0x3F) break;
           }
           inEncodedWord = true;
           continue;
        }
        
        if (inEncodedWord == true)
        {
           byte b1 = (byte)0x00;
           byte b2 = (byte)0x00;
      
           // For example, "=4A" gives b1 = 4 and b2 = 10, so the byte is (4 << 4) | 10 = 74. The
           // decoded byte is parked in b[i - 2] and then copied to the output.
           b1 = (byte)(line.toUpperCase().getBytes()[i]);
           // hexadecimální číslice "0" až "F"
           b1 =  (byte)((b1 >= (byte)0x41) ? (b1 - ((byte)0x41 - (byte)10)) : (b1 - (byte)0x30));
           i++;
           if (i < b.length)
           {
              b2 = (byte)(line.toUpperCase().getBytes()[i]);
              b2 = (byte)((b2 >= (byte)0x41) ? (b2 - ((byte)0x41 - (byte)10)) : (b2 - (byte)0x30));
              b[i - 2] = (byte)((b1 << 4) | b2);
              i++;
              // uložit znak 
              out[outLength++] = b[i - 3];
           }
        }
     }
     return new String(out, 0, outLength);
   }

}
