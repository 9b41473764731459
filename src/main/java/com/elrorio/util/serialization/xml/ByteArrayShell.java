/*
 * Wraps a byte array so it can travel as text. The String constructor parses Base64Format text
 * into bytes, toString formats them back, and toByteArray returns the held array itself rather
 * than a copy.
 */
package com.elrorio.util.serialization.xml;

import com.elrorio.util.Assert;
import com.elrorio.util.Base64Format;

public class ByteArrayShell {

  private byte[] data;
  
  public static boolean enabled;

  public ByteArrayShell(byte[] data) {
    Assert.notNull(data);
    this.data = data;
  }

  public ByteArrayShell(String source) {
    this(Base64Format.parseData(source));
  }

  public ByteArrayShell() {
    this(new byte[0]);
  }

  public byte[] toByteArray() {
    return data;
  }

  @Override
  public String toString() {
    return Base64Format.formatData(data);
  }
}
