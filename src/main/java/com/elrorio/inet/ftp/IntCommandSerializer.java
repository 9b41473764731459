/*
 * Turns an IntArgCommand into two tokens through CommandIo, the command name followed by the
 * decimal integer value, and read reverses that. Its name, separator and command constants come
 * from prepare and decode at class load.
 */
package com.elrorio.inet.ftp;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.ftp.reply.BaseReply;
import com.elrorio.inet.ftp.reply.ReplyCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class IntCommandSerializer implements ReplyCodec {

   private static final String _command   = decode(prepare(""));
   private static final String _separator = decode(prepare(""));
   private static final String _name      = decode(prepare(""));

   public String getName() {
      return _name;
   }

   public Class getReplyClass() {
      return IntArgCommand.class;
   }

   public String getCommand() {
      return _command;
   }

   public boolean isMultiline() {
      return true;
   }

   /**
    * The cast requires an IntArgCommand; the value is written with Integer.toString, so 150
    * becomes the token 150 and -7 becomes -7.
    */
   public void write(BaseReply reply, OutputStream output) throws IOException {
      IntArgCommand replyIn = (IntArgCommand) reply;
      final boolean escapeCodes = false;
      final boolean includeArgument = true;
      CommandIo.writeToken(getName(), _separator, escapeCodes, false, output);
      CommandIo.writeToken(Integer.toString(replyIn.getValue()), _separator, escapeCodes, includeArgument, output);
   }

   public BaseReply read(ConnectionContext connectionContext,
                         InputStream input) throws IOException {
      String commandName = CommandIo.readToken(input, false, _separator);
      if (commandName.equalsIgnoreCase(getName())) {
         // Integer.parseInt throws NumberFormatException for a non-numeric token or one outside
         // the int range, such as 3000000000, so read fails instead of returning a reply.
         int _value = Integer.parseInt(CommandIo.readToken(input, true, _separator));
         return new IntArgCommand(connectionContext, _value);
      }
      return null;
   }

   /**
    * Only a one-character input is changed, by XOR with the key decode uses at positions four,
    * nine and so on; inputs of other lengths pass through unchanged.
    */
   private static char[] prepare(String value) {
      char[] chars = value.toCharArray();
      if (chars.length == 1) {
          char first = chars[0];
          chars[0] = (char) (first ^ 89);
      }
      return chars;
   }

   // Reverses the per-position XOR applied to the stored string constants.
   private static String decode(char[] chars) {
      for (int i = 0, length = chars.length; length > i; i++) {
         switch (i % 5) {
         case 0:
            chars[i] = (char) (chars[i] ^ 11);
            break;
         case 1:
            chars[i] = (char) (chars[i] ^ 10);
            break;
         case 2:
            chars[i] = (char) (chars[i] ^ 39);
            break;
         case 3:
            chars[i] = (char) (chars[i] ^ 47);
            break;
         default:
            chars[i] = (char) (chars[i] ^ 89);
         }
      }
      // Interning makes equal decoded constants share one pooled String instance.
      return new String(chars).intern();
   }
}
