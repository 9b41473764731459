/*
 * Passes written bytes to a base stream while counting them. On close it appends one block of zero
 * bytes to end the archive. The block size defaults to 1024, and the base is closed only when this
 * stream owns it.
 */
package com.elrorio.util.tar;

import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.OutputStream;

public class TarOutputStream extends OutputStream {
  /**
   * Used by the two-argument constructor; with it, close appends 1024 zero bytes.
   */
  private static final int DEFAULT_BLOCK_SIZE = 1024;
  private final OutputStream base;
  private final boolean owner;
  private final int blockSize;
  private long writtenBytes;

  public TarOutputStream(OutputStream base, boolean owner, int blockSize) {
    Assert.notNull(base);
    this.base = base;
    this.owner = owner;
    // The block size must be positive; it sets how many zero bytes the closing block holds.
    Assert.greater(blockSize, 0L, strings[0]);
    this.blockSize = blockSize;
  }

  public TarOutputStream(OutputStream base, boolean owner) {
    this(base, owner, DEFAULT_BLOCK_SIZE);
  }

  public void write(int value) throws IOException {
    base.write(value);
    // The count rises only after the base write returns, so a failed write is not counted.
    ++writtenBytes;
  }

  public void write(byte[] data, int offset, int length) throws IOException {
    base.write(data, offset, length);
    // The full requested length is added, matching what was passed to the base.
    writtenBytes += length;
  }

  public void close() throws IOException {
    // The trailing block is written before the owner check, so even a shared base gets a
    // terminated archive.
    writeRest();
    if (!owner) {
      return;
    }
    base.close();
  }

  public String toString() {
    return strings[1] + base + strings[4] + owner + strings[2] + blockSize + strings[5] + writtenBytes + strings[3] + super.toString();
  }

  // Writes a trailing block of zero bytes marking the end of the archive.
  private void writeRest() throws IOException {
    int flag = FileEntry.flag;
    // Unlike BlockOutputStream, the zero count does not depend on how much was written; blockSize
    // zeros are emitted even when nothing was written.
    for(int i = 0; i < blockSize; ++i) {
      base.write(0);
      if (flag != 0) {
        break;
      }
    }
  }

  /**
   * A single-character input gets an extra XOR with 100; longer inputs pass through unchanged.
   */
  private static char[] toChars(String value) {
    char[] chars = value.toCharArray();
    if (chars.length == 1) {
      chars[0] ^= 100;
    }
    return chars;
  }

  // XOR-decodes an obfuscated string constant.
  private static String decode(char[] str) {
    int key;
    // Keys cycle by index mod 5 through 87, 13, 18, 108, 100; index 9 uses key 100.
    for (int i = 0, strLen = str.length; i < strLen; i++) {
      switch (i % 5) {
        case 0:
          key = 87;
          break;
        case 1:
          key = 13;
          break;
        case 2:
          key = 18;
          break;
        case 3:
          key = 108;
          break;
        case 4:
        default:
          key = 100;
          break;
      }
      str[i] ^= key;
    }
    return new String(str).intern();
  }

  private static final String[] strings = new String[] {
    decode(toChars("")),
    decode(toChars("")),
    decode(toChars("")),
    decode(toChars("")),
    decode(toChars("")),
    decode(toChars(""))
  };
}
