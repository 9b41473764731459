/*
 * Starts with no configuration; a DocumentViewerConfigurationUpdateRequestHandler gets the request
 * through accept and can store one via setConfiguration, which rejects null. Until then,
 * getConfiguration returns null.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public class DocumentViewerConfigurationUpdateRequest implements Request<DocumentViewerConfigurationUpdateRequestHandler> {

   /**
    * Not final and unset at construction, so toString prints null for it until setConfiguration
    * runs.
    */
   private DocumentViewerConfiguration configuration;
   private static final String encodedString = xorDecode(toXorChars(""));

   @Override
   public boolean accept(DocumentViewerConfigurationUpdateRequestHandler handler, EventContext context) throws RequestException {
      // Returns true once handle returns; an exception from handle propagates.
      handler.handle(this, context);
      return true;
   }

   @Override
   public void onNotHandled() throws RequestException {
      throw new RequestNotHandledException(this);
   }

   public DocumentViewerConfiguration getConfiguration() {
      return configuration;
   }

   public void setConfiguration(DocumentViewerConfiguration configuration) {
      Assert.notNull(configuration);
      this.configuration = configuration;
   }

   public String toString() {
      return encodedString + configuration + '}';
   }

   private static char[] toXorChars(String xorString) {
      char aChar[] = xorString.toCharArray();
      // Only one-char inputs get this extra XOR with 1, the key xorDecode uses at index 4.
      if (aChar.length == 1)
         aChar[0] = (char) (aChar[0] ^ 1);
      return aChar;
   }

   // Reverses the position-dependent XOR applied to the string constants
   private static String xorDecode(char aChar[]) {
      // The keys 65, 60, 5, 54 and 1 repeat every five chars; index 5 wraps back to key 65.
      for (int i = 0, n = aChar.length; i < n; i++)
         aChar[i] = (char) (aChar[i] ^
            switch (i % 5) {
               case 0  -> 65;
               case 1  -> 60;
               case 2  -> 5;
               case 3  -> 54;
               default -> 1;
         });
      return new String(aChar).intern();
   }
}
