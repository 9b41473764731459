/*
 * Holds a transfer's source and target paths, normalized by PathUtils at construction, together
 * with a timestamp. There are no setters, and toString joins all three with fixed labels.
 */
package com.elrorio;

public class TransferFileInfo {
  private String source;
  private String target;
  private long timestamp;

  private static final String[] labels = new String[]{decode(toChars("")), decode(toChars("")), decode(toChars(""))};

  public TransferFileInfo(String source, String target, long time) {
    // Normalizing here means both getters and toString return the normalized form.
    this.source = PathUtils.normalizePath(source);
    this.target = PathUtils.normalizePath(target);
    timestamp = time;
  }

  public String getSource() {
    return source;
  }

  public String getTarget() {
    return target;
  }

  public long getTimestamp() {
    return timestamp;
  }

  public String toString() {
    // Labels are used in reverse index order: labels[2] precedes the source, labels[1] the target
    // and labels[0] the timestamp.
    return labels[2] + source + labels[1] + target + labels[0] + timestamp;
  }

  private static char[] toChars(String s) {
    char[] chars = s.toCharArray();
    if (chars.length == 1) {
      chars[0] ^= 'S';
    }
    return chars;
  }

  private static String decode(char[] chars) {
    for (int i = 0, charsLength = chars.length; i < charsLength; i++) {
      char aChar = chars[i];
      chars[i] = (char) (aChar ^ (i % 5 == 0 ? '\007' : (i % 5 == 1 ? '=' : (i % 5 == 2 ? 'H' : (i % 5 == 3 ? '\"' : 'S')))));
    }
    return new String(chars).intern();
  }
}
