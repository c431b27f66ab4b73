/*
 * Parses a mail message file into unfolded header lines, body text lines and a list of parts kept
 * in parallel vectors that share one index per part: name, description, start and end file
 * offsets, transfer encoding, MIME type and size. read() builds all of these in one pass,
 * splitting multipart bodies at boundary lines and decoding base64 or quoted-printable text into
 * the text vector, while uuencoded blocks in plain bodies become parts. readAttachment() and
 * save() copy the raw lines between a part's recorded offsets, so they depend on read() having run
 * on the same messageFile. decode() and decodeImages() reopen the file, rescan it on their own and
 * write decoded part data to files. Static helpers convert single base64 and uuencode lines, and
 * print() renders the headers and text through an AWT print job.
 */
package emerald;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.PrintJob;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.util.Vector;

/**
 * <p>
 * Parse MIME messages into their respective parts.
 * </p>
 */
public final class Message {
  /**
   * Entries at the same index of attach, description, start, end, encoding, mimeType and size
   * describe one part, and read() adds one element to each of these seven together so their
   * lengths stay equal; header and text are separate lists of lines.
   */
  Vector header, text, attach, description, mimeType, start, end, encoding, size;
  /** Base64 alphabet. */
  private static String table64  = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";
  /**
   * Path given to the last read(); decode(), save(), readAttachment() and decodeImages() all
   * reopen this file.
   */
  private String messageFile = new String();
  private String host, user, password;
  private int port;
  /** While read() runs: the file offsets where the line it took last starts and where it ends. */
  private int lineOffset, offset;

  /**
   * Allocate a new message instance.
   */
  public Message() {
    header = new Vector();
    text = new Vector();
    attach = new Vector();
    description = new Vector();
    mimeType = new Vector();
    start = new Vector();
    end = new Vector();
    encoding = new Vector();
    size = new Vector();
  }

  /**
   * Allocate a new message instance. Reads the message from the specified file.
   */
  public Message(String file) {
    header = new Vector();
    text = new Vector();
    attach = new Vector();
    description = new Vector();
    mimeType = new Vector();
    start = new Vector();
    end = new Vector();
    encoding = new Vector();
    size = new Vector();

    // A null path returns at once and leaves every vector empty.
    read(file);
  }

  /**
   * Set remote server to get message from.
   */
  public void setRemoteMessage(String host, int port, String user,
      String password) {
    this.host = host;
    this.port = port;
    this.user = user;
    this.password = password;
  }

  /**
   * Decode quoted-printable encoded words in a header line.
   */
  private String parseIsoLine(String line) {
    // Works on the line's bytes. "=?" starts an encoded word, and up to the "?=" that closes it
    // every "=" followed by two hex digits becomes one byte and "_" a space. For example,
    // "=?iso-8859-1?q?caf=E9?=" gives the bytes of "caf" plus 0xE9, since 'E' is 14, '9' is 9, and
    // 14 * 16 + 9 = 0xE9.
    byte[] ba, out;
    int i, o, n, c;
    boolean decode = false;

    // ba and out have the same length because decoding only drops or merges bytes and never adds
    // any; o counts the bytes written to out.
    ba = line.getBytes();
    out = new byte[ba.length];

    // Lines with no encoded word come back as the very same string.
    if (line.indexOf("=?") == -1) {
      return line;
    }

    for (i = o = 0; i < ba.length;) {
      // 61 is '=' and 63 is '?'. After "=?" the scan skips the charset name and stops on the '?'
      // that ends it, and the next pass handles that '?'.
      if (ba[i] == 61) {
        if (i + 1 < ba.length) {
          if (ba[++i] == 63) {
            for (++i; i < ba.length && ba[i] != 63; i++)
              ;
            decode = true;
            continue;
          } else if (decode == true) {
            // The hex digit is read from the upper-cased line, so 'e' and 'E' both give 14;
            // letters count up from 'A' = 10 and digits from '0' = 0.
            n = line.toUpperCase().getBytes()[i];
            n = (byte) (n >= 65 ? n - 65 + 10 : n - 48);
            n <<= 4;
            if (++i < ba.length) {
              c = line.toUpperCase().getBytes()[i];
              c = (byte) (c >= 65 ? c - 65 + 10 : c - 48);
              n |= (byte) c;
              i++;
              out[o++] = (byte) n;
            }
          }
          // Outside an encoded word, the '=' before a character other than '?' is consumed and the
          // next byte is then handled on its own.
          continue;
        } else {
          // An '=' as the last byte of the line is copied unchanged.
          out[o++] = ba[i++];
          continue;
        }
      } else if (ba[i] == 63) {
        i++;
        if (i < ba.length && ba[i] == 61) {
          i++;
          decode = false;
        }
        continue;
      } else if ((ba[i] == 113 || ba[i] == 81) && i + 1 < ba.length && ba[i + 1] == 63) {
        // The "q?" or "Q?" marker of the encoding is dropped.
        i += 2;
        continue;
      }
      // 95 is '_' and 32 is a space; outside encoded words each byte is copied unchanged.
      out[o++] = decode == true && ba[i] == 95 ? 32 : ba[i];
      i++;
    }
    // The bytes become text again in the platform default charset.
    return new String(out, 0, o);
  }

  /**
   * Determine what encoding a file has.
   */
  public String getEncoding(String fileName) {
    InputStreamReader charIn;
    BufferedReader lines;
    // "ASCII" is returned only when the file cannot be opened; otherwise ret is first replaced
    // with the reader's default charset name, which stays the result when no charset is
    // recognised.
    String ret = "ASCII", line;
    int i;

    try {
      charIn = new InputStreamReader(new FileInputStream(fileName));
      ret = charIn.getEncoding();
      lines = new BufferedReader(charIn);
      // Only the header block up to the first blank line is scanned, except that a multipart line
      // sends the scan ahead, past the headers if needed, to the first line containing
      // "text/plain", and that line is then checked for a charset.
      while ((line = lines.readLine()) != null) {
        if (line.length() == 0) {
          break;
        }
        line = line.toLowerCase();
        if (line.indexOf("multipart/") != -1) {
          while ((line = lines.readLine()) != null) {
            if (line.toLowerCase().indexOf("text/plain") != -1) {
              break;
            }
          }
          // No text/plain line anywhere in the file keeps the platform default.
          if (line == null) {
            break;
          }
        }
        // The first line with "charset=" ends the scan, even when none of the names below matches
        // it.
        if ((i = line.indexOf("charset=")) == -1) {
          continue;
        }
        // The result is a Java charset name for InputStreamReader, e.g. "Content-Type: text/plain;
        // charset=iso-8859-1" gives "ISO8859_1".
        if (line.indexOf("us-ascii") != -1) {
          ret = "ASCII";
        } else if (line.indexOf("iso-8859-1") != -1) {
          ret = "ISO8859_1";
        } else if (line.indexOf("iso-8859-2") != -1) {
          ret = "ISO8859_2";
        } else if (line.indexOf("iso-8859-3") != -1) {
          ret = "ISO8859_3";
        } else if (line.indexOf("iso-8859-4") != -1) {
          ret = "ISO8859_4";
        } else if (line.indexOf("iso-8859-5") != -1) {
          ret = "ISO8859_5";
        } else if (line.indexOf("iso-8859-6") != -1) {
          ret = "ISO8859_6";
        } else if (line.indexOf("iso-8859-7") != -1) {
          ret = "ISO8859_7";
        } else if (line.indexOf("iso-8859-8") != -1) {
          ret = "ISO8859_8";
        } else if (line.indexOf("iso-8859-9") != -1) {
          ret = "ISO8859_9";
        } else if (line.indexOf("iso-8859-10") != -1) {
          ret = "ISO8859_10";
        } else if (line.indexOf("koi8-r") != -1) {
          ret = "KOI8_R";
        }
        break;
      }
      lines.close();
      lines = null;
    } catch (Exception e) {}
    return ret;
  }

  /**
   * Read one line for read(), as readLine does, ended by CRLF, LF or CR. lineOffset and offset
   * advance by the characters taken, which are the file's bytes in its single-byte charset.
   */
  private String nextLine(BufferedReader lines) throws Exception {
    StringBuffer line = new StringBuffer();
    int c;

    // Example: for the input "ab\r\ncd" the first call returns "ab" with lineOffset 0 and offset
    // 4, and the second returns "cd" with lineOffset 4 and offset 6.
    lineOffset = offset;
    while ((c = lines.read()) != -1) {
      offset++;
      if (c == '\n') {
        break;
      }
      if (c == '\r') {
        // One character past a CR is peeked so that a lone CR ends the line without taking the
        // first character of the next line.
        lines.mark(1);
        if (lines.read() == '\n') {
          offset++;
        } else {
          lines.reset();
        }
        break;
      }
      line.append((char) c);
    }
    // null only comes at end of input with nothing read, so a last line without a terminator is
    // still returned.
    return c == -1 && line.length() == 0 ? null : line.toString();
  }

  /**
   * Read the message from the specified file. At every boundary marker in
   * multipart messages start a new attachment.
   *
   * @param file
   *            the path/filename to read the message from.
   */
  public void read(String file) {
    BufferedReader lines = null;
    FileInputStream in;
    // The local encoding is the file's charset name; this.encoding is the vector of per-part
    // transfer encodings.
    String line, next = null, encoding, name = new String(), attachDesc = new String();
    String attachEnc = new String(), attachMime = new String();
    byte[] ba = new byte[1];
    boolean multipart = false, decodeQP = false, decode64 = false,
        extract = false, attachment = false;
    // Placeholder marker used until a Content-Type header supplies a boundary. multiBoundary
    // starts equal to it, so both tests below check the same string.
    String boundary = new String("\u001f" + "7");
    String multiBoundary = boundary;
    int i, n;
    // -1 means the start of the current part is not yet known.
    Integer startPos = new Integer(-1);

    if (file == null) {
      return;
    }
    messageFile = file;

    // Earlier results are cleared so the same instance can read another file.
    header.removeAllElements();
    text.removeAllElements();
    attach.removeAllElements();
    description.removeAllElements();
    start.removeAllElements();
    end.removeAllElements();
    mimeType.removeAllElements();
    this.encoding.removeAllElements();
    size.removeAllElements();
    lineOffset = offset = 0;

    // The charset comes from a separate pass over the file by getEncoding(String) before it is
    // opened here.
    encoding = getEncoding(messageFile);
    try {
      in = new FileInputStream(messageFile);
    } catch (Exception e1) {
      return;
    }
    // An unsupported charset name falls back to ISO8859_1 and then to the platform default; any
    // other failure closes the stream and returns with the vectors empty.
    try {
      lines = new BufferedReader(new InputStreamReader(in, encoding));
    } catch (Exception e2) {
      if (e2 instanceof UnsupportedEncodingException) {
        try {
          lines = new BufferedReader(new InputStreamReader(in, "ISO8859_1"));
        } catch (Exception e3) {
          if (e3 instanceof UnsupportedEncodingException) {
            try {
              lines = new BufferedReader(new InputStreamReader(in));
            } catch (Exception e4) {
              return;
            }
          }
        }
      } else {
        try {
          in.close();
        } catch (Exception e) {}
        return;
      }
    }
    try {
      line = nextLine(lines);
    } catch (Exception e5) {
      line = null;
    }
    // The header block ends at the first empty line, which is consumed here.
    while (line != null) {
      if (line.length() == 0) {
        break;
      }
      // Check if next line is part of this header.
      try {
        next = nextLine(lines);
      } catch (Exception e6) {
        next = null;
      }
      // A continuation line starting with a space or tab is joined with its leading whitespace
      // removed, e.g. "Subject: a" and "\tb" give "Subject: ab"; the loop then re-checks the line
      // after it.
      if (next != null && next.length() > 0) {
        if (next.startsWith(" ") == true || next.startsWith("\t") == true) {
          for (i = 0; i < next.length(); i++) {
            if (next.charAt(i) != ' ' && next.charAt(i) != '\t') {
              break;
            }
          }
          line = line + next.substring(i);
          continue;
        }
      }
      // Each unfolded header line is stored raw and decoded with parseIsoLine() only after the
      // whole file has been read.
      header.addElement(line);
      // These top-level flags decide how a non-multipart body is decoded; in a multipart message
      // they also apply to lines before the first boundary.
      if (line.toLowerCase().startsWith("content-transfer-encoding: ") == true) {
        if (line.toLowerCase().indexOf("quoted-printable") != -1) {
          decodeQP = true;
        } else if (line.toLowerCase().indexOf("base64") != -1) {
          decode64 = true;
        }
      } else if (line.toLowerCase().startsWith("content-type: ") == true) {
        if (line.toLowerCase().indexOf("multipart/") != -1) {
          // Message has multiple parts.
          if (line.toLowerCase().indexOf("/related") != -1) {
            // Message is a HTML e-mail with inline images.
            extract = true;
          }
          // Skipping the 10 characters of `boundary="` and cutting at the closing quote turns
          // `boundary="xyz"` into xyz; the unquoted form skips 9 characters and cuts only where a
          // quote appears.
          if ((i = line.toLowerCase().indexOf("boundary=\"")) != -1) {
            multipart = true;
            boundary = line.substring(i + 10);
            if ((i = boundary.indexOf('\"')) != -1) {
              boundary = boundary.substring(0, i);
            }
          } else if ((i = line.toLowerCase().indexOf("boundary=")) != -1) {
            multipart = true;
            boundary = line.substring(i + 9);
            if ((i = boundary.indexOf('\"')) != -1) {
              boundary = boundary.substring(0, i);
            }
          }
        }
      }
      // The line already read ahead becomes the current one, so no header line is read twice.
      line = next;
    }


    // Lines before the first boundary are kept only when extract is already true, which holds only
    // for multipart/related; otherwise the preamble is dropped.
    if (multipart == true) {
      while (true) {
        try {
          line = nextLine(lines);
        } catch (Exception e7) {
          line = null;
        }
        // If input ends while a part is still open, that part is registered here and runs to the
        // end of the file.
        if (line == null) {
          // Register the last attachment.
          if (attachment == true) {
            if (name.length() == 0) {
              name = "Attach.bin";
            }
            attach.addElement(name);
            description.addElement(attachDesc);
            start.addElement(startPos);
            end.addElement(new Integer(offset));
            this.encoding.addElement(attachEnc);
            mimeType.addElement(attachMime);
            size.addElement("0");
          }
          break;
        }
        // Boundaries are found by substring match, so a boundary "xyz" matches both "--xyz" and
        // the closing "--xyz--".
        if (line.indexOf(boundary) == -1 && line.indexOf(multiBoundary) == -1) {
          // Add lines to the message text.
          if (extract == true) {
            if (decode64 == true) {
              // Each line is decoded on its own and the results joined, so every line must hold
              // whole four-character groups. A blank line or a boundary line ends the part's data.
              // Bytes become a String in the platform default charset, not the detected encoding.
              line = new String(lineDecode64(line));
              try {
                next = nextLine(lines);
              } catch (Exception e8) {
                next = null;
              }
              while (next != null && next.length() != 0 && next.indexOf(boundary) == -1 && next.indexOf(multiBoundary) == -1) {
                line = line + new String(lineDecode64(next));
                try {
                  next = nextLine(lines);
                } catch (Exception e9) {
                  next = null;
                }
              }
              // Decoded text is split at CRLF first, then LF, then CR, and the rest after the last
              // break is added below; e.g. "a\r\nb\nc" adds "a", "b" and then "c".
              while ((i = line.indexOf("\r\n")) != -1) {
                if (i == 0) {
                  text.addElement("");
                } else {
                  text.addElement(line.substring(0, i));
                }
                line = line.substring(i + 2);
              }
              while ((i = line.indexOf("\n")) != -1) {
                if (i == 0) {
                  text.addElement("");
                } else {
                  text.addElement(line.substring(0, i));
                }
                line = line.substring(i + 1);
              }
              while ((i = line.indexOf("\r")) != -1) {
                if (i == 0) {
                  text.addElement("");
                } else {
                  text.addElement(line.substring(0, i));
                }
                line = line.substring(i + 1);
              }
            } else if (decodeQP == true) {
              // A trailing '=' is a soft line break: it is removed and the next physical line is
              // appended, until a line without one or end of input.
              while (line.endsWith("=") == true) {
                line = line.substring(0, line.length() - 1);
                try {
                  next = nextLine(lines);
                } catch (Exception e10) {
                  next = null;
                }
                if (next == null) {
                  break;
                }
                line = line + next;
              }
              i = 0;
              // Each "=XY" becomes one byte decoded in the message charset, and i moves back to
              // just after the inserted character. Example: "caf=E9" finds '=' at 3, reads E (14)
              // and 9 to get 0xE9, and with ISO8859_1 yields "caf" followed by the character 0xE9,
              // with i = 4 ending the loop.
              while ((n = line.substring(i).indexOf("=")) != -1) {
                i = i + n + 1;
                if (i < line.length()) {
                  n = Character.toUpperCase(line.charAt(i));
                  n = (byte) (n >= 65 ? n - 65 + 10 : n - 48);
                  n <<= 4;
                  if (++i < line.length()) {
                    ba[0] = (byte) Character.toUpperCase(line.charAt(i));
                    ba[0] = (byte) (ba[0] >= 65 ? ba[0] - 65 + 10 : ba[0] - 48);
                    ba[0] |= (byte) n;
                    i++;
                    try {
                      line = line.substring(0, i - 3) + new String(ba, encoding) + line.substring(i);
                      i -= 2;
                    } catch (Exception e) {}
                  } else {
                    // An '=' with only one character after it at the end of the line is cut off
                    // together with that character.
                    line = line.substring(0, i - 2);
                  }
                } else {
                  line = line.substring(0, i - 1); // Rubbish at EOL.
                }
                if (i >= line.length()) {
                  break;
                }
              }
            }
            text.addElement(line);
          }
          // A base64 text part whose data runs straight into a boundary line has read that line
          // into next; it is handled below as the boundary it is.
          if (extract == false || decode64 == false || next == null || next.length() == 0) {
            continue;
          }
        }

        // A boundary closes the previous part. If that part was an attachment, one entry goes into
        // each parallel vector so they keep the same length. Its data ends where the boundary line
        // starts.
        if (attachment == true) {
          if (name.length() == 0) {
            name = "Attach.bin";
          }
          attach.addElement(name);
          description.addElement(attachDesc);
          start.addElement(startPos);
          end.addElement(new Integer(lineOffset));
          this.encoding.addElement(attachEnc);
          mimeType.addElement(attachMime);
          size.addElement("0");
        }

        // Each boundary starts a new part with all per-part state reset; extract starts true, so a
        // part with no Content-Type header counts as body text.
        extract = true;
        attachment = false;
        decodeQP = false;
        decode64 = false;
        name = "";
        attachDesc = "";
        attachEnc = "";
        attachMime = "";
        startPos = new Integer(-1);

        try {
          line = nextLine(lines);
        } catch (Exception e11) {
          line = null;
        }
        // Part headers are read up to the blank line; unlike the top-level headers, continuation
        // lines are joined with their leading whitespace kept.
        while (line != null) {
          if (line.length() == 0) {
            break;
          }
          // Check if next line is part of this header.
          try {
            next = nextLine(lines);
          } catch (Exception e12) {
            next = null;
          }
          if (next != null && next.length() > 0) {
            if (next.startsWith(" ") == true || next.startsWith("\t") == true) {
              line = line + next;
              continue;
            }
          }
          // Parse content specification?
          if (line.toLowerCase().startsWith("content-transfer-encoding: ") == true) {
            // 27 is the length of "content-transfer-encoding: "; the value is lower-cased only
            // when a ';' or space follows it.
            attachEnc = line.substring(27);
            if ((i = attachEnc.indexOf(";")) != -1) {
              attachEnc = attachEnc.substring(0, i).toLowerCase();
            }
            if ((i = attachEnc.indexOf(" ")) != -1) {
              attachEnc = attachEnc.substring(0, i).toLowerCase();
            }
            if (line.toLowerCase().indexOf("quoted-printable") != -1) {
              decodeQP = true;
            } else if (line.toLowerCase().indexOf("base64") != -1) {
              decode64 = true;
            }
          } else if (line.toLowerCase().startsWith("content-type: ") == true) {
            // Any Content-Type turns off text extraction, and only a non-attachment text/plain or
            // message/rfc822 part turns it back on.
            extract = false;
            if ((i = line.toLowerCase().indexOf("name=\"")) != -1) {
              name = line.substring(i + 6);
              if ((i = name.indexOf('\"')) != -1) {
                name = name.substring(0, i);
              }
              // File.getName() keeps only the last path segment as the platform splits it, e.g.
              // "dir/a.gif" becomes "a.gif" where '/' is the separator.
              name = new File(name).getName();
              attachment = true;
            }
            // 14 is the length of "content-type: "; the type is cut at the first ';' or space, so
            // "Content-Type: image/gif; name=\"a.gif\"" gives "image/gif".
            attachMime = line.substring(14).toLowerCase();
            if ((i = attachMime.indexOf(";")) != -1) {
              attachMime = attachMime.substring(0, i);
            }
            if ((i = attachMime.indexOf(" ")) != -1) {
              attachMime = attachMime.substring(0, i);
            }
            if (attachment == false) {
              if (line.toLowerCase().indexOf("text/plain") != -1 || line.toLowerCase().indexOf("message/rfc822") != -1) {
                extract = true; // Body text.
              }
            }
            // A nested multipart boundary replaces multiBoundary, so only the outer boundary and
            // the most recent nested one are recognised.
            if (line.toLowerCase().indexOf("multipart/") != -1) {
              if ((i = line.toLowerCase().indexOf("boundary=\"")) != -1) {
                multiBoundary = line.substring(i + 10);
                if ((i = multiBoundary.indexOf('\"')) != -1) {
                  multiBoundary = multiBoundary.substring(0, i);
                }
              } else if ((i = line.toLowerCase().indexOf("boundary=")) != -1) {
                multiBoundary = line.substring(i + 9);
                if ((i = multiBoundary.indexOf('\"')) != -1) {
                  multiBoundary = multiBoundary.substring(0, i);
                }
              }
            }
            // An HTML part is always recorded as a part; without a name it is called "text" plus
            // the number of parts recorded so far, e.g. "text0.html" for the first.
            if (line.toLowerCase().indexOf("text/html") != -1) {
              if (name.length() == 0) {
                name = "text" + attach.size() + ".html";
              }
              attachment = true;
            }
          } else if (line.toLowerCase().startsWith("content-disposition: ") == true) {
            // Both "attachment" and "inline" dispositions make the part a recorded part and stop
            // it from going into the text.
            if (line.toLowerCase().indexOf("attachment") != -1 || line.toLowerCase().indexOf("inline") != -1) {
              attachment = true;
              extract = false;
              // Get the attachment filename.
              if ((i = line.toLowerCase().indexOf("name=\"")) != -1) {
                name = line.substring(i + 6);
                if ((i = name.indexOf('\"')) != -1) {
                  name = name.substring(0, i);
                }
                name = new File(name).getName();
              }
            }
          } else if (line.startsWith("Content-Description: ") == true) {
            // Only this exact capitalisation of the header is recognised.
            attachDesc = line.substring(21);
          }
          line = next;
        }
        // The part's data starts after the blank line that ends its headers.
        startPos = new Integer(offset);
      }
    } else {
      // Without a boundary the whole body is one stream: base64 is decoded to the end of the file,
      // quoted-printable is decoded line by line, and uuencoded blocks become parts.
      try {
        line = nextLine(lines);
      } catch (Exception e13) {
        line = null;
      }
      while (line != null) {
        if (decode64 == true) {
          line = new String(lineDecode64(line));
          try {
            next = nextLine(lines);
          } catch (Exception e14) {
            next = null;
          }
          // Here no blank line or boundary stops decoding; every remaining line of the file is
          // decoded and joined.
          while (next != null) {
            line = line + new String(lineDecode64(next));
            try {
              next = nextLine(lines);
            } catch (Exception e15) {
              next = null;
            }
          }
          while ((i = line.indexOf("\r\n")) != -1) {
            if (i == 0) {
              text.addElement("");
            } else {
              text.addElement(line.substring(0, i));
            }
            line = line.substring(i + 2);
          }
          while ((i = line.indexOf("\n")) != -1) {
            if (i == 0) {
              text.addElement("");
            } else {
              text.addElement(line.substring(0, i));
            }
            line = line.substring(i + 1);
          }
          while ((i = line.indexOf("\r")) != -1) {
            if (i == 0) {
              text.addElement("");
            } else {
              text.addElement(line.substring(0, i));
            }
            line = line.substring(i + 1);
          }
        } else if (decodeQP == true) {
          while (line.endsWith("=") == true) {
            line = line.substring(0, line.length() - 1);
            try {
              next = nextLine(lines);
            } catch (Exception e16) {
              next = null;
            }
            if (next == null) {
              break;
            }
            line = line + next;
          }
          i = 0;
          while ((n = line.substring(i).indexOf("=")) != -1) {
            i = i + n + 1;
            if (i < line.length()) {
              n = Character.toUpperCase(line.charAt(i));
              n = (byte) (n >= 65 ? n - 65 + 10 : n - 48);
              n <<= 4;
              if (++i < line.length()) {
                ba[0] = (byte) Character.toUpperCase(line.charAt(i));
                ba[0] = (byte) (ba[0] >= 65 ? ba[0] - 65 + 10 : ba[0] - 48);
                ba[0] |= (byte) n;
                i++;
                try {
                  line = line.substring(0, i - 3) +
                      new String(ba, encoding) + line.substring(i);
                  i -= 2;
                } catch (Exception e) {}
              } else {
                line = line.substring(0, i - 2);
              }
            } else {
              line = line.substring(0, i - 1); // Rubbish at EOL.
            }
            if (i >= line.length()) {
              break;
            }
          }
        } else if (line.startsWith("begin ") == true) {
          // Unix to Unix encoded attachment.
          attachment = true;
          if (line.length() > 10) {
            name = line.substring(10);
          }
          if (name.length() == 0) {
            name = "Attach.bin";
          }
          attach.addElement(name);
          description.addElement(name);
          // The data starts right after the begin line; start and end are equal until encoded
          // lines follow.
          start.addElement(new Integer(offset));
          end.addElement(new Integer(offset));
          this.encoding.addElement("uuencode");
          size.addElement("0");
          // The MIME type comes only from the name's ending; anything but .jpg or .gif gets the
          // generic type.
          if (name.endsWith(".jpg") == true) {
            mimeType.addElement("image/jpeg");
          } else if (name.endsWith(".gif") == true) {
            mimeType.addElement("image/gif");
          } else {
            mimeType.addElement("x-application/octects");
          }
        } else if (line.startsWith("end") == true) {
          attachment = false;
        }
        if (attachment == false) {
          text.addElement(line);
        } else {
          // Each encoded line moves the attachment's end past it, so the data ends where the
          // "end" line starts.
          end.setElementAt(new Integer(offset), end.size() - 1);
        }

        try {
          line = nextLine(lines);
        } catch (Exception e17) {
          line = null;
        }
      }
    }

    try {
      in.close();
    } catch (Exception ex) {}
    // Encoded words are decoded only in header lines, never in body text.
    for (i = 0; i < header.size(); i++) {
      header.setElementAt(parseIsoLine((String) header.elementAt(i)), i);
    }
  }

  /**
   * Get number of attachments in the current message.
   *
   * @return the number of attachments in message.
   */
  int numberOfAttachments() {
    return attach.size();
  }

  /**
   * The index is checked against mimeType, which has the same length as size; read() stores "0"
   * for every part.
   */
  String getAttachmentSize(int ix) {
    if (ix >= 0 && ix < mimeType.size()) {
      return (String) size.elementAt(ix);
    }
    return "";
  }

  /**
   * Get the content type of a specified message part.
   *
   * @param ix
   *            the ordinal position of the wanted message part. Counting starts
   *            at zero.
   *
   * @return the content type if found otherwise an empty string.
   */
  String getMimeType(int ix) {
    if (ix >= 0 && ix < mimeType.size()) {
      return (String) mimeType.elementAt(ix);
    }
    return "";
  }

  /**
   * Get the encoding of a specified message part.
   *
   * @param ix
   *            the ordinal position of the wanted message part. Counting starts
   *            at zero.
   *
   * @return the encoding if found otherwise an empty string.
   */
  String getEncoding(int ix) {
    // Returns the part's transfer encoding as read() recorded it, lower-cased only when a ';' or
    // space followed it; the String overload is the unrelated charset detection.
    if (ix >= 0 && ix < encoding.size()) {
      return (String) encoding.elementAt(ix);
    }
    return "";
  }

  /**
   * Save a message attachment to the specified location.
   *
   * @param index
   *            number of attachment.
   * @param dst
   *            destination path/filename.
   */
  void decode(int index, String dst) {
    // n counts the parts flagged as attachments, starting from -1, so the first one found has
    // index 0.
    boolean attachment = false, multipart = false;
    String line, next, encoding, partEncoding = new String(),
      name = new String(), attachName = new String();
    char c;
    File outFile = null, file = null;
    RandomAccessFile out = null;
    int n = -1, i, m, b;
    InputStreamReader charReader = null;
    FileInputStream in = null;
    String boundary = new String("\u001f" + "7");
    String multiBoundary = boundary;

    file = new File(messageFile);
    try {
      in = new FileInputStream(file);
    } catch (Exception e1) {
      if (in != null) {
        try {
          in.close();
        } catch (Exception ex) {}
      }
      return;
    }

    // The file is rescanned with readLine(), without the offsets recorded by read().
    encoding = getEncoding(messageFile);
    try {
      charReader = new InputStreamReader(in, encoding);
    } catch (Exception e2) {
      if (e2 instanceof UnsupportedEncodingException) {
        try {
          charReader = new InputStreamReader(in, "ISO8859_1");
        } catch (Exception e3) {
          if (e3 instanceof UnsupportedEncodingException) {
            try {
              charReader = new InputStreamReader(in);
            } catch (Exception e4) {
              return;
            }
          }
        }
      } else {
        try {
          in.close();
        } catch (Exception ex) {}
        return;
      }
    }

    charReader.getEncoding();
    BufferedReader lines;
    try {
      lines = new BufferedReader(charReader);
    } catch (Exception e5) {
      try {
        charReader.close();
        in.close();
      } catch (Exception ex) {}
      return;
    }

    try {
      line = lines.readLine();
    } catch (Exception e6) {
      line = null;
    }
    while (line != null) {
      if (line.length() == 0) {
        break;
      }
      // Check if next line is part of this header.
      try {
        next = lines.readLine();
      } catch (Exception e7) {
        next = null;
      }
      if (next != null && next.length() > 0) {
        if (next.startsWith(" ") == true || next.startsWith("\t") == true) {
          line = line + next;
          continue;
        }
      }
      if (line.toLowerCase().startsWith("content-type: ") == true) {
        if (line.toLowerCase().indexOf("multipart/") != -1) {
          // Message has multiple parts.
          if ((i = line.toLowerCase().indexOf("boundary=\"")) != -1) {
            multipart = true;
            boundary = line.substring(i + 10);
            if ((i = boundary.indexOf('\"')) != -1) {
              boundary = boundary.substring(0, i);
            }
          } else if ((i = line.toLowerCase().indexOf("boundary=")) != -1) {
            multipart = true;
            boundary = line.substring(i + 9);
            if ((i = boundary.indexOf('\"')) != -1) {
              boundary = boundary.substring(0, i);
            }
          }
        }
      }
      line = next;
    }

    if (multipart == true) {
      while (true) {
        try {
          line = lines.readLine();
        } catch (Exception e8) {
          line = null;
        }
        if (line == null) {
          break;
        }
        if (line.indexOf(boundary) == -1 && line.indexOf(multiBoundary) == -1) {
          // Data is written only while inside the selected attachment and after its output file
          // was opened.
          if (attachment == true && n == index && out != null) {
            // Each non-empty base64 line is decoded and written on its own, so every line must
            // hold whole four-character groups.
            if (partEncoding.equalsIgnoreCase("base64")) {
              if (line.length() > 0) {
                try {
                  out.write(lineDecode64(line));
                } catch (Exception e9) {
                  break;
                }
              }
            } else if (partEncoding.equalsIgnoreCase("quoted-printable")) {
              while (line.endsWith("=") == true) {
                line = line.substring(0, line.length() - 1);
                try {
                  line = line + lines.readLine();
                } catch (Exception e10) {
                  line = null;
                }
              }
              i = 0;
              while ((m = line.substring(i).indexOf("=")) != -1) {
                i = i + m + 1;
                if (i < line.length()) {
                  b = Character.toUpperCase(line.charAt(i));
                  // Masking with 15 keeps each hex digit in 0..15, e.g. 'F' gives 15.
                  b = (byte) (b >= 65 ? b - 65 + 10 : b - 48) & 15;
                  if (++i < line.length()) {
                    m = Character.toUpperCase(line.charAt(i));
                    m = (byte) (m >= 65 ? m - 65 + 10 : m - 48) & 15;
                    // The two digits form one character, e.g. "=3D" gives 3 << 4 | 13 = 61, which
                    // is '='.
                    c = (char) (b << 4 | m);
                    i++;
                    line = line.substring(0, i - 3) + c +
                        line.substring(i);
                    i -= 2;
                  } else {
                    line = line.substring(0, i - 2);
                  }
                } else {
                  line = line.substring(0, i - 1); // Rubbish at EOL.
                }
                if (i >= line.length()) {
                  break;
                }
              }
              try {
                // writeBytes() writes only the low eight bits of each character, and each line is
                // ended with CRLF.
                out.writeBytes(line + "\r\n");
              } catch (Exception e11) {
                break;
              }
            } else {
              try {
                out.writeBytes(line + "\r\n");
              } catch (Exception e12) {
                break;
              }
            }
          }
        } else {
          // A boundary line ends the current part and its headers are read next; the output file,
          // if open, stays open.
          attachment = false;
          attachName = "";
          partEncoding = "";

          try {
            line = lines.readLine();
          } catch (Exception e13) {
            line = null;
          }
          while (line != null) {
            if (line.length() == 0) {
              break;
            }
            // Check if next line is part of this header.
            try {
              next = lines.readLine();
            } catch (Exception e14) {
              next = null;
            }
            if (next != null && next.length() > 0) {
              if (next.startsWith(" ") == true || next.startsWith("\t") == true) {
                line = line + next;
                continue;
              }
            }
            // Parse content specification?
            if (line.toLowerCase().startsWith("content-transfer-encoding: ") == true) {
              partEncoding = line.substring(27);
              if ((i = partEncoding.indexOf(";")) != -1) {
                partEncoding = partEncoding.substring(0, i).toLowerCase();
              }
              if ((i = partEncoding.indexOf(" ")) != -1) {
                partEncoding = partEncoding.substring(0, i).toLowerCase();
              }
            } else if (line.toLowerCase().startsWith("content-type: ") == true) {
              if ((i = line.toLowerCase().indexOf("name=\"")) != -1) {
                name = line.substring(i + 6);
                if ((i = name.indexOf('\"')) != -1) {
                  name = name.substring(0, i);
                }
                attachName = new File(name).getName();
                attachment = true;
              }
              if (line.toLowerCase().indexOf("multipart/") != -1) {
                if ((i = line.toLowerCase().indexOf("boundary=\"")) != -1) {
                  multiBoundary = line.substring(i + 10);
                  if ((i = multiBoundary.indexOf('\"')) != -1) {
                    multiBoundary = multiBoundary.substring(0, i);
                  }
                } else if ((i = line.toLowerCase().indexOf("boundary=")) != -1) {
                  multiBoundary = line.substring(i + 9);
                  if ((i = multiBoundary.indexOf('\"')) != -1) {
                    multiBoundary = multiBoundary.substring(0, i);
                  }
                }
              }
              if (line.toLowerCase().indexOf("text/html") != -1) {
                if (attachName.length() == 0) {
                  attachName = "text" + attach.size() + ".html";
                }
                attachment = true;
              }
            } else if (line.toLowerCase().startsWith("content-disposition: ") == true) {
              if (line.toLowerCase().indexOf("attachment") != -1 || line.toLowerCase().indexOf("inline") != -1) {
                attachment = true;
                // Get the attachment filename.
                if ((i = line.toLowerCase().indexOf("name=\"")) != -1) {
                  name = line.substring(i + 6);
                  if ((i = name.indexOf('\"')) != -1) {
                    name = name.substring(0, i);
                  }
                  attachName = new File(name).getName();
                }
              }
            }
            line = next;
          }
          // The output file is opened when the headers of the index-th attachment end, so the data
          // lines that follow are written to it.
          if (attachment == true && ++n == index) {
            outFile = new File(dst);
            // The old file is deleted first because RandomAccessFile in "rw" mode keeps existing
            // bytes past the end of what is written.
            outFile.delete();
            try {
              out = new RandomAccessFile(outFile, "rw");
            } catch (Exception e) {
              out = null;
            }
          }
        }
      }
    } else {
      while (true) {
        try {
          if ((line = lines.readLine()) == null) {
            break;
          }
        } catch (Exception e16) {
          break;
        }
        // Each line starting with "begin" counts as one attachment, and only the index-th block is
        // decoded, up to its "end" line.
        if (line.startsWith("begin") == true && ++n == index) {
          outFile = new File(dst);
          outFile.delete();
          try {
            out = new RandomAccessFile(outFile, "rw");
          } catch (Exception e) {
            out = null;
          }
          while (true) {
            try {
              if ((line = lines.readLine()) == null) {
                break;
              }
            } catch (Exception e18) {
              break;
            }
            if (line.startsWith("end") == true) {
              break;
            }
            // Empty lines are skipped because lineUUDecode() reads the count from the first
            // character.
            if (line.length() <= 0) {
              continue;
            }
            try {
              out.write(lineUUDecode(line));
            } catch (Exception e17) {
              e17.printStackTrace();
              break;
            }
          }
          try {
            out.close();
          } catch (Exception e) {}
          out = null;
        }
      }
    }
    // An output file still open when the input ends is closed here.
    if (out != null) {
      try {
        out.close();
      } catch (Exception e) {}
      out = null;
    }
    try {
      lines.close();
    } catch (Exception e) {}

    lines = null;
  }

  /**
   * Get the specified attachment from the current message.
   *
   * @param index
   *            number of wanted attachment.
   *
   * @return the attachment text.
   */
  String readAttachment(int index) {
    // Returns the part still encoded: each raw line from its start offset up to its end offset,
    // followed by CRLF. The offsets must come from read() on this same file, and an index out of
    // range throws from elementAt().
    TextFile in = new TextFile(messageFile);
    Integer off = (Integer) start.elementAt(index);
    String ret = new String();

    in.seek(off.intValue());
    off = (Integer) end.elementAt(index);
    while (in.getFilePointer() < off.intValue()) {
      ret = ret + in.readLine() + "\r\n";
    }
    in.close();

    return ret;
  }

  /**
   * Save a message attachment to the specified location.
   *
   * @param index
   *            number of attachment.
   * @param dst
   *            destination path/filename.
   */
  void save(int index, String dst) {
    // Copies the part's raw lines between its offsets into dst without decoding them, ending each
    // line with CRLF.
    TextFile in = new TextFile(messageFile);
    in.seek(((Integer) start.elementAt(index)).intValue());
    String line;

    File file = new File(dst);
    // Deleting first stops older bytes from staying past the new end of the file.
    file.delete();
    RandomAccessFile out = null;
    try {
      out = new RandomAccessFile(file, "rw");
    } catch (Exception e) {
      return;
    }

    Integer off = (Integer) end.elementAt(index);
    while (in.getFilePointer() < off.intValue()) {
      line = in.readLine();
      try {
        out.writeBytes(line + "\r\n");
      } catch (Exception e1) {
        break;
      }
    }
    try {
      out.close();
    } catch (Exception e) {}

    in.close();
  }

  /**
   * Decode UUEncoded characters.
   */
  static byte UUDEC(int c) {
    // Subtracting 0x20 and keeping six bits makes '`' (0x60) give 0, the same as a space; 'M'
    // (0x4D) gives 45, the count of a full line.
    return (byte) ((c - 0x20) & 0x3f);
  }

  /**
   * Encode 6-bit value to ASCII character.
   */
  static char UUENC(byte u) {
    // Zero becomes '`' rather than a space, and any other value is offset by 0x20, e.g. 1 becomes
    // '!'.
    return u == 0 ? '`' : (char) ((u & 0x3f) + 0x20);
  }

  /**
   * Decode one line of encoded UNIX to UNIX data.
   */
  static byte[] lineUUDecode(String s) {
    int i = 1;
    int x;
    byte a;
    // The first character holds the byte count, so s must not be empty.
    byte[] out = new byte[UUDEC(s.charAt(0))];

    // Each four characters after it yield three bytes, and a short final group yields one or two.
    // Bytes past the count, from the padding of the last group, are not kept.
    for (x = 0; i < s.length(); i += 4) {
      // Example: "#86)C" has count 3, and '8', '6', ')', 'C' decode to 24, 22, 9, 35, giving 24 <<
      // 2 | 22 >> 4 = 0x61, (22 << 4) & 0xFF | 9 >> 2 = 0x62 and (9 << 6) & 0xFF | 35 = 0x63,
      // which is "abc".
      if (i + 1 < s.length() && x < out.length) {
        a = UUDEC(s.charAt(i));
        a <<= 2;
        a |= (UUDEC(s.charAt(i + 1)) >> 4);
        out[x++] = a;
      }
      if (i + 2 < s.length() && x < out.length) {
        a = UUDEC(s.charAt(i + 1));
        a <<= 4;
        a |= (UUDEC(s.charAt(i + 2)) >> 2);
        out[x++] = a;
      }
      if (i + 3 < s.length() && x < out.length) {
        a = UUDEC(s.charAt(i + 2));
        a <<= 6;
        a |= UUDEC(s.charAt(i + 3));
        out[x++] = a;
      }
    }

    return out;
  }

  static String lineUUEncode(byte[] ba) {
    // Encodes the whole array.
    return lineUUEncode(ba, ba.length);
  }

  /**
   * Encode a block of bytes with UNIX to UNIX encoding.
   */
  static String lineUUEncode(byte[] ba, int n) {
    // Every three bytes become four characters and missing bytes of a short last group count as
    // zero, so {0x61, 0x62, 0x63} gives "86)C". No count character is put in front.
    byte oa, ob, oc, od;
    int i = 0;
    String out = new String();

    while (i < n) {
      oa = (byte) (i < n ? (ba[i] & 0xfc) >> 2 : 0);
      i++;
      ob = (byte) (((ba[i - 1] & 0x3) << 4) | (i < n ? (ba[i] & 0xf0) >> 4 : 0));
      i++;
      oc = (byte) ((i - 1 < n ? (ba[i - 1] & 0xf) << 2 : 0) | (i < n ? (ba[i] & 0xc0) >> 6 : 0));
      od = (byte) (i < n ? (ba[i] & 0x3f) : 0);
      i++;
      out += UUENC(oa);
      out += UUENC(ob);
      out += UUENC(oc);
      out += UUENC(od);
    }
    return out;
  }

  /**
   * Decode one base64 character to its 6-bit value.
   */
  static byte DEC64(int i) {
    // '=' counts as 0, so padding adds no bits; other characters give their position in table64,
    // e.g. 'A' is 0 and '/' is 63.
    return i == '=' ? 0 : (byte) table64.indexOf(i);
  }

  /**
   * Encode 6-bit value to ASCII character.
   */
  static byte ENC64(byte u) {
    // u must be in 0..63, since it indexes the 64-character table.
    return (byte) table64.charAt(u);
  }

  /**
   * Decode one line of encoded MIME data.
   */
  static byte[] lineDecode64(String s) {
    int i, x;
    byte a;
    // Four characters give three bytes, so 8 characters give 6 bytes, less one byte for each '='
    // of padding: "QQ==" yields {65}.
    int pad = s.endsWith("==") ? 2 : s.endsWith("=") ? 1 : 0;
    byte[] out = new byte[Math.max(0, (s.length() / 4) * 3 - pad)];

    // Each output byte has its own try, so a short group or padding past the end of out is
    // skipped. For "QQ==", 'Q' is 16 and the first byte is 16 << 2 | 16 >> 4 = 65, while the
    // second would land past the one-byte array and is dropped.
    for (i = x = 0; i < s.length(); i += 4) {
      try {
        a = DEC64(s.charAt(i));
        a <<= 2;
        a |= (DEC64(s.charAt(i + 1)) >> 4);
        out[x++] = a;
      } catch (Exception ex) {}
      try {
        a = DEC64(s.charAt(i + 1));
        a <<= 4;
        a |= (DEC64(s.charAt(i + 2)) >> 2);
        out[x++] = a;
      } catch (Exception ex) {}
      try {
        a = DEC64(s.charAt(i + 2));
        a <<= 6;
        a |= DEC64(s.charAt(i + 3));
        out[x++] = a;
      } catch (Exception ex) {}
    }

    return out;
  }

  /**
   * Encode a block of bytes with MIME encoding.
   */
  static String lineEncode64(byte[] ba) {
    // Encodes the whole array.
    return lineEncode64(ba, ba.length);
  }

  /**
   * Encode a block of bytes with MIME encoding.
   */
  static String lineEncode64(byte[] ba, int n) {
    // Each started group of three bytes gives four characters, so n = 4 gives 8. A short last
    // group is padded with '='.
    byte[] out = new byte[((n + 2) / 3) * 4];

    // i moves by three per pass, twice in the body and once in the loop header, and x by four.
    for (int i = 0, x = 0; i < n; i++) {
      out[x++] = ENC64((byte) (i < n ? (ba[i] & 0xfc) >> 2 : 0));
      i++;
      out[x] = (byte) ((ba[i - 1] & 0x3) << 4);
      out[x] |= (i < n ? (ba[i] & 0xf0) >> 4 : 0);
      out[x] = ENC64(out[x]);
      x++;
      i++;
      out[x] = (byte) (i - 1 < n ? (ba[i - 1] & 0xf) << 2 : 0);
      out[x] |= (i < n ? (ba[i] & 0xc0) >> 6 : 0);
      out[x] = ENC64(out[x]);
      x++;
      out[x++] = ENC64((byte) (i < n ? (ba[i] & 0x3f) : 0));
    }
    // When n % 3 is 1 the last two characters become '=', and when it is 2 only the last one; e.g.
    // n = 4 gives 8 characters ending in "==".
    for (int p = n % 3; p > 0 && p < 3; p++)
      out[out.length - 3 + p] = '=';
    return new String(out);
  }

  /**
   * Print message.
   */
  void print(Frame parent) {
    PrintJob job;
    String line;
    String date = new String();
    String from = new String();
    String replyTo = new String();
    String to = new String();
    String subject = new String();
    int i, lines, m;

    // getPrintJob() returns null when the print dialog is cancelled, and then nothing is printed.
    job = parent.getToolkit().getPrintJob(parent, "Print Message...", null);
    if (job == null) {
      return;
    }

    // Font name and size come from the configuration's PRINTER entries.
    MailerConfiguration conf = new MailerConfiguration("mailer.INI");

    // When a header appears more than once, its last occurrence is printed.
    for (i = 0; i < header.size(); i++) {
      line = (String) header.elementAt(i);
      if (line.toLowerCase().startsWith("from: ") == true) {
        from = line.substring(6);
      } else if (line.toLowerCase().startsWith("to: ") == true) {
        to = line.substring(4);
      } else if (line.toLowerCase().startsWith("reply-to: ") == true) {
        replyTo = line.substring(10);
      } else if (line.toLowerCase().startsWith("date: ") == true) {
        date = line.substring(6);
      } else if (line.toLowerCase().startsWith("subject: ") == true) {
        subject = line.substring(9);
      }
    }

    Graphics g = job.getGraphics();
    if (g != null) {
      Font fontBold = new Font(conf.fontName[MailerConfiguration.PRINTER],
                               Font.BOLD,
                               conf.fontSize[MailerConfiguration.PRINTER]);
      g.setFont(fontBold);
      FontMetrics boldMetrics = g.getFontMetrics();
      Font fontPlain = new Font(conf.fontName[MailerConfiguration.PRINTER],
                                Font.PLAIN,
                                conf.fontSize[MailerConfiguration.PRINTER]);
      g.setFont(fontPlain);
      FontMetrics plainMetrics = g.getFontMetrics();

      int x = 15, y = 50;
      line = "To: ";
      // Values start at one column past the width of the longest label, so all five values line
      // up; labels are plain and values bold.
      i = x + plainMetrics.stringWidth("Send reply to:  ");
      g.setFont(fontPlain);
      g.drawString(line, x, y);
      g.setFont(fontBold);
      g.drawString(to, i, y);
      y = y + plainMetrics.getHeight();

      line = "Date sent: ";
      g.setFont(fontPlain);
      g.drawString(line, x, y);
      g.setFont(fontBold);
      g.drawString(date, i, y);
      y = y + plainMetrics.getHeight();

      line = "From: ";
      g.setFont(fontPlain);
      g.drawString(line, x, y);
      g.setFont(fontBold);
      g.drawString(from, i, y);
      y = y + plainMetrics.getHeight();

      line = "Send reply to: ";
      g.setFont(fontPlain);
      g.drawString(line, x, y);
      g.setFont(fontBold);
      g.drawString(replyTo, i, y);
      y = y + plainMetrics.getHeight();

      line = "Subject: ";
      g.setFont(fontPlain);
      g.drawString(line, x, y);
      g.setFont(fontBold);
      g.drawString(subject, i, y);
      y = y + plainMetrics.getHeight() + boldMetrics.getHeight();

      // The count starts at 6 for the header block, and a page holds 50 lines before a new one
      // starts.
      lines = 6;
      g.setFont(fontPlain);
      // Lines over 80 characters break at the last space within the first 80, or are cut at 80
      // when there is none. A 100-character line with a space at index 70 prints 70 characters,
      // then the remaining 29.
      for (i = 0; i < text.size(); i++) {
        line = (String) text.elementAt(i);
        if (line.length() > 80) {
          do {
            String low = line.substring(0, 80);
            if ((m = low.lastIndexOf(' ')) != -1) {
              line = line.substring(m + 1);
              low = low.substring(0, m);
            } else {
              line = line.substring(80);
            }
            g.drawString(low, x, y);
            y = y + plainMetrics.getHeight();
            if (++lines >= 50) {
              // Finishing this Graphics ends the page, and the next one from the job draws on a
              // new page starting at y = 50.
              g.finalize();
              g = job.getGraphics();
              g.setFont(fontPlain);
              y = 50;
              lines = 0;
            }
          } while (line.length() > 80);
        }
        g.drawString(line, x, y);
        y = y + plainMetrics.getHeight();
        if (++lines >= 50) {
          g.finalize();
          g = job.getGraphics();
          g.setFont(fontPlain);
          y = 50;
          lines = 0;
        }
      }
      g.dispose();
    }
    job.end();
  }

  private StringReader getHtmlStringReader() {
    int i;

    // The first part whose content type equals "text/html" is returned as it is.
    for (i = 0; i < numberOfAttachments(); i++) {
      if (getMimeType(i).equals("text/html") == true) {
        return new StringReader(readAttachment(i));
      }
    }

    // Without an HTML part, the text lines are wrapped in a PRE block of a minimal HTML page.
    String htmldoc = "<HTML><HEAD></HEAD><BODY><PRE>\r\n";

    for (i = 0; i < text.size(); i++) {
      htmldoc = htmldoc + ((String) text.elementAt(i) + "\r\n");
    }
    htmldoc = htmldoc + ("</PRE></BODY></HTML>\r\n");
    return new StringReader(htmldoc);

  }

  /**
   * Save the GIF and JPEG attachments of the current message to disk.
   *
   * @param path
   *            destination path to write attachments to.
   */
  void decodeImages(String path) {
    // Rescans the message on its own, reading it as ASCII, and writes base64 parts whose names end
    // in .gif or .jpg into the directory path.
    String line, next, encoding = new String(), attachName = new String();
    File outFile;
    RandomAccessFile out = null;
    BufferedReader lines;
    boolean multipart = false;
    String boundary = new String("\u001f" + "7");
    String multiBoundary = boundary;
    int i;

    File file = new File(messageFile);
    try {
      InputStreamReader charIn = new InputStreamReader(new FileInputStream(file),
          "ASCII");
      lines = new BufferedReader(charIn);
    } catch (Exception e) {
      return;
    }

    try {
      line = lines.readLine();
    } catch (Exception e3) {
      line = null;
    }
    while (line != null) {
      if (line.length() == 0) {
        break;
      }
      // Check if next line is part of this header.
      try {
        next = lines.readLine();
      } catch (Exception ex) {
        next = null;
      }
      if (next != null && next.length() > 0) {
        if (next.startsWith(" ") == true || next.startsWith("\t") == true) {
          line = line + next;
          continue;
        }
      }
      if (line.toLowerCase().startsWith("content-type: ") == true) {
        if (line.toLowerCase().indexOf("multipart/") != -1) {
          // Message has multiple parts.
          if ((i = line.toLowerCase().indexOf("boundary=\"")) != -1) {
            multipart = true;
            boundary = line.substring(i + 10);
            if ((i = boundary.indexOf('\"')) != -1) {
              boundary = boundary.substring(0, i);
            }
          } else if ((i = line.toLowerCase().indexOf("boundary=")) != -1) {
            multipart = true;
            boundary = line.substring(i + 9);
            if ((i = boundary.indexOf('\"')) != -1) {
              boundary = boundary.substring(0, i);
            }
          }
        }
      }
      line = next;
    }

    if (multipart == true) {
      boolean attachment = false;

      while (true) {
        try {
          line = lines.readLine();
        } catch (Exception ex1) {
          line = null;
        }
        if (line == null) {
          break;
        }
        if (line.indexOf(boundary) == -1 && line.indexOf(multiBoundary) == -1) {
          // Only base64 data is written, one line at a time; parts in other encodings are skipped.
          if (attachment == true && out != null && encoding.equalsIgnoreCase("base64") && line.length() > 0) {
            try {
              out.write(lineDecode64(line));
            } catch (Exception e) {
              break;
            }
          }
          continue;
        }

        attachment = false;
        attachName = "";
        encoding = "";

        try {
          line = lines.readLine();
        } catch (Exception ex2) {
          line = null;
        }
        while (line != null) {
          if (line.length() == 0) {
            break;
          }
          // Check if next line is part of this header.
          try {
            next = lines.readLine();
          } catch (Exception ex3) {
            next = null;
          }
          if (next != null && next.length() > 0) {
            if (next.startsWith(" ") == true ||
                next.startsWith("\t") == true) {
              line = line + next;
              continue;
            }
          }
          // Parse content specification?
          if (line.toLowerCase().startsWith("content-transfer-encoding: ") == true) {
            encoding = line.substring(27);
            if ((i = encoding.indexOf(";")) != -1) {
              encoding = encoding.substring(0, i).toLowerCase();
            }
            if ((i = encoding.indexOf(" ")) != -1) {
              encoding = encoding.substring(0, i).toLowerCase();
            }
          } else if (line.toLowerCase().startsWith("content-type: ") == true) {
            // Text and HTML Content-Type lines are skipped before any name is taken from them.
            if (line.toLowerCase().indexOf("text/plain") != -1) {
              line = next;
              continue;
            }
            if (line.toLowerCase().indexOf("text/html") != -1) {
              line = next;
              continue;
            }
            if (line.toLowerCase().indexOf("multipart/") != -1) {
              if ((i = line.toLowerCase().indexOf("boundary=\"")) != -1) {
                multiBoundary = line.substring(i + 10);
                if ((i = multiBoundary.indexOf('\"')) != -1) {
                  multiBoundary = multiBoundary.substring(0, i);
                }
              } else if ((i = line.toLowerCase().indexOf("boundary=")) != -1) {
                multiBoundary = line.substring(i + 9);
                if ((i = multiBoundary.indexOf('\"')) != -1) {
                  multiBoundary = multiBoundary.substring(0, i);
                }
              }
            } else if ((i = line.toLowerCase().indexOf("name=\"")) != -1) {
              attachName = line.substring(i + 6);
              if ((i = attachName.indexOf('\"')) != -1) {
                attachName = attachName.substring(0, i);
              }
              attachment = true;
            }
            if ((i = line.toLowerCase().indexOf("name=\"")) != -1) {
              attachName = line.substring(i + 6);
              if ((i = attachName.indexOf('\"')) != -1) {
                attachName = attachName.substring(0, i);
              }
            } else if ((i = line.toLowerCase().indexOf("name=")) != -1) {
              // An unquoted name runs up to the next space, so "name=pic.gif" gives "pic.gif".
              attachName = line.substring(i + 5);
              if ((i = attachName.indexOf(' ')) != -1) {
                attachName = attachName.substring(0, i);
              }
            }
          } else if (line.toLowerCase().startsWith("content-disposition: ") == true) {
            // Only "attachment" counts here, not "inline".
            if (line.toLowerCase().indexOf("attachment") == -1) {
              line = next;
              continue;
            }
            attachment = true;
            // Get the attachment filename.
            if ((i = line.toLowerCase().indexOf("name=\"")) != -1) {
              attachName = line.substring(i + 6);
              if ((i = attachName.indexOf('\"')) != -1) {
                attachName = attachName.substring(0, i);
              }
            }
          }
          line = next;
        }

        // Only names ending in .gif or .jpg, in any case, are saved.
        if (attachment == true && ((attachName.toLowerCase().endsWith(".gif") == true) ||
            (attachName.toLowerCase().endsWith(".jpg") == true))) {
          new File(path).mkdirs();
          // getName() keeps only the last path segment, so the file lands directly inside path.
          String fileName = new File(attachName).getName();
          if (path.endsWith("/") == false) {
            outFile = new File(path + "/" + fileName);
          } else {
            outFile = new File(path + fileName);
          }
          outFile.delete();
          try {
            out = new RandomAccessFile(outFile, "rw");
          } catch (Exception e) {
            out = null;
          }
        }
      }
    } else {
      while (true) {
        try {
          if ((line = lines.readLine()) == null) {
            break;
          }
        } catch (Exception e5) {
          break;
        }
        if (line.startsWith("begin") == true) {
          // Here path itself is the output file, and each later begin block deletes and rewrites
          // it.
          outFile = new File(path);
          outFile.delete();
          try {
            out = new RandomAccessFile(outFile, "rw");
          } catch (Exception e) {
            out = null;
          }

          for (;;) {
            try {
              if ((line = lines.readLine()) == null) {
                break;
              }
            } catch (Exception e6) {
              break;
            }
            if (line.startsWith("end") == true) {
              break;
            }
            if (line.length() <= 0) {
              continue;
            }
            try {
              out.write(lineUUDecode(line));
            } catch (Exception ex4) {
              break;
            }
          }
          try {
            out.close();
          } catch (Exception exception1) {
          }
          out = null;
        }
      }
    }

    // An image file still open when the input ends is closed here.
    if (out != null) {
      try {
        out.close();
      } catch (Exception e) {}
      out = null;
    }
    try {
      lines.close();
    } catch (Exception e7) {}

    lines = null;
  }
}
