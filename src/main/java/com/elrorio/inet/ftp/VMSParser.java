/*
 * Parses LIST output in a VMS-style layout into FtpFile entries and turns their date strings into
 * Date values. parse() reads the listing line by line, skips lines that start or end with the
 * excluded markers, joins an entry that runs over several lines, and passes each entry to
 * parseEntry. parseEntry splits one entry from left to right: the file name, then the size, date,
 * time, owner and group, and permission. After each field it cuts its working string at the end of
 * that field, so each step depends on the one before. getDateTime and getFileDate build
 * SimpleDateFormat instances from patterns in the strings table.
 */
package com.elrorio.inet.ftp;

import java.io.BufferedReader;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Vector;

/**
 * Supports VMS specific LIST parser.
 */

public class VMSParser implements FtpFileParser {

  /**
   * strings[0] is the suffix that marks a directory entry, strings[1] and strings[2] are line
   * prefixes to skip, strings[3] and strings[4] are the fallback and primary getFileDate patterns,
   * and strings[5] is the getDateTime pattern.
   */
  private static final String[] strings = { decodeString(xorChars("")),
          decodeString(xorChars("")),
          decodeString(xorChars("")),
          decodeString(xorChars("")),
          decodeString(xorChars("")),
          decodeString(xorChars("")) };
  /**
   * Sizes are listed in blocks. The block count is multiplied by this value to get bytes.
   */
  private static final int BLOCK_SIZE = 512;

  @Override
  public Enumeration parse(final BufferedReader br) throws IOException {
    final Vector<FtpFile> files = new Vector<FtpFile>();

    String line;
    while((line = br.readLine()) != null) {
      if (!line.equals("") && !line.startsWith(strings[2]) && !line.startsWith(strings[1]) && !line.endsWith("")) {
        FtpFile file = null;
        // check if the file will fit on one line, or if we need to keep reading from the buffer

        if (line.endsWith("") || line.endsWith("")) {
          file = parseEntry(line);
        } else {
          // When the first line does not end with either terminator, the following lines are
          // appended to it until one ends with the terminator, or input runs out. The joined text
          // is then parsed as one entry.
          final StringBuffer sbResponse = new StringBuffer(line);
          String tmpLine = null;
          while((tmpLine = br.readLine()) != null) {
            sbResponse.append(tmpLine);
            if (tmpLine.endsWith("")) {
              break;
            }
          }

          file = parseEntry(sbResponse.toString());
        }

        // Entries that parseEntry could not turn into an FtpFile are dropped, not added as nulls.
        if (file != null) {
          files.addElement(file);
        }
      }
    }

    return files.elements();
  }

  @Override
  public Date getDateTime(final FtpFile file, final TimeZone timeZone, final Locale locale) throws ParseException {
    Date doc = null;

    final String format = strings[5];

    final String _date = file.getDate();
    final String _time = file.getTime();

    // Returns null unless both date and time were filled in by parseEntry.
    if ((_date != null) && (_time != null)) {
      SimpleDateFormat dateFormat = null;
      if (locale != null) {
        dateFormat = new SimpleDateFormat(format, locale);
      } else {
        // US is the default locale, so month names parse the same whatever the JVM's default
        // locale is.
        dateFormat = new SimpleDateFormat(format, Locale.US);
      }

      if (timeZone != null) {
        dateFormat.setTimeZone(timeZone);
      }

      // The date and time are joined with one space, so the pattern in strings[5] must expect that
      // separator.
      doc = dateFormat.parse(file.getDate() + " " + file.getTime());

    }

    return doc;
  }

  @Override
  public Date getDateTime(final FtpFile file) throws ParseException {
    return getDateTime(file, null, null);
  }

  /**
   * Each field is the next run of non-whitespace characters after the previous field. Most steps
   * swallow their own exceptions, so a malformed field is left unset on the FtpFile instead of
   * failing the whole entry.
   */
  private FtpFile parseEntry(final String entry) {
    FtpFile file = null;
    String dirname = null;
    boolean isVersionControl = false;

    String currentlyProcessed = "";

    String currentDate = "";
    String currentTime = "";
    String currentOwner = "";
    String currentPermission = "";

    String tmpStr = null;

    int currentWordStartPosition = 0;
    int index = 0;

    // locate the end of the file name

    if ((index = entry.indexOf("")) == -1) {
      return null;
    }

    try {
      dirname = entry.substring(0, index);
      // A name ending in strings[0] marks a directory. The name is then cut at the first
      // occurrence of strings[0], so only the part before that marker is kept.
      if (dirname.trim().endsWith(strings[0])) {
        isVersionControl = true;
        // make sure to get the directory name only
        dirname = dirname.substring(0, dirname.indexOf(strings[0]));

      }
      // If building the FtpFile throws, file stays null. The size step below then fails on it and
      // the method returns null.
      file = new FtpFile(dirname, entry, this);

      file.setDirectory(isVersionControl);

    } catch (final Exception e) {
    }

    // skip the leading numeric field

    String tmpText = null;
    try {
      tmpText = entry.substring(index + 1);

      for (int i = 0; i < tmpText.length(); i++) {
        final char ch = tmpText.charAt(i);

        if (Character.isDigit(ch)) {
          currentlyProcessed += ch;

        } else {
          currentWordStartPosition = i + 1;
          break;
        }
      }

      // If no non-digit character was found, the start position falls back to the last character.
      if (currentWordStartPosition == 0) {
        currentWordStartPosition = tmpText.length() - 1;
      }

    } catch (final Exception e) {
      tmpStr = tmpText.substring(currentWordStartPosition);
    } finally {
      tmpStr = tmpText.substring(currentWordStartPosition);
    }

    currentlyProcessed = "";
    currentWordStartPosition = 0;
    boolean separatorEncountered = false;
    // separate size into size and allocated size
    for(int i = 0; i < tmpStr.length(); i++) {
      final char ch = tmpStr.charAt(i);
      if (separatorEncountered) {
        if (Character.isWhitespace(ch)) {
          currentWordStartPosition = i;
          break;
        }
      } else {
        if ((ch == '/')) {
          separatorEncountered = true;
          continue;
        } else if (Character.isWhitespace(ch)) {
          // keep going
          if (currentlyProcessed.length() > 0) {
            currentWordStartPosition = i;
            break;
          }
        } else if (!Character.isWhitespace(ch) && Character.isDigit(ch)) {
          currentlyProcessed += ch;
        }
      }

    }

    try {
      // "12" blocks becomes "6144" (12 × 512). If no digits were collected, parseLong throws and
      // the entry is returned with only its name and directory flag set.
      file.setFilesize(Long.toString(Long.parseLong(currentlyProcessed) * BLOCK_SIZE));
    } catch (final Exception e) {
      return file;
    }
    tmpStr = tmpStr.substring(currentWordStartPosition);
    currentWordStartPosition = 0;

    // extract date and time

    for (int i = 0; i < tmpStr.length(); i++) {
      final char ch = tmpStr.charAt(i);

      if (!Character.isWhitespace(ch)) {
        currentDate += ch;
      } else if (currentDate.length() > 0) {
        currentWordStartPosition = i;
        break;
      }
    }

    file.setDate(currentDate);
    tmpStr = tmpStr.substring(currentWordStartPosition);
    currentWordStartPosition = 0;

    try {
      for (int i = 0; i < tmpStr.length(); i++) {
        final char ch = tmpStr.charAt(i);

        if (!Character.isWhitespace(ch)) {
          currentTime += ch;
        } else if (currentTime.length() > 0) {
          currentWordStartPosition = i;
          break;
        }
      }

      file.setTime(currentTime);
    } catch (final Exception e) {
    } finally {
      // The cut happens in finally, so the owner and permission steps still start after the time
      // field even if setTime threw.
      tmpStr = tmpStr.substring(currentWordStartPosition);
    }
    currentWordStartPosition = 0;

    // extract owner/group combination

    try {
      String owner = "";
      String group = "";

      for (int i = 0; i < tmpStr.length(); i++) {
        final char ch = tmpStr.charAt(i);

        if (!Character.isWhitespace(ch)) {
          currentOwner += ch;
        } else if (currentOwner.length() > 0) {
          currentWordStartPosition = i;
          break;
        }
      }

      // The owner token loses its first and last characters, and the inner text is split into
      // group (before the split point) and owner (after it). Any failure leaves both unset.
      final String ownerGroup = currentOwner.substring(1, currentOwner.length() - 1);
      group = ownerGroup.substring(0, ownerGroup.indexOf(""));
      owner = ownerGroup.substring(ownerGroup.indexOf("") + 1);

      file.setGroup(group);
      file.setOwner(owner);
    } catch (final Exception e) {
    } finally {
      tmpStr = tmpStr.substring(currentWordStartPosition);
    }
    currentWordStartPosition = 0;

    // extract permission

    try {
      for (int i = 0; i < tmpStr.length(); i++) {
        final char ch = tmpStr.charAt(i);

        if (!Character.isWhitespace(ch)) {
          currentPermission += ch;
        } else if (currentPermission.length() > 0) {
          currentWordStartPosition = i;
          break;
        }
      }

      file.setPermission(currentPermission);
    } catch (final Exception e) {
    } finally {
      tmpStr = tmpStr.substring(currentWordStartPosition);
    }

    return file;
  }

  public Date getFileDate(final String fileDate) throws ParseException {
    Date date = null;
    try {
      // Tries the strings[4] pattern first and, only on a ParseException, the strings[3] pattern.
      // A failure of the second pattern propagates to the caller.
      SimpleDateFormat formatter = new SimpleDateFormat(strings[4], Locale.US);
      date = formatter.parse(fileDate);

    } catch (final ParseException ex) {
      // try format 2
      final SimpleDateFormat formatter2 = new SimpleDateFormat(strings[3], Locale.US);
      date = formatter2.parse(fileDate);
    }

    return date;
  }

  /**
   * XORs each character in place with a key chosen by its index modulo 5 (23, 79, 6, 24, 116),
   * then interns the result.
   */
  private static String decodeString(final char[] string) {

    final int length = string.length;

    for (int i = 0; length > i; i++) {
      switch (i % 5) {
        case 0:
          string[i] ^= 23;
          break;
        case 1:
          string[i] ^= 79;
          break;
        case 2:
          string[i] ^= 6;
          break;
        case 3:
          string[i] ^= 24;
          break;
        default:
          string[i] ^= 116;
      }
    }

    return new String(string).intern();
  }

  /**
   * Changes only a one-character array, by XOR-ing its character with 116.
   */
  private static char[] xorChars(final String string) {
    final char[] s = string.toCharArray();
    if (s.length == 1) {
      s[0] ^= 116;
    }
    return s;
  }
}
