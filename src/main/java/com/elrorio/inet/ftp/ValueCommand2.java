/*
 * Immutable reply holding one string value that Assert.isValidString checks at construction. Its
 * parameters string is a fixed prefix plus the value, and accept dispatches it to a
 * ValueCommandListener.
 */
package com.elrorio.inet.ftp;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.ftp.reply.BaseReply;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public final class ValueCommand2 extends BaseReply {

   private final String value;

   private static final String _parametersPrefix = decode(prepare(""));
   private static final String _name             = decode(prepare(""));

   public ValueCommand2(ConnectionContext connectionContext, String value) {
      super(connectionContext);
      Assert.isValidString(value);
      this.value = value;
   }

   public String getValue() {
      return value;
   }

   public String getName() {
      return _name;
   }

   /**
    * Concatenates on each call, so the value x renders as the prefix directly followed by x.
    */
   public String getParametersString() {
      return _parametersPrefix + value;
   }

   /**
    * The visitor is cast, so anything other than a ValueCommandListener fails with
    * ClassCastException.
    */
   protected void accept(EventHandler visitor) {
      ((ValueCommandListener) visitor).handle(this);
   }

   /**
    * Only a one-character input is changed, by XOR with the key decode uses at every fifth
    * position; inputs of other lengths pass through unchanged.
    */
   private static char[] prepare(String value) {
      char[] chars = value.toCharArray();
      if (chars.length == 1) {
          char first = chars[0];
          chars[0] = (char) (first ^ 86);
      }
      return chars;
   }

   // Reverses the per-position XOR applied to the stored string constants.
   private static String decode(char[] chars) {
      for (int i = 0, length = chars.length; length > i; i++) {
         switch (i % 5) {
         case 0:
            chars[i] = (char) (chars[i] ^ 50);
            break;
         case 1:
            chars[i] = (char) (chars[i] ^ 78);
            break;
         case 2:
            chars[i] = (char) (chars[i] ^ 126);
            break;
         case 3:
            chars[i] = (char) (chars[i] ^ 124);
            break;
         default:
            chars[i] = (char) (chars[i] ^ 86);
         }
      }
      // Interning makes equal decoded constants share one pooled String object.
      return new String(chars).intern();
   }
}
