/*
 * Reads a listing that is one header line followed by one record per line, splits each record into
 * ten fields and turns each into an FtpFile. parse runs skipHeader, readRecords (which calls
 * parseRecord for each line) and toFiles in that order. Any exception is turned into an
 * IOException. Each produced FtpFile points back to this parser, so later date lookups on that
 * file come through getDateTime, which tries the date patterns in turn. MvsFileRecord holds the
 * raw line and its ten fields.
 */
package com.elrorio.inet.ftp;

import com.elrorio.util.IOTools;

import java.io.BufferedReader;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

public class MvsParser implements FtpFileParser {

  /**
   * getFileDate tries these patterns in array order, and the first one that parses wins.
   */
  private static final String[] formats = {
    unmask(toMaskedChars("")),
    unmask(toMaskedChars("")),
  };

  /**
   * Used as a regular expression by String.split to cut each record line into fields.
   */
  private static final String SPLIT_PATTERN = unmask(toMaskedChars(""));


  /**
   * Any failure, including a short record line, is rethrown through IOTools.ioException, so
   * callers only see IOException.
   */
  public Enumeration parse(BufferedReader reader) throws IOException {
    try {
      skipHeader(reader);

      List<MvsFileRecord> records = readRecords(reader);

      return toFiles(records).elements();
    } catch (Exception e) {
      throw IOTools.ioException(e);
    }
  }

  /**
   * Returns null instead of throwing when no pattern matches, so callers must check for null.
   */
  public Date getFileDate(String dateString) throws ParseException {
    for (int i = 0; i < formats.length; i++) {
      String format = formats[i];

      try {
        return parseWithFormat(dateString, format);
      } catch (Exception e) {
        // try the next format
      }
    }

    return null;
  }

  public Date getDateTime(FtpFile file) throws ParseException {
    return getFileDate(file.getDate());
  }


  /**
   * Exactly one line is treated as the header; it is read and discarded without any check.
   */
  private void skipHeader(BufferedReader reader) throws IOException {
    reader.readLine();
  }

  private List readRecords(BufferedReader reader) throws IOException {
    List<MvsFileRecord> records = new LinkedList<MvsFileRecord>();

    String line;
    while ((line = reader.readLine()) != null) {
      records.add(parseRecord(line));
    }

    return records;
  }

  private MvsFileRecord parseRecord(String line) {
    // A line that yields fewer than ten fields causes ArrayIndexOutOfBoundsException, which parse
    // turns into an IOException. Fields after the tenth are dropped.
    String[] s = line.split(SPLIT_PATTERN);

    return new MvsFileRecord(
      line,
      s[0],
      s[1],
      s[2],
      s[3],
      s[4],
      s[5],
      s[6],
      s[7],
      s[8],
      s[9]);
  }

  private Vector toFiles(List partitions) {
    Vector files = new Vector();

    for (Object partition : partitions) {
      MvsFileRecord record = (MvsFileRecord) partition;

      FtpFile file = record.asFile();
      // Setting this parser on the file lets date lookups on the file come back to getDateTime
      // here.
      file.setFtpFileParser(this);

      files.add(file);
    }

    return files;
  }

  private Date parseWithFormat(String dateString, String format) throws Exception {
    return new SimpleDateFormat(format).parse(dateString);
  }


  /**
   * Holds the fields of one record in split order, from volume through dsname, together with the
   * raw line they came from.
   */
  public static class MvsFileRecord {
    private static final String[] labels = {
      unmask(toMaskedChars("")),
      unmask(toMaskedChars("")),
      unmask(toMaskedChars("")),
      unmask(toMaskedChars("")),
      unmask(toMaskedChars("")),
      unmask(toMaskedChars("")),
      unmask(toMaskedChars("")),
      unmask(toMaskedChars("")),
      unmask(toMaskedChars("")),
      unmask(toMaskedChars(""))
    };


    public final String line;

    public final String volume;
    public final String unit;
    public final String referred;
    public final String ext;
    public final String used;
    public final String recfm;
    public final String lrecl;
    public final String blksize;
    public final String dsorg;
    public final String dsname;


    public MvsFileRecord(
        String line,
        String volume,
        String unit,
        String referred,
        String ext,
        String used,
        String recfm,
        String lrecl,
        String blksize,
        String dsorg,
        String dsname) {
      this.line = line;
      this.volume = volume;
      this.unit = unit;
      this.referred = referred;
      this.ext = ext;
      this.used = used;
      this.recfm = recfm;
      this.lrecl = lrecl;
      this.blksize = blksize;
      this.dsorg = dsorg;
      this.dsname = dsname;
    }


    public FtpFile asFile() {
      // The data set name becomes the file name and the parsed blksize becomes the size. Every
      // other FtpFile field is left blank, false or 0, and the raw line is kept.
      return new FtpFile(dsname, parseBlockSize(), "", "", "", "", "", false, false, "", 0, line);
    }

    @Override
    public String toString() {
      StringBuilder sb = new StringBuilder();

      // Each field is preceded by a label from labels, whose indices are used out of array order,
      // and followed by a quote character. A closing brace ends the text.
      sb.append(labels[8]).append(volume)
          .append('\'').append(labels[3]).append(unit)
          .append('\'').append(labels[9]).append(referred)
          .append('\'').append(labels[0]).append(ext)
          .append('\'').append(labels[5]).append(used)
          .append('\'').append(labels[2]).append(recfm)
          .append('\'').append(labels[1]).append(lrecl)
          .append('\'').append(labels[6]).append(blksize)
          .append('\'').append(labels[7]).append(dsorg)
          .append('\'').append(labels[4]).append(dsname)
          .append('\'').append('}');

      return sb.toString();
    }

    /**
     * For example, "27920" gives 27920, while a non-numeric value such as "FB" leaves the size at
     * 0 instead of failing the whole listing.
     */
    private long parseBlockSize() {
      long size = 0;

      try {
        size = Long.parseLong(blksize);
      } catch (NumberFormatException e) {
        // not a number, size stays 0
      }

      return size;
    }

    private static char[] toMaskedChars(String s) {
      char[] masked = s.toCharArray();
      if (masked.length == 1) {
        masked[0] ^= 0x3c;
      }
      return masked;
    }

    private static String unmask(final char[] masked) {
      char[] chars = masked;
      for (int i = 0, length = chars.length; i < length; i++) {
        int key;
        switch (i % 5) {
          case 0:
            key = 38;
            break;
          case 1:
            key = 23;
            break;
          case 2:
            key = 40;
            break;
          case 3:
            key = 100;
            break;
          default:
            key = 60;
            break;
        }
        chars[i] = (char) (chars[i] ^ key);
      }
      return new String(chars).intern();
    }
  }

  private static char[] toMaskedChars(String s) {
    char[] masked = s.toCharArray();
    if (masked.length == 1) {
      masked[0] ^= 0x29;
    }
    return masked;
  }

  private static String unmask(final char[] masked) {
    char[] chars = masked;
    for (int i = 0, length = chars.length; i < length; i++) {
      int key;
      switch (i % 5) {
        case 0:
          key = 5;
          break;
        case 1:
          key = 125;
          break;
        case 2:
          key = 86;
          break;
        case 3:
          key = 50;
          break;
        default:
          key = 41;
          break;
      }
      chars[i] = (char) (chars[i] ^ key);
    }
    return new String(chars).intern();
  }
}
