package com.elrorio.inet.util;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads text lines ended by a given terminator ("\r\n", "\n", ...); bytes map one to one to characters.
 */
public class LineReader {

  private final InputStream in;
  private final String terminator;
  /**
   * Reflects only the most recent readLine call.
   */
  private boolean delimiter;

  public LineReader(InputStream in, String terminator) {
    this.in = in;
    this.terminator = terminator;
  }

  /**
   * Return the next line without its terminator, or null at the end of the stream.
   */
  public String readLine() throws IOException {
    // Each byte becomes one char, with no charset decoding.
    StringBuilder line = new StringBuilder();
    int c;
    while ((c = in.read()) != -1) {
      line.append((char) c);
      // Only the complete terminator ends a line. With "\r\n", a lone '\r' stays in the text, and
      // "ab\r\n" returns "ab".
      if (line.length() >= terminator.length() && line.lastIndexOf(terminator) == line.length() - terminator.length()) {
        delimiter = true;
        return line.substring(0, line.length() - terminator.length());
      }
    }
    // A trailing unterminated line is returned with hasDelimiter false. An empty line before a
    // terminator returns "", while end of stream returns null.
    delimiter = false;
    return line.length() == 0 ? null : line.toString();
  }

  /**
   * Tell whether the last line read ended with the terminator (the last line of a stream may not).
   */
  public boolean hasDelimiter() {
    return delimiter;
  }

  public void safeClose() {
    try {
      in.close();
    } catch (IOException e) {
      // nothing left to do
    }
  }
}
