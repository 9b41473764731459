/*
 * Encodes and decodes NoArgumentCommand, an FTP command made of a keyword only. write() checks
 * that the reply's class is exactly NoArgumentCommand and then emits getName() with strings[0] as
 * the delimiter. read() consumes one token and returns a new NoArgumentCommand for the context
 * when it matches getName() case-insensitively; otherwise it returns null. The strings table is
 * computed once, at class initialisation, by the two private helpers.
 */
package com.elrorio.inet.ftp;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.ftp.reply.BaseReply;
import com.elrorio.inet.ftp.reply.ReplyCodec;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class NoArgumentCommandCodec implements ReplyCodec {

  /**
   * strings[3] is the keyword, strings[2] the value getCommand reports, strings[1] the assertion
   * message and strings[0] the token delimiter.
   */
  private static final String[] strings =  { decodeString(xorChars("")),
          decodeString(xorChars("")),
          decodeString(xorChars("")) ,
          decodeString(xorChars(""))};

   public NoArgumentCommandCodec() {}

   @Override
   public String getName() {
      return strings[3];
   }

   @Override
   public Class getReplyClass() {
      return NoArgumentCommand.class;
   }

   @Override
   public String getCommand() {
      return strings[2];
   }

   @Override
   public boolean isMultiline() {
      return false;
   }

   @Override
   public void write(final BaseReply reply, final OutputStream stream) throws IOException {
      // Requires exact class equality, so a subclass of NoArgumentCommand is rejected as well.
      Assert.areEqual( reply.getClass(), getReplyClass(), strings[1] );
      CommandIo.writeToken( getName(), strings[0], false, false, stream);
   }

   @Override
   public BaseReply read(final ConnectionContext context, final InputStream stream) throws IOException {
      final String name = CommandIo.readToken(stream, false, strings[0]);
      return !name.equalsIgnoreCase( getName() ) ? null : new NoArgumentCommand( context );
   }

  /**
   * Changes only a one-character array, by XOR-ing its character with 40.
   */
  private static char[] xorChars(final String string) {
    final char[] s = string.toCharArray();
    if(s.length == 1) {
      s[0] ^= 40;
    }
    return s;
  }

  /**
   * XORs each character in place with a key chosen by its index modulo 5 (67, 17, 103, 108, 40),
   * then interns the result.
   */
  private static String decodeString(final char[] string) {
    final int length = string.length;

    for(int i = 0; length > i; i++) {
      switch(i % 5) {
        case 0:
          string[i] ^= 67;
          break;
        case 1:
          string[i] ^= 17;
          break;
        case 2:
          string[i] ^= 103;
          break;
        case 3:
          string[i] ^= 108;
          break;
        default:
          string[i] ^= 40;
      }
    }
    return new String(string).intern();
  }
 }
