/*
 * Converts between an MLSEntry object and the one-line text form of a machine listing entry: a run
 * of name=value facts, one space, then the pathname. storeEntry writes the standard facts in a
 * fixed order, then any additional facts, and finally the pathname. restoreEntry splits the line
 * at its first space and sends each fact to a typed setter by case-insensitive name. Any fact it
 * does not recognise is kept as an additional fact. The paired helpers (formatDate/parseDate,
 * formatPermissions/parsePermissions, and the type handling in storeEntry/parseType) mirror each
 * other so a stored entry can be restored. The instance keeps no state between calls.
 */
package com.elrorio.inet.ftp;

import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

/**
 * Assembling and disassembling of MLSx entries stored in FTP responses.
 */
public final class MLSEntryAssembler {

  /**
   * Fact names are built once when the class loads. storeEntry writes them as fact names, and
   * restoreEntry compares incoming names against them with equalsIgnoreCase, so the order of the
   * else-if chain there decides which setter a name reaches.
   */
  private static final String SIZE_FACT = unmask(toMaskedChars(""));
  private static final String MODIFY_DATE_FACT = unmask(toMaskedChars(""));
  private static final String CREATE_DATE_FACT = unmask(toMaskedChars(""));
  private static final String TYPE_FACT = unmask(toMaskedChars(""));
  private static final String UNIQUE_ID_FACT = unmask(toMaskedChars(""));
  private static final String PERMISSIONS_FACT = unmask(toMaskedChars(""));
  private static final String LANGUAGE_FACT = unmask(toMaskedChars(""));
  private static final String MEDIA_TYPE_FACT = unmask(toMaskedChars(""));
  private static final String CHARSET_FACT = unmask(toMaskedChars(""));


  // permission flags of the "perm" fact
  private static final char APPEND_FLAG = 'a';     // File may be APPENDEd to.
  private static final char CREATE_FLAG = 'c';     // File may be CREATEd.
  private static final char DELETE_FLAG = 'd';     // File may be DELETEd.
  private static final char ENTER_DIR_FLAG = 'e';  // Subdirectory may be ENTERed.
  private static final char RENAME_FLAG = 'f';     // File may be Renamed.
  private static final char LIST_FLAG = 'l';       // Directory may be Listed.
  private static final char MKDIR_FLAG = 'm';      // Directory may be Made.
  private static final char PURGE_FLAG = 'p';      // Directory may be Purged.
  private static final char READ_FLAG = 'r';       // File may be Read.
  private static final char WRITE_FLAG = 'w';      // File may be Written.

  /**
   * Separates the fact list from the pathname; restoreEntry looks for the first occurrence of this
   * character.
   */
  private static final char SPACE = ' ';
  private static final char EQUALS = '=';
  private static final String EMPTY = "";

  /**
   * formatDate picks one of these two patterns, and parseDate tries the millisecond pattern before
   * the seconds pattern.
   */
  private static final String SECONDS_DATE_FORMAT = unmask(toMaskedChars(""));
  private static final String MILLIS_DATE_FORMAT = unmask(toMaskedChars(""));

  /**
   * Index 0 is the message for a malformed fact, type or date; index 1 is the message for an entry
   * line with no space before the pathname.
   */
  private static final String[] messages = new String[] {
    unmask(toMaskedChars("")),
    unmask(toMaskedChars("")),
  };


  /**
   * The four standard types are matched by their own names, ignoring case. Any other value must
   * hold an '=' after at least one character and becomes an OS-specific type split at the first
   * '='.
   */
  private MLSEntry.Type parseType(String type) {
    if (MLSEntry.Type.FILE.getName().equalsIgnoreCase(type)) {
      return MLSEntry.Type.FILE;
    }
    if (MLSEntry.Type.CURRENT_DIRECTORY.getName().equalsIgnoreCase(type)) {
      return MLSEntry.Type.CURRENT_DIRECTORY;
    }
    if (MLSEntry.Type.PARENT_DIRECTORY.getName().equalsIgnoreCase(type)) {
      return MLSEntry.Type.PARENT_DIRECTORY;
    }
    if (MLSEntry.Type.DIRECTORY.getName().equalsIgnoreCase(type)) {
      return MLSEntry.Type.DIRECTORY;
    }
    // For example, "OS.unix=slink" gives osName "OS.unix" and shortName "slink", which is the same
    // "os=name" shape storeEntry writes for types with a non-empty OS name.
    int separatorIndex = type.indexOf(EQUALS);
    Assert.greater(separatorIndex, 0L, messages[0]);
    String osName = type.substring(0, separatorIndex);
    String shortName = type.substring(separatorIndex + 1);
    return new MLSEntry.Type(osName, shortName);
  }

  /**
   * Millisecond precision is written only when it carries information.
   */
  private String formatDate(Date date) {
    String format = MILLIS_DATE_FORMAT;
    // For example, getTime() 1700000000000 leaves remainder 0 and uses the seconds pattern, while
    // 1700000000123 leaves 123 and uses the millisecond pattern.
    if (date.getTime() % 1000 == 0) {
      format = SECONDS_DATE_FORMAT;
    }
    // A new SimpleDateFormat is created on each call because that class is not thread-safe, so no
    // formatter is shared between callers.
    return new SimpleDateFormat(format).format(date);
  }

  /**
   * Accepts either precision written by formatDate. If neither pattern parses, the ParseException
   * becomes an IllegalArgumentException, so callers of restoreEntry see an unchecked failure.
   */
  private Date parseDate(String date) {
    try {
      return new SimpleDateFormat(MILLIS_DATE_FORMAT).parse(date);
    } catch (ParseException e) {
      try {
        return new SimpleDateFormat(SECONDS_DATE_FORMAT).parse(date);
      } catch (ParseException e1) {
        throw new IllegalArgumentException(messages[0]);
      }
    }
  }

  /**
   * Writes a single name=value fact into the shared buffer; callers decide the order of the facts.
   */
  private void appendFact(String name, String value, StringBuffer sb) {
    sb.append(name)
      .append(EQUALS)
      .append(value)
      .append(EMPTY);
  }

  /**
   * The raw Map's keys and values are cast to String, so a non-String key or value causes a
   * ClassCastException. Null values are skipped, and facts come out in the map's own keySet
   * iteration order.
   */
  private void appendFacts(Map additionalFacts, StringBuffer sb) {
    for (Object key : additionalFacts.keySet()) {
      String name = (String) key;
      String value = (String) additionalFacts.get(key);
      if (value != null) {
        appendFact(name, value, sb);
      }
    }
  }

  /**
   * Flags are always emitted in the fixed order a, c, d, e, f, l, m, p, r, w, whatever the order
   * in which they were parsed. For example, read and write allowed gives "rw", and no permissions
   * give a zero-length string.
   */
  private String formatPermissions(MLSEntry.Permissions permissions) {
    StringBuffer sb = new StringBuffer();

    if (permissions.isFileAppendingAllowed()) {
      sb.append(APPEND_FLAG);
    }
    if (permissions.isFileCreationAllowed()) {
      sb.append(CREATE_FLAG);
    }
    if (permissions.isDeletionAllowed()) {
      sb.append(DELETE_FLAG);
    }
    if (permissions.isDirectoryEnteringAllowed()) {
      sb.append(ENTER_DIR_FLAG);
    }
    if (permissions.isRenamingAllowed()) {
      sb.append(RENAME_FLAG);
    }
    if (permissions.isListingAllowed()) {
      sb.append(LIST_FLAG);
    }
    if (permissions.isDirectoryCreationAllowed()) {
      sb.append(MKDIR_FLAG);
    }
    if (permissions.isDirectoryPurgingAllowed()) {
      sb.append(PURGE_FLAG);
    }
    if (permissions.isFileReadingAllowed()) {
      sb.append(READ_FLAG);
    }
    if (permissions.isFileWritingAllowed()) {
      sb.append(WRITE_FLAG);
    }

    return sb.toString();
  }

  /**
   * Each character sets at most one flag. Unknown characters are ignored and repeated ones are
   * harmless, so "rrw" gives read and write. The caller lowercases the value first, so "RW" is
   * accepted too.
   */
  private MLSEntry.Permissions parsePermissions(String permissions) {
    MLSEntry.Permissions result = new MLSEntry.Permissions();

    for (int i = 0, size = permissions.length(); i < size; i++) {
      char permission = permissions.charAt(i);
      if (APPEND_FLAG == permission) {
        result.setFileAppendingAllowed(true);
      } else if (CREATE_FLAG == permission) {
        result.setFileCreationAllowed(true);
      } else if (DELETE_FLAG == permission) {
        result.setDeletionAllowed(true);
      } else if (ENTER_DIR_FLAG == permission) {
        result.setDirectoryEnteringAllowed(true);
      } else if (RENAME_FLAG == permission) {
        result.setRenamingAllowed(true);
      } else if (LIST_FLAG == permission) {
        result.setListingAllowed(true);
      } else if (MKDIR_FLAG == permission) {
        result.setDirectoryCreationAllowed(true);
      } else if (PURGE_FLAG == permission) {
        result.setDirectoryPurgingAllowed(true);
      } else if (READ_FLAG == permission) {
        result.setFileReadingAllowed(true);
      } else if (WRITE_FLAG == permission) {
        result.setFileWritingAllowed(true);
      }
    }

    return result;
  }


  /**
    * Writes an entry to its string representation.
    *
    * @param entry an entry that is about to be stored.
    * @return string representation of this entry.
    */
  public String storeEntry(MLSEntry entry) {
    Assert.notNull(entry);

    StringBuffer sb = new StringBuffer();

    // Each standard fact is written only when its getter returns non-null, so a sparsely filled
    // entry produces a short fact list.
    if (entry.getSize() != null) {
      appendFact(SIZE_FACT, entry.getSize().toString(), sb);
    }

    if (entry.getLastModificationDate() != null) {
      appendFact(MODIFY_DATE_FACT, formatDate(entry.getLastModificationDate()), sb);
    }

    if (entry.getCreationDate() != null) {
      appendFact(CREATE_DATE_FACT, formatDate(entry.getCreationDate()), sb);
    }

    if (entry.getType() != null) {
      MLSEntry.Type type = entry.getType();
      // A type with an OS name is written as "os=name" so that parseType can split it back. A type
      // without one is written as its bare name.
      String value = type.getOsName().length() > 0
        ? type.getOsName() + EQUALS + type.getName()
        : type.getName();

      appendFact(TYPE_FACT, value, sb);
    }

    if (entry.getUniqueId() != null) {
      appendFact(UNIQUE_ID_FACT, entry.getUniqueId(), sb);
    }

    if (entry.getPermissions() != null) {
      MLSEntry.Permissions permissions = entry.getPermissions();
      appendFact(PERMISSIONS_FACT, formatPermissions(permissions), sb);
    }

    if (entry.getLanguage() != null) {
      appendFact(LANGUAGE_FACT, entry.getLanguage(), sb);
    }

    if (entry.getMediaType() != null) {
      appendFact(MEDIA_TYPE_FACT, entry.getMediaType(), sb);
    }

    if (entry.getCharset() != null) {
      appendFact(CHARSET_FACT, entry.getCharset(), sb);
    }

    // Additional facts follow all the standard ones, so they can never come before a standard fact
    // in the output.
    appendFacts(entry.getAdditionalFacts(), sb);

    // The pathname goes last after a single space; restoreEntry relies on this by splitting at the
    // first space.
    sb.append(SPACE);
    sb.append(entry.getPathname());

    return sb.toString();
  }

  /**
    * Retrieves entry from its string representation.
    *
    * @param entry string representation of an entry
    * @return MLSEntry
    */
  public MLSEntry restoreEntry(String entry) {
    Assert.isValidString(entry);

    // Only the first space is used, so a pathname that contains spaces stays whole. A space at
    // index 0 is allowed and means the entry has no facts.
    int separatorIndex = entry.indexOf(SPACE);
    Assert.greaterOrEqual(separatorIndex, 0L, messages[1]);

    String factsStr = entry.substring(0, separatorIndex);
    String path = entry.substring(separatorIndex + 1);
    MLSEntry result = new MLSEntry(path);
    String[] facts = StringTools.split(factsStr, "", false);
    for (int i = 0; i < facts.length; i++) {
      String fact = facts[i];
      // Only the first '=' splits the fact and the name must not be empty. For example, "a=b=c"
      // gives name "a" and value "b=c", which is how an OS-specific type value reaches parseType
      // with its own '=' intact.
      separatorIndex = fact.indexOf(EQUALS);
      Assert.greater(separatorIndex, 0L, messages[0]);
      String name = fact.substring(0, separatorIndex);
      String value = fact.substring(separatorIndex + 1);
      if (SIZE_FACT.equalsIgnoreCase(name)) {
        // A value that is not a number throws NumberFormatException out of restoreEntry.
        result.setSize(new Long(value));
      } else if (MODIFY_DATE_FACT.equalsIgnoreCase(name)) {
        result.setLastModificationDate(parseDate(value));
      } else if (CREATE_DATE_FACT.equalsIgnoreCase(name)) {
        result.setCreationDate(parseDate(value));
      } else if (TYPE_FACT.equalsIgnoreCase(name)) {
        result.setType(parseType(value));
      } else if (UNIQUE_ID_FACT.equalsIgnoreCase(name)) {
        result.setUniqueId(value);
      } else if (PERMISSIONS_FACT.equalsIgnoreCase(name)) {
        // The value is lowercased so that uppercase permission letters map to the same flags.
        result.setPermissions(parsePermissions(value.toLowerCase()));
      } else if (LANGUAGE_FACT.equalsIgnoreCase(name)) {
        result.setLanguage(value);
      } else if (MEDIA_TYPE_FACT.equalsIgnoreCase(name)) {
        result.setMediaType(value);
      } else if (CHARSET_FACT.equalsIgnoreCase(name)) {
        result.setCharset(value);
      } else {
        // Unrecognised fact names are kept with their original case, so storeEntry writes them out
        // again through appendFacts.
        result.setAdditionalFact(name, value);
      }
    }

    return result;
  }

  /**
   * Only a one-character input is changed here, by XOR with a fixed constant; any other length is
   * returned as its characters unchanged.
   */
  private static char[] toMaskedChars(String s) {
    char[] masked = s.toCharArray();
    if (masked.length == 1) {
      masked[0] ^= 0x5a;
    }
    return masked;
  }

  /**
   * XORs each character with a key taken from a five-value cycle based on its position, then
   * interns the result so equal constants share one String instance.
   */
  private static String unmask(final char[] masked) {
    char[] chars = masked;
    for (int i = 0, length = chars.length; i < length; i++) {
      int key;
      switch (i % 5) {
        case 0:
          key = 80;
          break;
        case 1:
          key = 75;
          break;
        case 2:
          key = 40;
          break;
        case 3:
          key = 51;
          break;
        default:
          key = 90;
          break;
      }
      chars[i] = (char) (chars[i] ^ key);
    }
    return new String(chars).intern();
  }
}
