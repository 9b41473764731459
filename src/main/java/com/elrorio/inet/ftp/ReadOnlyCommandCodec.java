/*
 * Reply codec for a bare command word mapped to ClearCommand. write checks the reply's exact class
 * and emits only the name; read takes one token and builds a ClearCommand when it matches the name
 * ignoring case, else returns null.
 */
package com.elrorio.inet.ftp;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.ftp.reply.BaseReply;
import com.elrorio.inet.ftp.reply.ReplyCodec;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class ReadOnlyCommandCodec implements ReplyCodec {
  
  /**
   * strings[0] is the command, [1] the delimiter, [2] the class-check message and [3] the name.
   */
  private static final String[] strings;

  public String getName() {
    return strings[3];
  }

  public Class getReplyClass() {
    return ClearCommand.class;
  }

  public String getCommand() {
    return strings[0];
  }

  public boolean isMultiline() {
    return false;
  }

  public void write(BaseReply reply, OutputStream os) throws IOException {
    // The class comparison is exact, so subclasses of ClearCommand are rejected.
    Assert.areEqual(reply.getClass(), getReplyClass(), strings[2]);
    CommandIo.writeToken(getName(), strings[1], false, false, os);
  }

  public BaseReply read(ConnectionContext context, InputStream is) throws IOException {
    String actualName = CommandIo.readToken(is, false, strings[1]);

    if(!actualName.equalsIgnoreCase(getName())) {
      // Null signals no match after only the name token has been consumed.
      return null;
    }

    return new ClearCommand(context);
  }

  private static char[] decodeChars(String s) {
    char[] chars = s.toCharArray();
    // A one-character input gets its char XORed with 0x30.
    if (chars.length == 1)
      chars[0] ^= 0x30;
    return chars;
  }

  // reverses the XOR encoding of the string constants
  private static String decodeString(char[] data) {
    int size = data.length;
    char[] key = {0x005A,0x0069,0x003D,0x0016,0x0030};
    for(int i = 0; i < size; i++) {
        // Index 5 wraps back to key[0].
        data[i] ^= key[i % key.length];
    }
    return new String(data).intern();
  }

  static {
    String[] s = new String[4];
    s[0] = decodeString(decodeChars(""));
    s[1] = decodeString(decodeChars(""));
    s[2] = decodeString(decodeChars(""));
    s[3] = decodeString(decodeChars(""));
    strings = s;
  }

}
