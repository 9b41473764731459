/*
 * Immutable reply carrying a primary and a secondary string, both passed through Assert.notNull.
 * Both are rendered into its parameters string, each behind a fixed prefix, and accept dispatches
 * the reply to a TwoPartCommandListener.
 */
package com.elrorio.inet.ftp;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.ftp.reply.BaseReply;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public final class TwoPartCommand extends BaseReply {

   private final String primary;
   private final String secondary;

   private static final String _primaryPrefix   = decode(prepare(""));
   private static final String _secondaryPrefix = decode(prepare(""));
   private static final String _name            = decode(prepare(""));

   /**
    * Takes secondary before primary, the reverse of the field order, so callers must pass them in
    * that order.
    */
   public TwoPartCommand(ConnectionContext connectionContext,
                         String secondary,
                         String primary) {
      super(connectionContext);
      Assert.notNull(primary);
      this.primary = primary;
      Assert.notNull(secondary);
      this.secondary = secondary;
   }

   /**
    * Supplies an empty string as the primary, so only the secondary carries caller data.
    */
   public TwoPartCommand(ConnectionContext connectionContext,
                         String secondary) {
      this(connectionContext, secondary, "");
   }

   public String getPrimary() {
      return primary;
   }

   public String getSecondary() {
      return secondary;
   }

   public String getName() {
      return _name;
   }

   /**
    * For primary a and secondary b the result is the primary prefix, then a, then the secondary
    * prefix, then b, built anew on each call.
    */
   public String getParametersString() {
      return _primaryPrefix + primary + _secondaryPrefix + secondary;
   }

   /**
    * The visitor is cast, so anything other than a TwoPartCommandListener fails with
    * ClassCastException.
    */
   protected void accept(EventHandler visitor) {
      ((TwoPartCommandListener) visitor).handle(this);
   }

   /**
    * Only a one-character input is changed, by XOR with the key decode applies at every fifth
    * position; other lengths pass through unchanged.
    */
   private static char[] prepare(String value) {
      char[] chars = value.toCharArray();
      if (chars.length == 1) {
          char first = chars[0];
          chars[0] = (char) (first ^ 116);
      }
      return chars;
   }

   // Reverses the per-position XOR applied to the stored string constants.
   private static String decode(char[] chars) {
      for (int i = 0, length = chars.length; length > i; i++) {
         switch (i % 5) {
         case 0:
            chars[i] = (char) (chars[i] ^ 57);
            break;
         case 1:
            chars[i] = (char) (chars[i] ^ 15);
            break;
         case 2:
            chars[i] = (char) (chars[i] ^ 58);
            break;
         case 3:
            chars[i] = (char) (chars[i] ^ 98);
            break;
         default:
            chars[i] = (char) (chars[i] ^ 116);
         }
      }
      return new String(chars).intern();
   }
}
