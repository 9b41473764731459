/*
 * Immutable request carrying a non-null source path and target path. Visiting a CopyHandler hands
 * the request to that handler's handleCopy method. toString builds a text form by joining two
 * stored labels with the quoted paths.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;

public class PathPairRequest implements VisitableMessage<CopyHandler> {
   public final String source;
   public final String target;
   /**
    * Built once when the class loads, using toChars and then decode; toString uses the first label
    * before the source and the second before the target.
    */
   private static final String[] labels = {decode(toChars("")),
         decode(toChars(""))};

   /**
    * Assert.notNull rejects a null source or target before the field is assigned.
    */
   public PathPairRequest(String source, String target) {
      Assert.notNull(source);
      this.source = source;
      Assert.notNull(target);
      this.target = target;
   }

   public void accept(CopyHandler handler) {
      handler.handleCopy(this);
   }

   public String toString() {
      // A single quote follows each path, and a closing brace ends the whole text.
      return new StringBuilder(labels[0]).append(this.source).append('\'').append(labels[1]).append(this.target).append('\'').append('}').toString();
   }

   /**
    * Only a one-character input has its character flipped with a fixed mask. Empty or longer
    * inputs pass through unchanged before decode applies its key.
    */
   private static char[] toChars(String value) {
      char[] chars = value.toCharArray();
      if(chars.length == 1) {
         chars[0] ^= 0x17;
      }

      return chars;
   }

   // Decodes the masked string constants with a repeating five-value XOR key.
   private static String decode(char[] chars) {
      for(int index = 0; index < chars.length; index++) {
         int key;
         switch(index % 5) {
         case 0:
            key = 96;
            break;
         case 1:
            key = 29;
            break;
         case 2:
            key = 112;
            break;
         case 3:
            key = 71;
            break;
         default:
            key = 23;
         }

         chars[index] = (char)(chars[index] ^ key);
      }

      return new String(chars).intern();
   }
}
