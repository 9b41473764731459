/*
 * Writes bytes into a file through a RandomAccessFile, starting at a chosen offset and cutting off
 * whatever followed it, so output can resume part way through an existing file. The constructor
 * positions and truncates the file before any write. Each write goes straight to the file without
 * buffering, and close hands the file to IOTools.close.
 */
package com.elrorio.inet.util;

import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;

public class FileOutputStream extends OutputStream {

  protected final RandomAccessFile file;
  private static final String mode = FileOutputStream.unmaskString( FileOutputStream.toMaskedChars("") );

  public FileOutputStream(String file, long initialPosition) throws IOException {
    this(new File(file), initialPosition);
  }

  /**
   * Calls seek and then setLength: with a 100-byte file and position 40, the file shrinks to 40
   * bytes and writing continues at byte 40. A failure closes the file before rethrowing.
   */
  public FileOutputStream(File file, long initialPosition) throws IOException {
    Assert.notNull(file);
    this.file= new RandomAccessFile(file, mode);

    try {
      this.file.seek(initialPosition);
      this.file.setLength(initialPosition);
    } catch (IOException ex) {
      close();
      throw ex;
    }
  }

  @Override
  public void close() {
    IOTools.close(file);
  }

  @Override
  public void write(int b) throws IOException {
    file.write(b);
  }

  @Override
  public void write(byte b[], int off, int len) throws IOException {
    file.write(b, off, len);
  }

  private static char[] toMaskedChars(String src) {
    char[] dest= src.toCharArray();
    if (dest.length == 1) dest[0] ^= (byte) 11;
    return dest;
  }

  private static String unmaskString(char[] src) {
    for (int i= 0; i < src.length; i++) {
      int mask;
      switch (i % 5) {
        case 0:
          mask= 0x32;
          break;
        case 1:
          mask= 0x7b;
          break;
        case 2:
          mask= 0x4c;
          break;
        case 3:
          mask= 0x74;
          break;
        default:
          mask= 0x0b;
          break;
      }
      src[i]^= mask;
    }
    return new String(src).intern();
  }
}
