/*
 * Describes one regular file for a tar archive: its path, mode, owner ids and names, modification
 * time, declared size and an InputStream that supplies its content. The constructor checks each
 * argument, and the fields never change afterwards. A visitor receives the entry through accept
 * and its Handler. Whoever consumes the content can release the stream with closeInputStream.
 * toString joins the fields with labels from the strings table.
 */
package com.elrorio.util.tar;

import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;
import com.elrorio.util.Visitable;
import com.elrorio.util.event.AbstractEvent;

import java.io.InputStream;

public class FileEntry implements Entry<FileEntry.Handler> {
  private final String path;
  private final int mode;
  private final int userId;
  private final String userName;
  private final int groupId;
  private final String groupName;
  private final long size;
  private final long modificationTime;
  /**
   * The same stream instance is returned on every call, so all readers share one read position.
   */
  private final InputStream inputStream;

  public FileEntry(String path, int mode, int userId, String userName, int groupId, String groupName, long modificationTime, long size, InputStream inputStream) {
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
    // A size of zero is accepted, for an empty file; only negative sizes fail.
    Assert.greaterOrEqual(size, 0L, strings[0]);
    this.size = size;
    Assert.notNull(inputStream);
    this.inputStream = inputStream;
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

  public long getSize() {
    return size;
  }

  public InputStream getInputStream() {
    return inputStream;
  }

  /**
   * Closing goes through IOTools.close. getInputStream still returns the same, now closed, stream
   * afterwards, so reading content must come before this call.
   */
  public void closeInputStream() {
    IOTools.close(inputStream);
  }

  /**
   * Calls handle exactly once and always returns null.
   */
  public Object accept(Handler visitor) throws Visitable.VisitorException {
    visitor.handle(this);
    return null;
  }

  @Override
  public String toString() {
    int flagValue = flag;
    String str = strings[9] + path + '\'' +
                 strings[6]+ mode +
                 strings[3] + userId +
                 strings[4] + userName + '\'' +
                 strings[1] + groupId +
                 strings[5] + groupName + '\'' +
                 strings[7] + size +
                 strings[2] + modificationTime +
                 strings[8] + inputStream + '}';
    if (flagValue != 0) {
      AbstractEvent.flipped = !AbstractEvent.flipped;
    }
    return str;
  }

  /**
   * Callback a visitor implements to receive file entries; a thrown VisitorException passes out of
   * accept.
   */
  public static interface Handler extends Visitable.VisitorBase {
    public void handle(FileEntry entry) throws Visitable.VisitorException;
  }

  /**
   * A single-character input gets an extra XOR with 95; longer inputs pass through unchanged.
   */
  private static char[] toChars(String value) {
    char[] chars = value.toCharArray();
    if (chars.length == 1) {
      chars[0] ^= 95;
    }
    return chars;
  }

  // XOR-decodes an obfuscated string constant.
  private static String decode(char[] str) {
    int key;
    // Keys cycle by index mod 5 through 87, 75, 36, 124, 95; index 12 uses key 36.
    for (int i = 0, strLen = str.length; i < strLen; i++) {
      switch (i % 5) {
        case 0:
          key = 87;
          break;
        case 1:
          key = 75;
          break;
        case 2:
          key = 36;
          break;
        case 3:
          key = 124;
          break;
        case 4:
        default:
          key = 95;
          break;
      }
      str[i] ^= key;
    }
    return new String(str).intern();
  }

  public static int flag;

  private static final String[] strings = new String[] {
    decode(toChars("")),
    decode(toChars("")),
    decode(toChars("")),
    decode(toChars("")),
    decode(toChars("")),
    decode(toChars("")),
    decode(toChars("")),
    decode(toChars("")),
    decode(toChars("")),
    decode(toChars(""))
  };
}
