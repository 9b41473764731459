/*
 * Request carrying one non-null path. When handled, it routes itself to the ProtocolHandler
 * overload that takes a PathRequest and passes the connection along. In VfsProtocol, that overload
 * reads the whole file at the path and sends its bytes back.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.net.AsyncMessageConnection;

public class PathRequest implements ConnectionHandler<ProtocolHandler> {
   public final String path;
   private static final String prefix = decode(toChars(""));

   public PathRequest(String path) {
      Assert.notNull(path);
      this.path = path;
   }

   /**
    * Double dispatch: the static type PathRequest selects the handler overload, so the message
    * type alone decides which protocol operation runs.
    */
   public void handle(ProtocolHandler handler, AsyncMessageConnection<Message2> connection) {
      handler.handle(this, connection);
   }

   public String toString() {
      // The text form is the stored prefix, then the path, a closing quote and a closing brace.
      return new StringBuilder(prefix).append(this.path).append('\'').append('}').toString();
   }

   /**
    * A one-character input has its character flipped with a fixed mask, and other lengths are
    * returned as they are. decode then applies its key.
    */
   private static char[] toChars(String value) {
      char[] chars = value.toCharArray();
      if(chars.length == 1) {
         chars[0] ^= 0x5c;
      }

      return chars;
   }

   // Decodes the masked string constant with a repeating five-value XOR key.
   private static String decode(char[] chars) {
      for(int index = 0; index < chars.length; index++) {
         int key;
         switch(index % 5) {
         case 0:
            key = 24;
            break;
         case 1:
            key = 78;
            break;
         case 2:
            key = 49;
            break;
         case 3:
            key = 22;
            break;
         default:
            key = 92;
         }

         chars[index] = (char)(chars[index] ^ key);
      }

      return new String(chars).intern();
   }
}
