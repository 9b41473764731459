/*
 * Carries a required name to a TradingPartnerTransferRequestHandler, whose process method can
 * attach a TradingPartnerTransfer via setTransfer. getTransfer returns null until that happens.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public class TradingPartnerTransferRequest implements Request<TradingPartnerTransferRequestHandler> {

   private final String name;

   /**
    * Not final, and null until setTransfer stores a non-null value.
    */
   private TradingPartnerTransfer transfer;
   private static final String[] strings = new String[]{xorDecode(toXorChars("")), xorDecode(toXorChars(""))};

   public TradingPartnerTransferRequest(String name) {
      Assert.notNull(name);
      this.name = name;
   }

   @Override
   public boolean accept(TradingPartnerTransferRequestHandler handler, EventContext context) throws RequestException {
      // Uses process rather than handle, and always returns true once it completes.
      handler.process(this, context);
      return true;
   }

   @Override
   public void onNotHandled() throws RequestException {
      throw new RequestNotHandledException(this);
   }

   public String getName() {
      return name;
   }

   public TradingPartnerTransfer getTransfer() {
      return transfer;
   }

   public void setTransfer(TradingPartnerTransfer transfer) {
      Assert.notNull(transfer);
      this.transfer = transfer;
   }

   public String toString() {
      // The name follows strings[1] and is closed with an apostrophe; strings[0] labels the
      // transfer, which prints as null if it was never set.
      return strings[1] + name + '\'' + strings[0] + transfer + '}';
   }

   private static char[] toXorChars(String xorString) {
      char aChar[] = xorString.toCharArray();
      // One-char inputs are XORed with 59 first, matching the key xorDecode uses at index 4.
      if (aChar.length == 1)
         aChar[0] = (char) (aChar[0] ^ 59);
      return aChar;
   }

   // Reverses the position-dependent XOR applied to the string constants
   private static String xorDecode(char aChar[]) {
      // The keys 96, 113, 15, 71 and 59 repeat by index mod 5, so index 5 goes back to 96.
      for (int i = 0, n = aChar.length; i < n; i++)
         aChar[i] = (char) (aChar[i] ^
            switch (i % 5) {
               case 0  -> 96;
               case 1  -> 113;
               case 2  -> 15;
               case 3  -> 71;
               default -> 59;
         });
      return new String(aChar).intern();
   }
}
