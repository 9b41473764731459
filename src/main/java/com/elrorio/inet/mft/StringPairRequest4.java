/*
 * Carries a name and value pair to a StringPairRequestHandler3 through accept. Both fields are
 * final; the name only needs to be non-null, while the value must pass Assert.isValidString.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public class StringPairRequest4 implements Request<StringPairRequestHandler3> {

   private final String name;

   private final String value;
   private static final String[] strings = new String[]{xorDecode(toXorChars("")), xorDecode(toXorChars(""))};

   public StringPairRequest4(String name, String value) {
      Assert.notNull(name);
      this.name = name;

      // This is a separate check from the plain non-null check on name; a value it rejects fails
      // construction.
      Assert.isValidString(value);
      this.value = value;
   }

   @Override
   public boolean accept(StringPairRequestHandler3 handler, EventContext context) throws RequestException {
      // Returns true after handle completes; an exception from handle propagates.
      handler.handle(this, context);
      return true;
   }

   @Override
   public void onNotHandled() throws RequestException {
      throw new RequestNotHandledException(this);
   }

   public String getName() {
      return name;
   }

   public String getValue() {
      return value;
   }

   public String toString() {
      // Both name and value are closed with an apostrophe, and each follows its own label.
      return strings[0] + name + '\'' + strings[1] + value + '\'' + '}';
   }

   private static char[] toXorChars(String xorString) {
      char aChar[] = xorString.toCharArray();
      // A one-char input is first XORed with 53, the key xorDecode uses at index 4.
      if (aChar.length == 1)
         aChar[0] = (char) (aChar[0] ^ 53);
      return aChar;
   }

   // Reverses the position-dependent XOR applied to the string constants
   private static String xorDecode(char aChar[]) {
      // The keys 118, 80, 74, 103 and 53 cycle every five chars, so index 2 and index 7 both use
      // 74.
      for (int i = 0, n = aChar.length; i < n; i++)
         aChar[i] = (char) (aChar[i] ^
            switch (i % 5) {
               case 0  -> 118;
               case 1  -> 80;
               case 2  -> 74;
               case 3  -> 103;
               default -> 53;
         });
      return new String(aChar).intern();
   }
}
