package com.elrorio.inet.util;

import java.io.ByteArrayOutputStream;

/**
 * The uuencode body encoding: lines of up to 45 bytes, each led by its length character and holding
 * four characters for every three bytes; no begin and end lines.
 */
public class Uuencode implements Codec {

  /**
   * Lines hold at most 45 bytes; 45 bytes become 'M' (45 + 32) followed by 60 characters.
   */
  private static final int LINE_BYTES = 45;

  public char[] encode(byte[] data) {
    StringBuilder out = new StringBuilder(data.length * 4 / 3 + data.length / LINE_BYTES * 2 + 4);
    for (int start = 0; start < data.length; start += LINE_BYTES) {
      int n = Math.min(LINE_BYTES, data.length - start);
      out.append(encodeChar(n));
      // Each group of three bytes becomes four 6-bit characters; a short final group is
      // zero-padded, so 4 bytes still emit 8 characters.
      for (int i = start; i < start + n; i += 3) {
        int b0 = data[i] & 0xff;
        int b1 = i + 1 < start + n ? data[i + 1] & 0xff : 0;
        int b2 = i + 2 < start + n ? data[i + 2] & 0xff : 0;
        out.append(encodeChar(b0 >> 2)).append(encodeChar(((b0 << 4) | (b1 >> 4)) & 0x3f))
           .append(encodeChar(((b1 << 2) | (b2 >> 6)) & 0x3f)).append(encodeChar(b2 & 0x3f));
      }
      out.append('\n');
    }
    // The zero-length line, written as '`', marks the end; decoding reads it as n = 0 and writes
    // nothing.
    out.append(encodeChar(0)).append('\n');
    return out.toString().toCharArray();
  }

  public byte[] decode(char[] text) {
    ByteArrayOutputStream out = new ByteArrayOutputStream(text.length * 3 / 4);
    int i = 0;
    while (i < text.length) {
      int lineEnd = i;
      while (lineEnd < text.length && text[lineEnd] != '\n' && text[lineEnd] != '\r') {
        lineEnd++;
      }
      if (lineEnd > i) {
        int n = decodeChar(text[i]);
        // The count n limits output, so padding bytes from the last group are dropped. Characters
        // past the line end read as 0.
        for (int j = i + 1; n > 0 && j + 3 < lineEnd + 4; j += 4) {
          int c0 = at(text, j, lineEnd), c1 = at(text, j + 1, lineEnd), c2 = at(text, j + 2, lineEnd), c3 = at(text, j + 3, lineEnd);
          out.write((c0 << 2) | (c1 >> 4));
          if (--n == 0) break;
          out.write(((c1 << 4) | (c2 >> 2)) & 0xff);
          if (--n == 0) break;
          out.write(((c2 << 6) | c3) & 0xff);
          --n;
        }
      }
      i = lineEnd + 1;
    }
    return out.toByteArray();
  }

  private static int at(char[] text, int i, int end) {
    return i < end ? decodeChar(text[i]) : 0;
  }

  private static char encodeChar(int value) {
    return value == 0 ? '`' : (char) (value + 32);
  }

  private static int decodeChar(char c) {
    return (c - 32) & 0x3f;
  }
}
