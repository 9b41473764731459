/*
 * Starts empty; a ServerLicenseRequestHandler fills it through initialize with the license, the
 * allowed classes and two flags. Until then, the getters return null, null, false and false.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

import java.util.Arrays;

public class ServerLicenseRequest implements Request<ServerLicenseRequestHandler> {

   private ServerLicense license;
   /**
    * The array is stored as passed and getAllowedClasses returns that same array instance.
    */
   private Class[] allowedClasses;
   private boolean active;
   private boolean temporary;
   private static final String[] strings = new String[]{xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars(""))};

   @Override
   public boolean accept(ServerLicenseRequestHandler handler, EventContext context) throws RequestException {
      handler.handle(this, context);
      return true;
   }

   @Override
   public void onNotHandled() throws RequestException {
      throw new RequestNotHandledException(this);
   }

   public ServerLicense getLicense() {
      return license;
   }

   public Class[] getAllowedClasses() {
      return allowedClasses;
   }

   public boolean isActive() {
      return active;
   }

   public boolean isTemporary() {
      return temporary;
   }

   /**
    * The license and class array must be non-null, while both flags are taken as given; calling it
    * again overwrites all four fields.
    */
   public void initialize(ServerLicense license, Class[] allowedClasses, boolean active, boolean temporary) {
      Assert.notNull(license);
      this.license = license;

      Assert.notNull(allowedClasses);
      this.allowedClasses = allowedClasses;

      this.active = active;

      this.temporary = temporary;
   }

   public String toString() {
      // The labels run in index order 0, 2, 1, 3; Arrays.toString prints the classes in brackets,
      // or null before initialize.
      return strings[0] + license + strings[2] + Arrays.toString(allowedClasses) + strings[1] + active + strings[3] + temporary + '}';
   }

   private static char[] toXorChars(String xorString) {
      char aChar[] = xorString.toCharArray();
      // One-char inputs are XORed with 89, the same key xorDecode applies at index 4.
      if (aChar.length == 1)
         aChar[0] = (char) (aChar[0] ^ 89);
      return aChar;
   }

   // Reverses the position-dependent XOR applied to the string constants
   private static String xorDecode(char aChar[]) {
      // The keys 104, 20, 97, 39 and 89 cycle every five chars, so index 7 uses 97.
      for (int i = 0, n = aChar.length; i < n; i++)
         aChar[i] = (char) (aChar[i] ^
            switch (i % 5) {
               case 0  -> 104;
               case 1  -> 20;
               case 2  -> 97;
               case 3  -> 39;
               default -> 89;
         });
      return new String(aChar).intern();
   }
}
