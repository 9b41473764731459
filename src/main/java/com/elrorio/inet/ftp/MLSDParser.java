package com.elrorio.inet.ftp;

import java.io.BufferedReader;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Parses output from the MLSD command received from an FTP server into FtpFile objects.
 */
public final class MLSDParser implements FtpFileParser {

  private static final String directoryTypeMarker = decodeToString(decodeToChars(""));

  private static final MLSEntryAssembler entryAssembler;

  private static final String readOnlyPermission;
  private static final String writeOnlyPermission;
  private static final String readWritePermission;
  private static final String noPermission;
  private static final String dateFormat;
  private static final String timeFormat;
  private static final String dateTimeFormat;

  static {
    timeFormat = decodeToString(decodeToChars(""));
    readOnlyPermission = decodeToString(decodeToChars(""));
    dateTimeFormat = decodeToString(decodeToChars(""));
    writeOnlyPermission = decodeToString(decodeToChars(""));
    readWritePermission = decodeToString(decodeToChars(""));
    dateFormat = decodeToString(decodeToChars(""));
    noPermission = decodeToString(decodeToChars(""));

    entryAssembler = new MLSEntryAssembler();
  }

  /**
   * Parse one line of output received from an FTP server for the MLSD command.
   *
   * @param strOneLine one line of MLSD output.
   * @return FtpFile object describing the entry.
   */
  public FtpFile parse(String strOneLine) {
    strOneLine = strOneLine.trim();
    MLSEntry mLSEntry = entryAssembler.restoreEntry(strOneLine);
    FtpFile result = new FtpFile(mLSEntry.getPathname(), strOneLine, this);
    // set size
    if (mLSEntry.getSize() != null) {
      result.setFilesize(mLSEntry.getSize().toString());
    }
    // set isDirectory
    if ((mLSEntry.getType() != null) && (mLSEntry.getType().getName().indexOf(directoryTypeMarker) != -1)) {
      result.setDirectory(true);
    }
    // set permissions
    if (mLSEntry.getPermissions() != null) {
      result.setPermission(describePermissions(mLSEntry));
    }
    // set lastModificationDate
    if (mLSEntry.getLastModificationDate() != null) {
      Date date = mLSEntry.getLastModificationDate();
      result.setDate(new SimpleDateFormat(dateFormat).format(date));
      result.setTime(new SimpleDateFormat(timeFormat).format(date));
    }
    return result;
  }

  /**
   * Parses every line read from the reader.
   */
  public Enumeration parse(BufferedReader bufferedReader) throws IOException {
    Vector result = new Vector();
    String line = null;
    while ((line = bufferedReader.readLine()) != null) {
      result.add(parse(line));
    }
    return result.elements();
  }

  private String describePermissions(MLSEntry mLSEntry) {
    MLSEntry.Permissions permissions = mLSEntry.getPermissions();
    StringBuffer result = new StringBuffer();
    boolean canRead;
    boolean canWrite;
    if (isDirectoryEntry(mLSEntry)) {
      result.append('d');
      canRead = permissions.isDirectoryEnteringAllowed() && permissions.isListingAllowed();
      canWrite = permissions.isDirectoryEnteringAllowed()
          && permissions.isDirectoryCreationAllowed()
          && permissions.isFileCreationAllowed()
          && permissions.isDirectoryPurgingAllowed()
          && permissions.isDeletionAllowed();
    } else {
      result.append('-');
      canRead = permissions.isFileReadingAllowed();
      canWrite = permissions.isFileWritingAllowed()
          && permissions.isFileAppendingAllowed()
          && permissions.isDeletionAllowed()
          && permissions.isRenamingAllowed();
    }
    if (canRead && canWrite) {
      result.append(readWritePermission);
    } else if (canRead) {
      result.append(readOnlyPermission);
    } else if (canWrite) {
      result.append(writeOnlyPermission);
    } else {
      result.append(noPermission);
    }
    return result.toString();
  }

  private boolean isDirectoryEntry(MLSEntry entry) {
    MLSEntry.Type type = entry.getType();
    return MLSEntry.Type.CURRENT_DIRECTORY == type
        || MLSEntry.Type.PARENT_DIRECTORY == type
        || MLSEntry.Type.DIRECTORY == type;
  }

  /**
   * Parses a file date string using the parser's date-time pattern.
   *
   * @param strFileDate date string value for the downloaded file.
   * @return Date, or null if the string cannot be parsed
   */
  public Date getFileDate(String strFileDate) {
    Date dtRet = null;
    SimpleDateFormat sdf = null;
    try {
      sdf = new SimpleDateFormat(dateTimeFormat);
      dtRet = sdf.parse(strFileDate);
      return dtRet;
    } catch (ParseException pe) {
      dtRet = null;
    }
    return dtRet;
  }

  /**
   * Retrieve a java.util.Date that represents a combined date from the
   * FTPFile objects date and time fields.
   *
   * @param ftpFile Represents the FTP entry.
   * @throws java.text.ParseException
   * @return a Date object which represents the combined date and time of
   * the FTPFile entry, or null if it cannot be parsed
   */
  public Date getDateTime(FtpFile ftpFile) throws ParseException {

    Date dtRet = null;
    SimpleDateFormat sdf = null;
    try {
      sdf = new SimpleDateFormat(dateTimeFormat);
      dtRet = sdf.parse(ftpFile.getDate() + " " + ftpFile.getTime());
      return dtRet;
    } catch (ParseException pe) {
      dtRet = null;
    }
    return dtRet;
  }

  private static char[] decodeToChars(String s) {
    char[] chars = s.toCharArray();
    if (chars.length == 1) {
      chars[0] ^= 0x50;
    }
    return chars;
  }

  // XOR-decodes an obfuscated string constant
  private static String decodeToString(char[] chars) {
    for (int i = 0; i < chars.length; i++) {
      int key;
      switch (i % 5) {
        case 0:
          key = 43;
          break;
        case 1:
          key = 69;
          break;
        case 2:
          key = 50;
          break;
        case 3:
          key = 119;
          break;
        default:
          key = 80;
          break;
      }
      chars[i] = (char) (chars[i] ^ key);
    }

    return new String(chars).intern();
  }

}
