/*
 * Encodes and decodes ArgumentCommand4, an FTP command made of a keyword followed by one argument.
 * write() emits getName() and then the command's value, using strings[0] as the delimiter in both
 * CommandIo.writeToken calls. read() consumes the keyword token and compares it case-insensitively
 * with getName(). If they differ it returns null; otherwise it reads the argument and builds the
 * reply for the given context. The strings table is computed once, at class initialisation, by the
 * two private helpers.
 */
package com.elrorio.inet.ftp;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.ftp.reply.BaseReply;
import com.elrorio.inet.ftp.reply.ReplyCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class ArgumentOptionCommandCodec implements ReplyCodec {

  /**
   * strings[2] is the keyword, strings[1] the value getCommand reports, and strings[0] the
   * delimiter used for both reading and writing.
   */
  private static final String[] strings = { decodeString(xorChars("")),
          decodeString(xorChars("")),
          decodeString(xorChars("")) };

   public ArgumentOptionCommandCodec() {}

   @Override
   public String getName() {
      return strings[2];
   }

   @Override
   public Class getReplyClass() {
      return ArgumentCommand4.class;
   }

   @Override
   public String getCommand() {
      return strings[1];
   }

   @Override
   public boolean isMultiline() {
      return false;
   }

   @Override
   public void write(final BaseReply reply, final OutputStream stream) throws IOException {
      // Throws ClassCastException for any reply class other than ArgumentCommand4.
      final ArgumentCommand4 command = (ArgumentCommand4) reply;
      CommandIo.writeToken( getName(), strings[0], false, false, stream );
      CommandIo.writeToken( command.getValue(), strings[0], false, true, stream );
   }

   @Override
   public BaseReply read(final ConnectionContext context, final InputStream stream) throws IOException {
      final String name = CommandIo.readToken(stream, false, strings[0]);
      if( ! name.equalsIgnoreCase( getName() )) {
         return null;
      } else {
         // The argument is passed through unchanged, including a null from readToken. No
         // empty-string default is applied here.
         final String argument = CommandIo.readToken(stream, true, strings[0]);
         return new ArgumentCommand4(context, argument);
      }
   }

  /**
   * Changes only a one-character array, by XOR-ing its character with 12.
   */
  private static char[] xorChars(final String string) {
    final char[] s = string.toCharArray();
    if(s.length == 1) {
      s[0] ^= 12;
    }
    return s;
  }

  /**
   * Each character is XOR-ed with one of five keys chosen by index modulo 5 (82, 34, 14, 40, 12),
   * and the result is interned.
   */
  private static String decodeString(final char[] string) {
    final int length = string.length;

    for(int i = 0; length > i; i++) {
      switch(i % 5) {
        case 0:
          string[i] ^= 82;
          break;
        case 1:
          string[i] ^= 34;
          break;
        case 2:
          string[i] ^= 14;
          break;
        case 3:
          string[i] ^= 40;
          break;
        default:
          string[i] ^= 12;
      }
    }
    return new String(string).intern();
  }
 }
