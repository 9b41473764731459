/*
 * Turns an EmptyArgCommand into a single name token through CommandIo. read builds a new
 * EmptyArgCommand when that token matches the name, ignoring case. Its separator, message, command
 * and name constants are produced by prepare and decode at class load.
 */
package com.elrorio.inet.ftp;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.ftp.reply.BaseReply;
import com.elrorio.inet.ftp.reply.ReplyCodec;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class NoArgSerializer implements ReplyCodec {

   private static final String _separator = decode(prepare(""));
   private static final String _message   = decode(prepare(""));
   private static final String _command   = decode(prepare(""));
   private static final String _name      = decode(prepare(""));

   public String getName() {
      return _name;
   }

   public Class getReplyClass() {
      return EmptyArgCommand.class;
   }

   public String getCommand() {
      return _command;
   }

   public boolean isMultiline() {
      return true;
   }

   public void write(BaseReply reply, OutputStream output) throws IOException {
      // Passes the reply's exact runtime class and getReplyClass to Assert.areEqual, with the
      // stored message, before any byte is written.
      Assert.areEqual(reply.getClass(), getReplyClass(), _message);
      final boolean escapeCodes = false;
      final boolean isMultiline = false;
      CommandIo.writeToken(getName(), _separator, escapeCodes, isMultiline, output);
   }

   public BaseReply read(ConnectionContext connectionContext,
                         InputStream input) throws IOException {
      // The name token is consumed whether or not it matches; a mismatch yields null, and there is
      // no argument token to read.
      final String commandName = CommandIo.readToken(input, false, _separator);
      return commandName.equalsIgnoreCase(getName()) ? new EmptyArgCommand(connectionContext) : null;
   }

   /**
    * Only a one-character input is changed, by XOR with the key decode applies at every fifth
    * position; other lengths pass through, and decode edits the fresh array toCharArray returns.
    */
   private static char[] prepare(String value) {
      char[] chars = value.toCharArray();
      if (chars.length == 1) {
          char first = chars[0];
          chars[0] = (char) (first ^ 68);
      }
      return chars;
   }

   // Reverses the per-position XOR applied to the stored string constants.
   private static String decode(char[] chars) {
      for (int i = 0, length = chars.length; length > i; i++) {
         switch (i % 5) {
         case 0:
            chars[i] = (char) (chars[i] ^ 105);
            break;
         case 1:
            chars[i] = (char) (chars[i] ^ 34);
            break;
         case 2:
            chars[i] = (char) (chars[i] ^ 60);
            break;
         case 3:
            chars[i] = (char) (chars[i] ^ 91);
            break;
         default:
            chars[i] = (char) (chars[i] ^ 68);
         }
      }
      // Interning makes equal decoded constants share one pooled String object.
      return new String(chars).intern();
   }
}
