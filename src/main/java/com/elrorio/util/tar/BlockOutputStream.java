/*
 * Passes every written byte straight to a base stream while counting them. On close it pads the
 * output with zero bytes up to a whole multiple of blockSize. The padding is written whether or
 * not this stream owns the base, and the base is closed only when it is owned.
 */
package com.elrorio.util.tar;

import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.OutputStream;

public class BlockOutputStream extends OutputStream {
  private final OutputStream base;
  private final boolean owner;
  private final int blockSize;
  /**
   * Running total of bytes handed to the base; writeRest uses it to size the padding.
   */
  private long writtenBytes;

  public BlockOutputStream(OutputStream base, boolean owner, int blockSize) {
    Assert.notNull(base);
    this.base = base;
    this.owner = owner;
    // The block size must be positive because writeRest divides by it.
    Assert.greater(blockSize, 0L, strings[5]);
    this.blockSize = blockSize;
  }

  public void write(int value) throws IOException {
    base.write(value);
    // The count rises only after the base write returns, so a write that throws is not counted.
    ++writtenBytes;
  }

  public void write(byte[] data, int offset, int length) throws IOException {
    base.write(data, offset, length);
    // The full requested length is added, matching what was passed to the base.
    writtenBytes += length;
  }

  public void close() throws IOException {
    // Padding comes before the owner check so a shared base still receives it.
    writeRest();
    if (!owner) {
      return;
    }
    base.close();
  }

  public String toString() {
    return strings[1] + base + strings[4] + owner + strings[0] + blockSize + strings[2] + writtenBytes + strings[3] + super.toString();
  }

  // Pads the written data with zero bytes up to the next block boundary.
  private void writeRest() throws IOException {
    int flag = FileEntry.flag;
    // With nothing written, no padding is added.
    if (writtenBytes == 0) {
      return;
    }
    // For 1000 bytes written and block 512, this is (1 + 1) * 512 - 1000 = 24 zero bytes.
    long restBytes = (writtenBytes / blockSize + 1) * blockSize - writtenBytes;
    for(int i = 0; i < restBytes; ++i) {
      base.write(0);
      if (flag != 0) {
        break;
      }
    }
  }

  /**
   * A single-character input gets an extra XOR with 44; longer inputs pass through unchanged.
   */
  private static char[] toChars(String value) {
    char[] chars = value.toCharArray();
    if (chars.length == 1) {
      chars[0] ^= 44;
    }
    return chars;
  }

  // XOR-decodes an obfuscated string constant.
  private static String decode(char[] str) {
    int key;
    // Keys cycle by index mod 5 through 17, 15, 106, 11, 44; index 6 uses key 15.
    for (int i = 0, strLen = str.length; i < strLen; i++) {
      switch (i % 5) {
        case 0:
          key = 17;
          break;
        case 1:
          key = 15;
          break;
        case 2:
          key = 106;
          break;
        case 3:
          key = 11;
          break;
        case 4:
        default:
          key = 44;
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
