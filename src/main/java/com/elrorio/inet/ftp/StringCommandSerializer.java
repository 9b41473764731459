/*
 * Turns a StringMessage into two tokens through CommandIo, the command name followed by the
 * message value, and read reverses that into a new StringMessage. Its command, name and separator
 * constants are produced by prepare and decode at class load.
 */
package com.elrorio.inet.ftp;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.ftp.reply.BaseReply;
import com.elrorio.inet.ftp.reply.ReplyCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class StringCommandSerializer implements ReplyCodec {

   private static final String _command   = decode(prepare(""));
   private static final String _name      = decode(prepare(""));
   private static final String _separator = decode(prepare(""));

   public String getName() {
      return _name;
   }

   public Class getReplyClass() {
      return StringMessage.class;
   }

   public String getCommand() {
      return _command;
   }

   public boolean isMultiline() {
      return true;
   }

   /**
    * The cast requires a StringMessage, so any other BaseReply throws ClassCastException before
    * the name token is written; the value follows the name with a different final flag.
    */
   public void write(BaseReply reply, OutputStream output) throws IOException {
      StringMessage replyIn = (StringMessage) reply;
      final boolean escapeCodes = false;
      final boolean includeQuestionMark = false;
      CommandIo.writeToken(getName(), _separator, escapeCodes, includeQuestionMark, output);
      final boolean includeLeadCode = true;
      CommandIo.writeToken(replyIn.getValue(),
                         _separator,
                         escapeCodes,
                         includeLeadCode,
                         output);
   }

   public BaseReply read(ConnectionContext connectionContext,
                         InputStream input) throws IOException {
      // The first token is consumed and compared ignoring case; on a mismatch nothing more is read
      // and null is returned.
      if (CommandIo.readToken(input, false, _separator).equalsIgnoreCase(getName())) {
         // The value token is read with the flag set to true, unlike the name token, and is passed
         // to the StringMessage constructor without being checked here.
         String text = CommandIo.readToken(input, true, _separator);
         return new StringMessage(connectionContext, text);
      }
      return null;
   }

   /**
    * Only a one-character input is changed, by XOR with the key decode uses at positions four,
    * nine and so on; other lengths pass through, and toCharArray hands decode a fresh array.
    */
   private static char[] prepare(String value) {
      char[] chars = value.toCharArray();
      if (chars.length == 1) {
          char first = chars[0];
          chars[0] = (char) (first ^ 66);
      }
      return chars;
   }

   // Reverses the per-position XOR applied to the stored string constants.
   private static String decode(char[] chars) {
      for (int i = 0, length = chars.length; length > i; i++) {
         switch (i % 5) {
         case 0:
            chars[i] = (char) (chars[i] ^ 38);
            break;
         case 1:
            chars[i] = (char) (chars[i] ^ 50);
            break;
         case 2:
            chars[i] = (char) (chars[i] ^ 56);
            break;
         case 3:
            chars[i] = (char) (chars[i] ^ 34);
            break;
         default:
            chars[i] = (char) (chars[i] ^ 66);
         }
      }
      // Interning makes equal decoded constants share one pooled String object.
      return new String(chars).intern();
   }
}
