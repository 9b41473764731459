/*
 * Wraps a required DocumentViewerConfiguration and hands itself to a
 * DocumentViewerConfigurationRequestHandler. The configuration is final, so a handler can read it
 * but cannot replace it.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public class DocumentViewerConfigurationRequest implements Request<DocumentViewerConfigurationRequestHandler> {

   private final DocumentViewerConfiguration configuration;
   /**
    * The single label is built once at class load and used as the prefix in toString.
    */
   private static final String encodedString = xorDecode(toXorChars(""));

   public DocumentViewerConfigurationRequest(DocumentViewerConfiguration configuration) {
      Assert.notNull(configuration);
      this.configuration = configuration;
   }

   @Override
   public boolean accept(DocumentViewerConfigurationRequestHandler handler, EventContext context) throws RequestException {
      // Always returns true after handle completes; an exception from handle stops dispatch and
      // propagates.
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

   public String toString() {
      return encodedString + configuration + '}';
   }

   private static char[] toXorChars(String xorString) {
      char aChar[] = xorString.toCharArray();
      // One-char inputs are XORed with 57 here, and xorDecode then XORs index 0 with 72.
      if (aChar.length == 1)
         aChar[0] = (char) (aChar[0] ^ 57);
      return aChar;
   }

   // Reverses the position-dependent XOR applied to the string constants
   private static String xorDecode(char aChar[]) {
      // The keys 72, 75, 34, 37 and 57 cycle by index mod 5, so index 8 uses key 37.
      for (int i = 0, n = aChar.length; i < n; i++)
         aChar[i] = (char) (aChar[i] ^
            switch (i % 5) {
               case 0  -> 72;
               case 1  -> 75;
               case 2  -> 34;
               case 3  -> 37;
               default -> 57;
         });
      return new String(aChar).intern();
   }
}
