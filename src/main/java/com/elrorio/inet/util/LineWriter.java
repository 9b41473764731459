package com.elrorio.inet.util;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes text lines ended by a given terminator; characters map one to one to bytes.
 */
public class LineWriter {

  private final OutputStream out;
  private final String terminator;

  public LineWriter(OutputStream out, String terminator) {
    this.out = out;
    this.terminator = terminator;
  }

  public void write(String text) throws IOException {
    for (int i = 0; i < text.length(); i++) {
      // OutputStream.write(int) keeps only the low 8 bits, so chars above 255 lose their high
      // byte.
      out.write(text.charAt(i));
    }
  }

  /**
   * Nothing is flushed here; callers flush or call safeClose.
   */
  public void writeLine(String line) throws IOException {
    write(line);
    write(terminator);
  }

  /**
   * Flush and close, ignoring errors.
   */
  public void safeClose() {
    // Flushing first pushes buffered data out before closing, and a failed flush still leads to
    // the close.
    try {
      out.flush();
    } catch (IOException e) {
      // closed below all the same
    }
    try {
      out.close();
    } catch (IOException e) {
      // nothing left to do
    }
  }
}
