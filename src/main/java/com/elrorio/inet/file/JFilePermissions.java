package com.elrorio.inet.file;

import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;

/**
 * A simple class for representing and working with file permissions.
 */
public class JFilePermissions {

  private static final int PERMISSION_MASK = 7;

  private final JFileType type;
  private final Permission ownerPermission; // owner permissions
  private final Permission groupPermission; // group permissions
  private final Permission otherPermission; // other/world permissions
  private static final String[] messages = { decodeString(toScrambledChars(""))
    , decodeString(toScrambledChars("")) };

  /** Construct permissions from a file type and the owner, group and other permissions.
   * @param type the type of file.
   * @param ownerPermission the permissions of the file owner.
   * @param groupPermission the permissions of the file group.
   * @param otherPermission the permissions of all other users. */
  public JFilePermissions(JFileType type, Permission ownerPermission, Permission groupPermission,
                          Permission otherPermission) {
    Assert.notNull(type);
    Assert.notNull(ownerPermission);
    Assert.notNull(groupPermission);
    Assert.notNull(otherPermission);

    this.type = type;
    this.ownerPermission = ownerPermission;
    this.groupPermission = groupPermission;
    this.otherPermission = otherPermission;
  }

  /** Construct us from a file mode from Stat.
   * @param mode a file mode as retrieved from Stat. */
  public JFilePermissions(int mode) {
    this.type = JFileType.getTypeFor(mode);

    this.ownerPermission = new Permission((mode >>> 6) & PERMISSION_MASK);
    this.groupPermission = new Permission((mode >>> 3) & PERMISSION_MASK);
    this.otherPermission = new Permission(mode & PERMISSION_MASK);
  }

  /** Constructs us from a listing string such as "-rwxr-xr-x".
   * @param value a listing string such as "-rwxr-xr-x" of at least 10 characters. */
  public JFilePermissions(String value) {
    Assert.notNull(value, messages[0]);
    Assert.greaterOrEqual(value.length(), 10L, messages[1]);

    this.type = JFileType.getTypeFor(value);
    this.ownerPermission = new Permission(value.substring(1, 4));
    this.groupPermission = new Permission(value.substring(4, 7));
    this.otherPermission = new Permission(value.substring(7));
  }

  /** Retrieve the type of file.
   * @return the type of file.
   */
  public JFileType getType() {
    return this.type;
  }

  /** Retrieve our owner permission.
   * @return our owner permission.
   */
  public Permission getOwnerPermission() {
    return ownerPermission;
  }

  /** Retrieve our group permission.
   * @return our group permission.
   */
  public Permission getGroupPermission() {
    return groupPermission;
  }

  /** Retrieve our other permission.
   * @return our other permission.
   */
  public Permission getOtherPermission() {
    return otherPermission;
  }

  /** Retrieve the numeric value of these permissions.
   * @return an <tt>int</tt> containing the bitmask representation of these permissions.
   */
  public int intValue() {
    return type.getCode() | ownerPermission.intValue() << 6 | groupPermission.intValue() << 3
           | otherPermission.intValue();
  }

  /** Produces a string representation of these permissions using the standard UNIX representation of
   * file permissions.
   * @return a string representation of these permissions.
   */
  public String toString() {
    return type.getCharacter() + ownerPermission.toString() + groupPermission.toString()
           + otherPermission.toString();
  }

  private static char[] toScrambledChars(String input) {
    char[] scrambledChars = input.toCharArray();

    if (scrambledChars.length == 1) {
      scrambledChars[0] ^= 56;
    }

    return scrambledChars;
  }

  private static String decodeString(char[] scrambledBytes) {
    for (int i = 0, count = scrambledBytes.length; i < count; i++) {
      scrambledBytes[i] ^= ((char) (
            (((i % 5) == 0) ? 81 : (((i % 5) == 1) ? 1 : (((i % 5) == 2) ? 62 : (((i % 5) == 3) ? 63
              : 56))))));
    }

    return (new String(scrambledBytes)).intern();
  }

  public static final class Permission {

    private static final int READ_BIT = 4;
    private static final int WRITE_BIT = 2;
    private static final int EXECUTE_BIT = 1;

    private static final char READ_CHAR = 'r';
    private static final char WRITE_CHAR = 'w';
    private static final char EXECUTE_CHAR = 'x';
    private static final char NO_ACCESS_CHAR = '-';

    private final boolean readFlag;
    private final boolean writeFlag;
    private final boolean executeFlag;

    private static final String[] messages = { decodeString(toScrambledChars(""))
      , decodeString(toScrambledChars("")), decodeString(toScrambledChars("")) };

    /** Construct new permissions from access flags.
     * @param readFlag     <code>true</code> if read access is allowed.
     * @param writeFlag    <code>true</code> if write access is allowed.
     * @param executeFlag  <code>true</code> if execute access is allowed. */
    public Permission(boolean readFlag, boolean writeFlag, boolean executeFlag) {
      this.readFlag = readFlag;
      this.writeFlag = writeFlag;
      this.executeFlag = executeFlag;
    }

    /** Construct new permissions from a mode value.
     * @param mode a single <tt>int</tt> mode as from stat. */
    public Permission(int mode) {
      this.readFlag = (mode & READ_BIT) != 0;
      this.writeFlag = (mode & WRITE_BIT) != 0;
      this.executeFlag = (mode & EXECUTE_BIT) != 0;
    }

    /** Construct new protection object from a 3-character string.
     * @param value the string from which we should construct our permissions. Its first 3
     * characters must be 'r' or '-', 'w' or '-', and 'x' or '-' respectively. */
    public Permission(String value) {
      boolean flipped = AbstractEvent.flipped;
      Assert.notNull(value, messages[2]);
      Assert.greaterOrEqual(value.length(), 3L, messages[1]);

      Assert.isTrue(value.charAt(0) == READ_CHAR || value.charAt(0) == NO_ACCESS_CHAR
                    , messages[0] + value);
      Assert.isTrue(value.charAt(1) == WRITE_CHAR || value.charAt(1) == NO_ACCESS_CHAR
                    , messages[0] + value);
      Assert.isTrue(value.charAt(2) == EXECUTE_CHAR || value.charAt(2) == NO_ACCESS_CHAR
                    , messages[0] + value);

      this.readFlag = value.charAt(0) == READ_CHAR;
      this.writeFlag = value.charAt(1) == WRITE_CHAR;
      this.executeFlag = value.charAt(2) == EXECUTE_CHAR;
      if (flipped) {
        AbstractEvent.flag = !AbstractEvent.flag;
      }
    }

    /** Is read access allowed?
     * @return <code>true</code> if read access is allowed. */
    public boolean readAllowed() {
      return this.readFlag;
    }

    /** Is write access allowed?
     * @return <code>true</code> if write access is allowed. */
    public boolean writeAllowed() {
      return this.writeFlag;
    }

    /** Is execute access allowed?
     * @return <code>true</code> if execute access is allowed.
     */
    public boolean executeAllowed() {
      return this.executeFlag;
    }

    /** Retrieve this permission as a numeric value.
     * @return an <tt>int</tt> representing this permission in bitmask form.
     */
    public int intValue() {
      return (this.readFlag ? READ_BIT : 0) | (this.writeFlag ? WRITE_BIT : 0)
             | (this.executeFlag ? EXECUTE_BIT : 0);
    }

    /** Produces a string representation of this permission using the standard UNIX representation of
     * file permissions.
     * @return a string representation of this permission.
     */
    public String toString() {
      StringBuffer strPerm = new StringBuffer();

      strPerm.append(this.readFlag ? READ_CHAR : NO_ACCESS_CHAR);
      strPerm.append(this.writeFlag ? WRITE_CHAR : NO_ACCESS_CHAR);
      strPerm.append(this.executeFlag ? EXECUTE_CHAR : NO_ACCESS_CHAR);

      return strPerm.toString();
    }

    private static char[] toScrambledChars(String input) {
      char[] scrambledChars = input.toCharArray();

      if (scrambledChars.length == 1) {
        scrambledChars[0] ^= 11;
      }

      return scrambledChars;
    }

    private static String decodeString(char[] scrambledBytes) {
      for (int i = 0, count = scrambledBytes.length; i < count; i++) {
        scrambledBytes[i]
          ^= ((char) (
            (((i % 5) == 0) ? 24 : (((i % 5) == 1) ? 43 : (((i % 5) == 2) ? 61 : (((i % 5) == 3) ? 15
              : 11))))));
      }

      return (new String(scrambledBytes)).intern();
    }
  }
}
