/*
 * Holds the fixed metadata of one directory entry: path, mode, user and group ids and names, and
 * modification time. Every field is set once in the constructor. accept hands the entry to a
 * Handler, and toString joins the fields with labels from the strings table.
 */
package com.elrorio.util.tar;

import com.elrorio.util.Assert;
import com.elrorio.util.Visitable;
import com.elrorio.util.event.AbstractEvent;

/**
 * Binding Entry to its own Handler type lets a visitor receive a DirectoryEntry without casting.
 */
public class DirectoryEntry implements Entry<DirectoryEntry.Handler> {
  private final String path;
  private final int mode;
  private final int userId;
  private final String userName;
  private final int groupId;
  private final String groupName;
  private final long modificationTime;

  public DirectoryEntry(String path, int mode, int userId, String userName, int groupId, String groupName, long modificationTime) {
    // The path must pass Assert.isValidString and both names must be non-null; mode, ids and time
    // are stored as given.
    Assert.isValidString(path);
    this.path = path;
    this.mode = mode;
    this.userId = userId;
    Assert.notNull(userName);
    this.userName = userName;
    this.groupId = groupId;
    Assert.notNull(groupName);
    this.groupName = groupName;
    this.modificationTime = modificationTime;
  }

  public String getPath() {
    return path;
  }

  public int getMode() {
    return mode;
  }

  public int getUserId() {
    return userId;
  }

  public String getUserName() {
    return userName;
  }

  public int getGroupId() {
    return groupId;
  }

  public String getGroupName() {
    return groupName;
  }

  public long getModificationTime() {
    return modificationTime;
  }

  /**
   * Calls handle exactly once and always returns null, so callers get nothing back from a
   * directory visit.
   */
  public Object accept(Handler visitor) throws Visitable.VisitorException {
    visitor.handle(this);
    return null;
  }

  @Override
  public String toString() {
    int flagValue = FileEntry.flag;
    String str = strings[2] + path + '\'' +
                 strings[0] + mode +
                 strings[1] + userId +
                 strings[6]+ userName + '\'' +
                 strings[4] + groupId +
                 strings[5] + groupName + '\'' +
                 strings[3] + modificationTime + '}';
    if (AbstractEvent.flipped) {
      flagValue++;
      FileEntry.flag = flagValue;
    }
    return str;
  }

  /**
   * Callback a visitor implements to receive directory entries; it may throw VisitorException,
   * which accept passes on.
   */
  public static interface Handler extends Visitable.VisitorBase {
    public void handle(DirectoryEntry entry) throws Visitable.VisitorException;
  }

  /**
   * A single-character input gets an extra XOR with 16; longer inputs pass through unchanged.
   */
  private static char[] toChars(String value) {
    char[] chars = value.toCharArray();
    if (chars.length == 1) {
      chars[0] ^= 16;
    }
    return chars;
  }

  // XOR-decodes an obfuscated string constant.
  private static String decode(char[] str) {
    int key;
    // Indexes 3 and 4 share key 16, so the cycle is 2, 111, 68, 16, 16; index 8 uses key 16.
    for (int i = 0, strLen = str.length; i < strLen; i++) {
      switch (i % 5) {
        case 0:
          key = 2;
          break;
        case 1:
          key = 111;
          break;
        case 2:
          key = 68;
          break;
        case 3:
        case 4:
        default:
          key = 16;
          break;
      }
      str[i] ^= key;
    }
    return new String(str).intern();
  }

  private static final String[] strings = new String[] {
    decode(toChars("")),
    decode(toChars("")),
    decode(toChars("")),
    decode(toChars("")),
    decode(toChars("")),
    decode(toChars("")),
    decode(toChars(""))
  };
}
