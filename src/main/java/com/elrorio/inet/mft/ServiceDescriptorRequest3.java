/*
 * Bundles a ServiceDescriptor with a service name, a group name and an alias, all required and
 * final, and offers itself to a SearchRequestListener. accept returns the listener's own boolean
 * rather than a fixed true, so the caller learns from the listener whether it took the request.
 */
package com.elrorio.inet.mft;

import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public class ServiceDescriptorRequest3 implements Request<SearchRequestListener> {

   private final ServiceDescriptor descriptor;

   private final String serviceName;

   private final String groupName;

   private final String alias;
   /**
    * Four labels are built once at class load and used only by toString.
    */
   private static final String[] strings = new String[]{xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars(""))};

   public ServiceDescriptorRequest3(ServiceDescriptor descriptor, String serviceName, String groupName, String alias) {
      Assert.notNull(descriptor);
      this.descriptor = descriptor;

      Assert.notNull(serviceName);
      this.serviceName = serviceName;

      Assert.notNull(groupName);
      this.groupName = groupName;

      Assert.notNull(alias);
      this.alias = alias;
   }

   @Override
   public boolean accept(SearchRequestListener visitor, EventContext context) throws RequestException {
      // The result comes directly from the listener: true means it handled the request, and false
      // leaves it to others or to onNotHandled.
      return visitor.handle(this, context);
   }

   @Override
   public void onNotHandled() throws RequestException {
      throw new RequestNotHandledException(this);
   }

   public ServiceDescriptor getDescriptor() {
      return descriptor;
   }

   public String getServiceName() {
      return serviceName;
   }

   public String getGroupName() {
      return groupName;
   }

   public String getAlias() {
      return alias;
   }

   public String toString() {
      // The descriptor follows strings[1], the service name follows strings[3] and is closed with
      // an apostrophe, and the alias is quoted at the end.
      return strings[1] + descriptor + strings[3] + serviceName + '\'' + strings[2] + strings[0] + alias + '\'' + '}';
   }

   private static char[] toXorChars(String xorString) {
      char aChar[] = xorString.toCharArray();
      // A one-char input is XORed with 100 before decoding, which is the key used at index 4.
      if (aChar.length == 1)
         aChar[0] = (char) (aChar[0] ^ 100);
      return aChar;
   }

   // Reverses the position-dependent XOR applied to the string constants
   private static String xorDecode(char aChar[]) {
      // The keys 4, 66, 75, 63 and 100 repeat by index mod 5, so index 11 uses 11 % 5 = 1 and key
      // 66.
      for (int i = 0, n = aChar.length; i < n; i++)
         aChar[i] = (char) (aChar[i] ^
            switch (i % 5) {
               case 0  -> 4;
               case 1  -> 66;
               case 2  -> 75;
               case 3  -> 63;
               default -> 100;
         });
      return new String(aChar).intern();
   }
}
