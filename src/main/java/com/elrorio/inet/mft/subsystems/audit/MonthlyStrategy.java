/*
 * Monthly rollover policy: a log file is due once one calendar month has passed since the date
 * parsed from the start of its name.
 */
package com.elrorio.inet.mft.subsystems.audit;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;

public final class MonthlyStrategy extends DatedLogFile {
   /**
    * Pattern parsed against the leading part of each file name; built once at class load.
    */
   private static final String dateFormat = fromKeyedChars(toKeyedChars(""));

   public MonthlyStrategy(String directoryName) {
      super(directoryName);
   }

   /**
    * A file dated January 31 moves to February 28 (or 29) after the add, since Calendar clamps to
    * the month's last day, and is due once now passes that moment.
    */
   public boolean isDue(File f) {
      try {
         Calendar fileDate = GregorianCalendar.getInstance();
         SimpleDateFormat formatter = new SimpleDateFormat(dateFormat);
         fileDate.setTime(formatter.parse(f.getName()));
         byte oneMonth = 2;
         // Field 2 is Calendar.MONTH.
         fileDate.add(oneMonth, 1);
         Calendar now = GregorianCalendar.getInstance();
         return now.after(fileDate);
      } catch (Exception e) {
         return false;
      }
   }

   private static char[] toKeyedChars(String s) {
      char[] bytes = s.toCharArray();
      if(bytes.length == 1) {
         bytes[0] = (char)(bytes[0] ^ 'a');
      }

      return bytes;
   }

   private static String fromKeyedChars(char[] chars) {
      for(int i = 0; chars.length > i; ++i) {
         char[] target = chars;
         int index = i;
         char original = chars[i];
         char key;
         switch(i % 5) {
         case 0:
            key = 77;
            break;
         case 1:
            key = 114;
            break;
         case 2:
            key = 107;
            break;
         case 3:
            key = 122;
            break;
         default:
            key = 97;
         }

         target[index] = (char)(original ^ key);
      }

      return (new String(chars)).intern();
   }
}
