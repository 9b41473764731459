/*
 * Reads one bounded stretch of a base stream through LimitedInputStream. On close it skips the
 * base forward past the padding that follows that stretch, so the base ends at a block boundary.
 * The skip happens even when this stream does not own the base, but the base is closed only when
 * it does.
 */
package com.elrorio.util.tar;

import com.elrorio.util.Assert;
import com.elrorio.util.io.LimitedInputStream;

import java.io.IOException;
import java.io.InputStream;

public class BlockInputStream extends LimitedInputStream {
  private final int blockSize;

  public BlockInputStream(InputStream base, long limit, boolean owner, int blockSize) {
    super(base, limit, owner);
    // The block size must be positive because readRest divides by it.
    Assert.greater(blockSize, 0L, strings[0]);
    this.blockSize = blockSize;
  }

  public void close() throws IOException {
    // Skipping before the owner check leaves a shared base positioned after the padding, ready for
    // whoever reads next.
    readRest();
    if (!owner) {
      return;
    }
    base.close();
  }

  public String toString() {
    return strings[1] + blockSize + strings[2] + super.toString();
  }

  private void readRest() throws IOException {
    // A zero limit has no padding to skip.
    if (limit.getValue() == 0) {
      return;
    }
    // The limit is rounded up to the next multiple of blockSize, minus what the limit's counter
    // holds; with limit 1000, block 512 and counter 1000, this gives (1 + 1) * 512 - 1000 = 24
    // bytes skipped.
    long restBytes = (limit.getValue() / blockSize + 1) * blockSize - limit.getCounter();
    base.skip(restBytes);
  }

  /**
   * A single-character input gets an extra XOR with 111 before decryptString runs; longer inputs
   * pass through unchanged.
   */
  private static char[] toKeyChars(String value) {
    char[] chars = value.toCharArray();
    if (chars.length == 1) {
      chars[0] ^= 111;
    }
    return chars;
  }

  // XOR-decodes an obfuscated string constant.
  private static String decryptString(char[] str) {
    int key;
    // Each char is XORed with a key picked by its index mod 5, so index 7 uses case 2, key 70.
    for (int i = 0, strLen = str.length; i < strLen; i++) {
      switch (i % 5) {
        case 0:
          key = 110;
          break;
        case 1:
          key = 102;
          break;
        case 2:
          key = 70;
          break;
        case 3:
          key = 78;
          break;
        case 4:
        default:
          key = 111;
          break;
      }
      str[i] ^= key;
    }
    return new String(str).intern();
  }

  private static final String[] strings = new String[] {
    decryptString(toKeyChars("")),
    decryptString(toKeyChars("")),
    decryptString(toKeyChars(""))
  };
}
