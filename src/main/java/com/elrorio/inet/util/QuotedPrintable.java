package com.elrorio.inet.util;

import java.io.ByteArrayOutputStream;

/**
 * The quoted-printable transfer encoding (RFC 2045, 6.7): printable ASCII stays, other bytes become
 * {@code =XX}; lines are kept under 76 characters with soft breaks ({@code =} at the end of a line).
 */
public class QuotedPrintable implements Codec {

  private static final int MAX_LINE = 76;
  private static final char[] HEX = "0123456789ABCDEF".toCharArray();

  public char[] encode(byte[] data) {
    StringBuilder out = new StringBuilder(data.length * 3 / 2);
    int column = 0;
    for (int i = 0; i < data.length; i++) {
      int b = data[i] & 0xff;
      // A CRLF pair in the data is a hard line break and is copied unchanged.
      if (b == '\r' && i + 1 < data.length && data[i + 1] == '\n') {
        out.append("\r\n");
        i++;
        column = 0;
        continue;
      }
      // A space or tab just before a line end or the end of data must be escaped, since trailing
      // white space may be stripped in transit.
      boolean lineEnd = i + 1 == data.length || data[i + 1] == '\r';
      boolean plain = (b >= 33 && b <= 126 && b != '=') || ((b == ' ' || b == '\t') && !lineEnd);
      int width = plain ? 1 : 3;
      // Leaves room for the soft-break '='. At column 74, a 3-char escape would reach 77, so the
      // line breaks first and no line exceeds 76 with its '='.
      if (column + width > MAX_LINE - 1) {
        out.append("=\r\n");
        column = 0;
      }
      if (plain) {
        out.append((char) b);
      } else {
        out.append('=').append(HEX[b >> 4]).append(HEX[b & 0xf]);
      }
      column += width;
    }
    return out.toString().toCharArray();
  }

  /**
   * Soft breaks (= followed by CRLF or by LF) vanish, and an '=' not followed by two hex digits is
   * kept as is. Every other char is written as its low 8 bits.
   */
  public byte[] decode(char[] text) {
    ByteArrayOutputStream out = new ByteArrayOutputStream(text.length);
    for (int i = 0; i < text.length; i++) {
      char c = text[i];
      if (c != '=') {
        out.write(c);
        continue;
      }
      if (i + 2 < text.length && text[i + 1] == '\r' && text[i + 2] == '\n') {
        i += 2;
      } else if (i + 1 < text.length && text[i + 1] == '\n') {
        i += 1;
      } else if (i + 2 < text.length && Character.digit(text[i + 1], 16) >= 0 && Character.digit(text[i + 2], 16) >= 0) {
        out.write(Character.digit(text[i + 1], 16) * 16 + Character.digit(text[i + 2], 16));
        i += 2;
      } else {
        out.write(c);
      }
    }
    return out.toByteArray();
  }
}
