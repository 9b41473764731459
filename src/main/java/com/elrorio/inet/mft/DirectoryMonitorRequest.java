/*
 * Pairs a directory path with a DirectoryMonitor, both checked non-null and final, and passes
 * itself to a DirectoryMonitorRequestHandler through accept. Handlers can only read the request,
 * and if none handles it, onNotHandled throws.
 */
package com.elrorio.inet.mft;

import com.elrorio.inet.mft.monitor.DirectoryMonitor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public class DirectoryMonitorRequest implements Request<DirectoryMonitorRequestHandler> {

   private final String directoryPath;

   private final DirectoryMonitor monitor;
   private static final String[] strings = new String[]{xorDecode(toXorChars("")), xorDecode(toXorChars(""))};

   public DirectoryMonitorRequest(String directoryPath, DirectoryMonitor monitor) {
      Assert.notNull(directoryPath);
      this.directoryPath = directoryPath;

      Assert.notNull(monitor);
      this.monitor = monitor;
   }

   @Override
   public boolean accept(DirectoryMonitorRequestHandler handler, EventContext context) throws RequestException {
      // Returns true whenever handle completes; any RequestException from handle propagates to the
      // caller.
      handler.handle(this, context);
      return true;
   }

   @Override
   public void onNotHandled() throws RequestException {
      throw new RequestNotHandledException(this);
   }

   public String getDirectoryPath() {
      return directoryPath;
   }

   public DirectoryMonitor getMonitor() {
      return monitor;
   }

   public String toString() {
      // The path is closed with an apostrophe, then strings[1] labels the monitor and a brace ends
      // the text.
      return strings[0] + directoryPath + '\'' + strings[1] + monitor + '}';
   }

   private static char[] toXorChars(String xorString) {
      char aChar[] = xorString.toCharArray();
      // A one-char input is first XORed with 119, the key xorDecode also uses at indexes 4, 9, 14
      // and so on.
      if (aChar.length == 1)
         aChar[0] = (char) (aChar[0] ^ 119);
      return aChar;
   }

   // Reverses the position-dependent XOR applied to the string constants
   private static String xorDecode(char aChar[]) {
      // The keys 32, 57, 95, 59 and 119 repeat every five chars, so index 6 uses 6 % 5 = 1 and key
      // 57.
      for (int i = 0, n = aChar.length; i < n; i++)
         aChar[i] = (char) (aChar[i] ^
            switch (i % 5) {
               case 0  -> 32;
               case 1  -> 57;
               case 2  -> 95;
               case 3  -> 59;
               default -> 119;
         });
      return new String(aChar).intern();
   }
}
