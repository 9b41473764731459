/*
 * Weekly rollover policy: a log file is due once a week has passed since the date parsed from the
 * start of its name.
 */
package com.elrorio.inet.mft.subsystems.audit;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;

public final class WeeklyStrategy extends DatedLogFile {
   /**
    * Pattern used to parse the leading part of each file name, built once at class load.
    */
   private static final String dateFormat = fromKeyedChars(toKeyedChars(""));

   public WeeklyStrategy(String directory) {
      super(directory);
   }

   /**
    * A file dated Monday midnight is due as soon as now passes the following Monday midnight;
    * names that fail to parse return false.
    */
   public boolean isDue(File logFile) {
      try {
         Calendar fileDate = GregorianCalendar.getInstance();
         SimpleDateFormat formatter = new SimpleDateFormat(dateFormat);
         fileDate.setTime(formatter.parse(logFile.getName()));
         int oneWeek = 3;
         // Field 3 is Calendar.WEEK_OF_YEAR, so adding one moves the date forward seven days,
         // across year ends as needed.
         fileDate.add(oneWeek, 1);
         Calendar now = GregorianCalendar.getInstance();
         return now.after(fileDate);
      } catch (Exception e) {
         return false;
      }
   }

   private static char[] toKeyedChars(String s) {
      char[] bytes = s.toCharArray();
      if(bytes.length == 1) {
         bytes[0] = (char)(bytes[0] ^ 24);
      }

      return bytes;
   }

   /**
    * XORs each character in place with a key chosen by index modulo 5 and interns the result.
    */
   private static String fromKeyedChars(char[] chars) {
      for(int i = 0; chars.length > i; ++i) {
         char[] target = chars;
         int index = i;
         char original = chars[i];
         char key;
         switch(i % 5) {
         case 0:
            key = 113;
            break;
         case 1:
            key = '\f';
            break;
         case 2:
            key = 'Q';
            break;
         case 3:
            key = 'W';
            break;
         default:
            key = 24;
         }

         target[index] = (char)(original ^ key);
      }

      return (new String(chars)).intern();
   }
}
