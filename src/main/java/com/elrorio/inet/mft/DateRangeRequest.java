/*
 * Carries a fixed start and end date to a DateRangeRequestHandler through accept, which calls the
 * handler's process method. The iterator field starts null and can only be filled through
 * setIterator, which rejects null, so a handler can attach its result to the request before it
 * returns.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

import java.util.Date;

public class DateRangeRequest implements Request<DateRangeRequestHandler> {

   private final Date start;

   private final Date end;

   private RecordIterator iterator;
   private static final String[] strings = new String[]{xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars(""))};

   public DateRangeRequest(Date start, Date end) {
      this.start = start;

      this.end = end;
   }

   @Override
   public boolean accept(DateRangeRequestHandler handler, EventContext context) throws RequestException {
      // Once process returns, accept always reports the request as taken; a RequestException from
      // the handler propagates instead.
      handler.process(this, context);
      return true;
   }

   @Override
   public void onNotHandled() throws RequestException {
      // An unhandled date range is never ignored and always surfaces as a
      // RequestNotHandledException.
      throw new RequestNotHandledException(this);
   }

   public Date getStart() {
      return start;
   }

   public Date getEnd() {
      return end;
   }

   public RecordIterator getIterator() {
      return iterator;
   }

   public void setIterator(RecordIterator iterator) {
      Assert.notNull(iterator);
      this.iterator = iterator;
   }

   public String toString() {
      // The labels are used out of array order (index 1, then 0, then 2) before start, end and
      // iterator; the iterator prints as null until it is set.
      return strings[1] + start + strings[0] + end + strings[2] + iterator + '}';
   }

   private static char[] toXorChars(String xorString) {
      char aChar[] = xorString.toCharArray();
      // Only one-char inputs get this extra XOR with 18, which is the same key xorDecode applies
      // at index 4, 9 and so on.
      if (aChar.length == 1)
         aChar[0] = (char) (aChar[0] ^ 18);
      return aChar;
   }

   // Reverses the position-dependent XOR applied to the string constants
   private static String xorDecode(char aChar[]) {
      // The key is picked by index mod 5, so index 7 uses 7 % 5 = 2 and key 119; the passed array
      // is changed in place.
      for (int i = 0, n = aChar.length; i < n; i++)
         aChar[i] = (char) (aChar[i] ^
            switch (i % 5) {
               case 0  -> 94;
               case 1  -> 39;
               case 2  -> 119;
               case 3  -> 112;
               default -> 18;
         });
      return new String(aChar).intern();
   }
}
