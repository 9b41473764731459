/*
 * Reply that carries two strings, a primary and a secondary, each checked by Assert.isValidString
 * during construction. Dispatch to a handler goes through accept, which requires the visitor to be
 * a PairCommandListener.
 */
package com.elrorio.inet.ftp;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.ftp.reply.BaseReply;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public class PairCommand extends BaseReply {

   private final String primary;
   private final String secondary;

   private static final String name = decode(prepare(""));

   public PairCommand(ConnectionContext context, String primary, String secondary) {
      super(context);
      Assert.isValidString(primary);
      this.primary = primary;
      Assert.isValidString(secondary);
      this.secondary = secondary;
   }

   public String getPrimary() {
      return primary;
   }

   public String getSecondary() {
      return secondary;
   }

   public String getName() {
      return name;
   }

   /**
    * Neither held string appears in the parameters string; both are reached only through their
    * getters.
    */
   public String getParametersString() {
      return "";
   }

   /**
    * The visitor is cast, so any EventHandler that is not a PairCommandListener fails with
    * ClassCastException.
    */
   protected void accept(EventHandler visitor) {
      ((PairCommandListener) visitor).handle(this);
   }

   /**
    * Only a one-character input is changed, by XOR with the key decode applies at positions four,
    * nine and so on; other lengths pass through unchanged.
    */
   private static char[] prepare(String value) {
      char[] chars = value.toCharArray();
      if (chars.length == 1) {
          char first = chars[0];
          chars[0] = (char) (first ^ 49);
      }
      return chars;
   }

   // Reverses the per-position XOR applied to the stored string constants.
   private static String decode(char[] chars) {
      for (int i = 0, length = chars.length; length > i; i++) {
         switch (i % 5) {
         case 0:
            chars[i] = (char) (chars[i] ^ 20);
            break;
         case 1:
            chars[i] = (char) (chars[i] ^ 58);
            break;
         case 2:
            chars[i] = (char) (chars[i] ^ 103);
            break;
         case 3:
            chars[i] = (char) (chars[i] ^ 71);
            break;
         default:
            chars[i] = (char) (chars[i] ^ 49);
         }
      }
      return new String(chars).intern();
   }
}
