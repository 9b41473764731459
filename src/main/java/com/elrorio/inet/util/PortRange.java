/*
 * Hands out port numbers from a fixed inclusive range lowerBound..upperBound, tracking use in a
 * BitSet where bit k stands for port lowerBound + k. allocatePort takes the lowest free bit and
 * releasePort clears one; both synchronize on the instance, so concurrent callers do not
 * interleave their updates. The nested Delegate lets java.beans encoders rebuild a range through
 * its constructor.
 */
package com.elrorio.inet.util;

import com.elrorio.util.Assert;

import java.beans.DefaultPersistenceDelegate;
import java.util.BitSet;

public final class PortRange {

  /**
   * Thrown by allocatePort when every port in the range is in use.
   */
  public static final class AllocationException extends Exception {

    public AllocationException(String message) {
      super(message);
    }
  }

  /**
   * Limits used by the constructor checks on both bounds; port 0 is outside them.
   */
  public static final int MAX_VALUE = 0xFFFF;
  public static final int MIN_VALUE = 1;

  private final int lowerBound;
  private final int upperBound;

  /**
   * Bit k set means port lowerBound + k is allocated.
   */
  private final BitSet ports;

  public PortRange(int lowerBound, int upperBound) {
    // Both bounds are checked through the Assert helper before any field is set.
    Assert.greaterOrEqual(upperBound, lowerBound, strings[0]);
    Assert.inRangeInclusive(lowerBound, (long) PortRange.MIN_VALUE, (long) PortRange.MAX_VALUE, strings[0]);
    Assert.inRangeInclusive(upperBound, (long) PortRange.MIN_VALUE, (long) PortRange.MAX_VALUE, strings[0]);
    this.lowerBound = lowerBound;
    this.upperBound = upperBound;
    // The size is only an initial capacity; BitSet grows as bits are set.
    ports = new BitSet(upperBound - lowerBound);
  }

  public int getLowerBound() {
    return lowerBound;
  }

  public int getUpperBound() {
    return upperBound;
  }

  public synchronized int allocatePort() throws AllocationException {
    // Lowest free index, so freed ports are reused lowest first.
    int port = ports.nextClearBit(0);
    // For range 1000..1002 the indices are 0 to 2; with all three set, nextClearBit returns 3,
    // which equals 1002 - 1000 + 1, so allocation fails.
    if (port == upperBound - lowerBound + 1) {
      throw new AllocationException(strings[1]);
    }

    ports.set(port, true);
    return lowerBound + port;
  }

  public synchronized void releasePort(int port) {
    // Releasing a port that is already free has no effect, and a port below lowerBound gives a
    // negative index, which BitSet.set rejects with IndexOutOfBoundsException.
    int index = port - lowerBound;
    ports.set(index, false);
  }

  /**
   * A DefaultPersistenceDelegate given property names makes an XMLEncoder recreate the object by
   * calling the constructor with those properties' values, in the listed order.
   */
  public static final class Delegate extends DefaultPersistenceDelegate {

    private static final String[] strings;

    static {
      strings =
          (new String[]{
              decodeString(decodeChars("")),
              decodeString(decodeChars(""))
          });
    }

    private static char[] decodeChars(String str) {
      char[] result = str.toCharArray();
      if (result.length == 1) {
        result[0] ^= 27;
      }
      return result;
    }

    private static String decodeString(char[] obfuscatedString) {
      char[] deobfuscatedString = obfuscatedString;
      int i = 0;
      for (int counter = deobfuscatedString.length; counter > i; counter = counter) {
        char c = deobfuscatedString[i];
        int key;
        switch (i % 5) {
          case 0:
            key = 74;
            break;

          case 1:
            key = 2;
            break;

          case 2:
            key = 121;
            break;

          case 3:
            key = 123;
            break;

          case 4:
          default:
            key = 27;
            break;

        }
        deobfuscatedString[i] = (char) (c ^ key);
        i++;
      }

      return (new String(deobfuscatedString)).intern();
    }

    public Delegate() {
      super(new String[]{
          strings[0], strings[1]});
    }
  }

  /**
   * Exception messages: index 0 for the constructor checks, index 1 for an exhausted range.
   */
  private static final String[] strings;

  static {
    strings =
        (new String[]{
            decodeString(decodeChars("")),
            decodeString(decodeChars(""))
        });
  }

  /**
   * A single-char input is XORed with 48 before decodeString handles it.
   */
  private static char[] decodeChars(String str) {
    char[] result = str.toCharArray();
    if (result.length == 1) {
      result[0] ^= 48;
    }
    return result;
  }

  private static String decodeString(char[] obfuscatedString) {
    char[] deobfuscatedString = obfuscatedString;
    int i = 0;
    for (int counter = deobfuscatedString.length; counter > i; counter = counter) {
      char c = deobfuscatedString[i];
      int key;
      // The XOR key cycles with position mod 5, and the resulting string is interned.
      switch (i % 5) {
        case 0:
          key = 15;
          break;

        case 1:
          key = 117;
          break;

        case 2:
          key = 22;
          break;

        case 3:
          key = 117;
          break;

        case 4:
        default:
          key = 48;
          break;

      }
      deobfuscatedString[i] = (char) (c ^ key);
      i++;
    }

    return (new String(deobfuscatedString)).intern();
  }
}
