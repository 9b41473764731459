/*
 * Immutable reply holding a path passed through Assert.notNull. Its parameters string is a fixed
 * prefix followed by the path, and accept hands it to a TaskEventHandler through visitSession.
 */
package com.elrorio.inet.ftp;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.ftp.reply.BaseReply;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public final class PathCommand extends BaseReply {

   private final String path;

   private static final String _parametersPrefix = decode(prepare(""));
   private static final String _name             = decode(prepare(""));

   public PathCommand(ConnectionContext connectionContext, String path) {
      super(connectionContext);
      Assert.notNull(path);
      this.path = path;
   }

   public String getPath() {
      return path;
   }

   public String getName() {
      return _name;
   }

   /**
    * Concatenates on each call, so a path of /pub renders as the prefix directly followed by /pub,
    * with nothing inserted between.
    */
   public String getParametersString() {
      return _parametersPrefix + path;
   }

   /**
    * The visitor is cast, so anything other than a TaskEventHandler fails with ClassCastException.
    */
   protected void accept(EventHandler visitor) {
      ((TaskEventHandler) visitor).visitSession(this);
   }

   /**
    * Only a one-character input is changed, by XOR with the key decode uses at every fifth
    * position; longer inputs pass through unchanged.
    */
   private static char[] prepare(String value) {
      char[] chars = value.toCharArray();
      if (chars.length == 1) {
          char first = chars[0];
          chars[0] = (char) (first ^ 24);
      }
      return chars;
   }

   // Reverses the per-position XOR applied to the stored string constants.
   private static String decode(char[] chars) {
      for (int i = 0, length = chars.length; length > i; i++) {
         switch (i % 5) {
         case 0:
            chars[i] = (char) (chars[i] ^ 92);
            break;
         case 1:
            chars[i] = (char) (chars[i] ^ 113);
            break;
         case 2:
            chars[i] = (char) (chars[i] ^ 102);
            break;
         case 3:
            chars[i] = (char) (chars[i] ^ 29);
            break;
         default:
            chars[i] = (char) (chars[i] ^ 24);
         }
      }
      return new String(chars).intern();
   }
}
