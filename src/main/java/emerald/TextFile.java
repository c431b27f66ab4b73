package emerald;

import java.io.File;
import java.io.RandomAccessFile;

/**
 * Provides a RandomAccessFile object that is easier to use for reading and
 * writing text files.
 * <p>
 */

public final class TextFile {
    /**
     * Stays null if open fails. Every method then catches the error and either does nothing or
     * returns its fallback value.
     */
    private RandomAccessFile raf = null;

    public TextFile() {
    }

    public TextFile(String fName) {
        open(fName);
    }

    public TextFile(File theFile) {
        open(theFile);
    }

    /**
     * Open a File object in read and write mode.
     * <p>
     *
     * @param theFile (File to open)
     * @return true/false indicates status.
     */

    public boolean open(File theFile) {
        try {
            // "rw" creates a missing file and keeps an existing file's contents. Writes start at
            // offset 0 unless the caller seeks first, as seek(length()) does when appending.
            raf = new RandomAccessFile(theFile, "rw");
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Open a file by name in read and write mode.
     * <p>
     *
     * @param fName (string name of file to open)
     * @return true/false indicates status.
     */

    public boolean open(String fName) {
        try {
            raf = new RandomAccessFile(new File(fName), "rw");
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Closes the file.
     */

    public void close() {
        try {
            raf.close();
        } catch (Exception e) {
        }
    }

    /**
     * Writes a line of text by appending CR/LF.
     * <p>
     *
     * @param m (string to write to file)
     */

    public void writeLine(String m) {
        try {
            // writeBytes keeps only the low eight bits of each char.
            raf.writeBytes(m + "\r\n");
        } catch (Exception e) {
        }
    }

    /**
     * Writes a string of characters without appending CR/LF.
     * <p>
     *
     * @param m (string to write to file)
     */

    public void writeString(String m) {
        try {
            raf.writeBytes(m);
        } catch (Exception e) {
        }
    }

    /**
     * Gets file size.
     * <p>
     *
     * @return file size in long
     */

    public long length() {
        // Returns 0 when the length cannot be read.
        long theLen = 0;

        try {
            theLen = raf.length();
        } catch (Exception e) {
        }
        return theLen;
    }

    /**
     * Reads a line from the current file pointer.
     * <p>
     * Note: Removes and CR and/or LF characters.
     *
     * @return string
     */

    public String readLine() {
        // Returns null at end of file and also when a read error occurs.
        String line = new String();
        try {
            if (raf.getFilePointer() >= raf.length())
                return null;
        } catch (Exception e) {
            return null;
        }
        try {
            line = raf.readLine();
            if (line.endsWith("\r\n"))
                line = line.substring(0, line.length() - 2);
            if (line.endsWith("\r") || line.endsWith("\n"))
                line = line.substring(0, line.length() - 1);
        } catch (Exception e) {
            return null;
        }
        return line;
    }

    /**
     * Gets the current file offset.
     * <p>
     *
     * @return long file offset
     */

    public long getFilePointer() {
        // Returns -1 when the offset cannot be read.
        try {
            return raf.getFilePointer();
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * Seeks to the given offset.
     * <p>
     *
     * @param offset
     */

    public void seek(long offset) {
        try {
            raf.seek(offset);
        } catch (Exception e) {
        }
    }
}
