/*
 * Static helpers that keep a transfer resume offset as a Long attribute on a connection context.
 * Reading and writing go through the same key, so both helpers must be used together. A context
 * with no stored offset reads as 0.
 */
package com.elrorio.inet.ftp.session;

import com.elrorio.inet.ConnectionContext;

public class ResumeOffsets {

  public static long getResumeOffset(ConnectionContext context) {
    // The cast throws ClassCastException if a non-Long value was stored under this key.
    Long offset = (Long) context.getAttribute(offsetKey);
    return offset != null ? offset.longValue() : 0;
  }

  public static void setResumeOffset(Long offset, ConnectionContext context) {
    context.setAttribute(offsetKey, offset);
  }

  /**
   * The private constructor blocks instances; only the static members are used.
   */
  private ResumeOffsets() {
  }

  private static char[] toXorChars(String string) {
    char[] chars = string.toCharArray();
    if (chars.length == 1) {
      chars[0] = (char) (chars[0] ^ 0xb);
    }
    return chars;
  }

  /**
   * XORs each character in place with a key that cycles every five positions, then interns the
   * result.
   */
  private static String decodeXor(char[] chars) {
    for (int index = 0; index < chars.length; index++) {
      char current = chars[index];
      int key;
      switch (index % 5) {
        case 0:
          key = 28;
          break;
        case 1:
          key = 49;
          break;
        case 2:
          key = 55;
          break;
        case 3:
          key = 20;
          break;
        default:
          key = 11;
          break;
      }
      chars[index] = (char) (current ^ key);
    }
    return new String(chars).intern();
  }

  private static final String offsetKey = decodeXor(toXorChars(""));
}
