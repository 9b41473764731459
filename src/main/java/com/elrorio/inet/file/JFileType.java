package com.elrorio.inet.file;

import com.elrorio.util.Assert;

/**
 * A simple class for representing and working with file types. Only basic file types are
 * represented here.
 */
public class JFileType {

  public static final JFileType FIFO;
  public static final JFileType CHAR_ORIENTED;
  public static final JFileType DIRECTORY;
  public static final JFileType BLOCK_ORIENTED;
  public static final JFileType REGULAR;
  public static final JFileType SYMBOLIC;
  public static final JFileType SOCKET;
  public static final JFileType UNKNOWN;

  protected static final int TYPE_MASK = 61440;

  private final int code;
  private final char character;
  private final String description;

  private static final String message = decodeString(toScrambledChars(""));

  static {
    FIFO = new JFileType(4096, 'p', decodeString(toScrambledChars("")));
    CHAR_ORIENTED = new JFileType(8192, 'c', decodeString(toScrambledChars("")));
    DIRECTORY = new JFileType(16384, 'd', decodeString(toScrambledChars("")));
    BLOCK_ORIENTED = new JFileType(24576, 'b', decodeString(toScrambledChars("")));
    REGULAR = new JFileType(32768, '-', decodeString(toScrambledChars("")));
    SYMBOLIC = new JFileType(40960, 'l', decodeString(toScrambledChars("")));
    SOCKET = new JFileType(49152, 's', decodeString(toScrambledChars("")));
    UNKNOWN = new JFileType(0, ' ', decodeString(toScrambledChars("")));
  }

  /** Retrieve the type of file that corresponds with a given numeric code.
   * @param code a numeric code as from the C <tt>stat()</tt> function or other C-based <tt>stat()-like</tt> function. 
   * @return this type represented by <tt>code</tt>. 
   */
  public static JFileType getTypeFor(int code) {
    int maskedCode = code & TYPE_MASK;

    if (maskedCode == FIFO.getCode()) {
      return FIFO;
    } else if (maskedCode == CHAR_ORIENTED.getCode()) {
      return CHAR_ORIENTED;
    } else if (maskedCode == DIRECTORY.getCode()) {
      return DIRECTORY;
    } else if (maskedCode == BLOCK_ORIENTED.getCode()) {
      return BLOCK_ORIENTED;
    } else if (maskedCode == REGULAR.getCode()) {
      return REGULAR;
    } else if (maskedCode == SYMBOLIC.getCode()) {
      return SYMBOLIC;
    } else if (maskedCode == SOCKET.getCode()) {
      return SOCKET;
    }

    return UNKNOWN;
  }

  /**
   * Retrieve the type of file that corresponds with the type character of a listing string.
   * @param directoryListingString a string whose first character is the type character, as from a
   * <code>JFilePermissions</code> string.
   * @return the type represented by the first character of <tt>directoryListingString</tt>.
   */
  public static JFileType getTypeFor(String directoryListingString) {
    Assert.notNull(directoryListingString);
    Assert.greater(directoryListingString.length(), 0L, message);

    char c = directoryListingString.charAt(0);
    if (c == FIFO.getCharacter()) {
      return FIFO;
    } else if (c == CHAR_ORIENTED.getCharacter()) {
      return CHAR_ORIENTED;
    } else if (c == DIRECTORY.getCharacter()) {
      return DIRECTORY;
    } else if (c == BLOCK_ORIENTED.getCharacter()) {
      return BLOCK_ORIENTED;
    } else if (c == REGULAR.getCharacter()) {
      return REGULAR;
    } else if (c == SYMBOLIC.getCharacter()) {
      return SYMBOLIC;
    } else if (c == SOCKET.getCharacter()) {
      return SOCKET;
    }

    return UNKNOWN;
  }
  
  /** Constructor.
   * @param numericCode the numeric code as from a C <tt>stat()</tt> call.
   * @param c the character used to denote this type of file in UNIX directory listings.
   * @param description a human-readable description of this type of file.  
   */
  protected JFileType(int numericCode, char c, String description) {
    Assert.notNull(description);

    this.code = numericCode;
    this.character = c;
    this.description = description;
  }

  /**
   * Retrieve our corresponding numeric code.
   * @return the numeric code representing this file type.
   */
  public int getCode() {
    return this.code;
  }

  /**
   * Retrieve the character representing this file type in UNIX file listings.
   * @return this type's corresponding character.
   */
  public char getCharacter() {
    return this.character;
  }

  /**
   * Retrieve a human-readable description of this file type.
   * @return the description of this type of file.
   */
  public String toString() {
    return this.description;
  }

  private static char[] toScrambledChars(String input) {
    char[] scrambledChars = input.toCharArray();

    if (scrambledChars.length == 1) {
      scrambledChars[0] ^= 32;
    }

    return scrambledChars;
  }

  private static String decodeString(char[] scrambledBytes) {
    for (int i = 0, count = scrambledBytes.length; i < count; i++) {
      scrambledBytes[i]
        ^= ((char) (
          (((i % 5) == 0) ? 124 : (((i % 5) == 1) ? 72 : (((i % 5) == 2) ? 101 : (((i % 5) == 3) ? 89
            : 32))))));
    }

    return (new String(scrambledBytes)).intern();
  }
}
