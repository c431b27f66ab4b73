package emerald;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;

/**
 * Provides a buffered InputStream object for reading text files.
 * <p>
 */

public final class TextReader extends InputStream {
    /**
     * The file is read-only here. buffer holds up to 512 bytes of the file, available counts its
     * unread bytes and position indexes the next one.
     */
    private RandomAccessFile raf = null;
    private byte buffer[] = new byte[512];
    /**
     * temp collects line bytes and is turned into a String every 256 bytes.
     */
    private byte temp[] = new byte[256];
    private int available;
    private int position;

    public TextReader(String fName) {
        open(fName);
    }

    public TextReader(File theFile) {
        open(theFile);
    }

    /**
     * Open a File object in read-only mode.
     * <p>
     *
     * @param theFile (File to open)
     * @return true/false indicates status.
     */

    public boolean open(File theFile) {
        try {
            raf = new RandomAccessFile(theFile, "r");
            position = 0;
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Open a file by name in read-only mode.
     * <p>
     *
     * @param fName (string name of file to open)
     * @return true/false indicates status.
     */

    public boolean open(String fName) {
        try {
            raf = new RandomAccessFile(new File(fName), "r");
            position = 0;
            return true;
        } catch (Exception e) {
            e.printStackTrace();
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

    public int read() {
        // The buffer is refilled only when it is empty; end of file returns -1.
        if (available == 0) {
            try {
                if (raf.getFilePointer() == raf.length())
                    return -1;
                if ((available = raf.read(buffer)) == 0)
                    return -1;
                position = 0;
            } catch (Exception e) {
                return -1;
            }
        }
        available--;
        // The byte is masked to 0..255 so that 0xff is not mistaken for the -1 end marker.
        return buffer[position++] & 0xff;
    }

    public String readLine() {
        String line = new String("");
        int count = 0;
        int i;

        // A line ends at LF, and CR bytes are dropped wherever they appear in the line.
        while ((i = read()) != 0x0a) {
            if (i == -1) {
                if (count > 0) {
                    line += new String(temp, 0, count);
                    count = 0;
                }
                // Returns null only at end of file with nothing read; an empty line before the end
                // gives "".
                if (line.length() == 0) {
                    return null;
                }
                break;
            }
            if (i == 0x0d) {
                continue;
            }
            temp[count++] = (byte) (i & 0xff);
            // A 600-byte line is flushed from temp at 256 and 512 bytes, and its last 88 bytes are
            // added after the loop.
            if (count == temp.length) {
                line += new String(temp, 0, count);
                count = 0;
            }
        }
        if (count > 0) {
            line += new String(temp, 0, count);
        }
        return line;
    }
}
