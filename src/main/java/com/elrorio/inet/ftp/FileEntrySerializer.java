/*
 * Turns a RangeCommand into a token stream through CommandIo and reads it back. write emits the
 * command name, then the text, then each bound that is set. read consumes the same sequence to
 * rebuild the reply. The name, separator and command constants are built once at class load by
 * passing stored character data through prepare and then decode.
 */
package com.elrorio.inet.ftp;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.ftp.reply.BaseReply;
import com.elrorio.inet.ftp.reply.ReplyCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class FileEntrySerializer implements ReplyCodec {

   private static final String SEPARATOR = decode(prepare(""));
   private static final String name      = decode(prepare(""));
   private static final String command   = decode(prepare(""));

   public String getName() {
      return name;
   }

   public Class getReplyClass() {
      return RangeCommand.class;
   }

   public String getCommand() {
      return command;
   }

   public boolean isMultiline() {
      return true;
   }

   /**
    * Expects a RangeCommand; any other BaseReply fails the cast with ClassCastException before
    * anything is written.
    */
   public void write(BaseReply reply, OutputStream output) throws IOException {
      RangeCommand replyIn          = (RangeCommand) reply;
      final boolean plural          = false;
      final boolean includeArgument = true;
      CommandIo.writeToken(getName(),
                         SEPARATOR,
                         plural,
                         false,
                         output);
      final boolean includeTerminationValue = true;
      CommandIo.writeToken(replyIn.getText(),
                         SEPARATOR,
                         includeTerminationValue,
                         includeArgument,
                         output);
      // Each bound is written only when set, so a reply without bounds produces two tokens and one
      // with only a high bound produces three, with the number in third place.
      if (replyIn.getLow() != null) {
         CommandIo.writeToken(replyIn.getLow().toString(),
                            SEPARATOR,
                            plural,
                            true,
                            output);
      }
      if (replyIn.getHigh() != null) {
         CommandIo.writeToken(replyIn.getHigh().toString(),
                            SEPARATOR,
                            plural,
                            true,
                            output);
      }
   }

   /**
    * The name token is consumed even when it does not match, and a mismatch returns null instead
    * of throwing.
    */
   public BaseReply read(ConnectionContext context, InputStream input) throws IOException {
      String commandName = CommandIo.readToken(input,
                                             false,
                                             SEPARATOR);
      if (commandName.equalsIgnoreCase(getName())) {
         String text = CommandIo.readToken(input, SEPARATOR);
         String low  = CommandIo.readToken(input, false, SEPARATOR);
         String high = CommandIo.readToken(input, false, SEPARATOR);
         if (low != null && high != null) {
            return new RangeCommand(context,
                                text,
                                new Long(low),
                                new Long(high));
         }
         // A lone number becomes the high bound with a null low, which matches what write emits
         // when only the high bound is set; for example, a reply with high 500 and low null reads
         // back the same.
         return low != null ? new RangeCommand(context,
                                           text, null,
                                           new Long(low)) : new RangeCommand(context,
                                                                             text,
                                                                             null,
                                                                             null);
      }
      return null;
   }

   /**
    * Only a one-character input is changed, by XOR with the key decode applies at every fifth
    * position; other lengths pass through, and toCharArray gives decode a fresh array to edit in
    * place.
    */
   private static char[] prepare(String value) {
      char[] chars = value.toCharArray();
      if (chars.length == 1) {
          char first   = chars[0];
          chars[0] = (char) (first ^ 86);
      }
      return chars;
   }

   // Reverses the per-position XOR applied to the stored string constants.
   private static String decode(char[] chars) {
      for (int i = 0, length = chars.length; length > i; i++) {
         switch (i % 5) {
            case 0:
               chars[i] = (char) (chars[i] ^ 30);
               break;
            case 1:
               chars[i] = (char) (chars[i] ^ 117);
               break;
            case 2:
               chars[i] = (char) (chars[i] ^ 13);
               break;
            case 3:
               chars[i] = (char) (chars[i] ^ 88);
               break;
            default:
               chars[i] = (char) (chars[i] ^ 86);
         }
      }
      // Interning returns the pooled instance, so equal decoded constants share one String object.
      return new String(chars).intern();
   }
}
