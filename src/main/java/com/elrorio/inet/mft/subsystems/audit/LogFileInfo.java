/*
 * Describes one log file by the time span it covers, read once at construction: the start date
 * from the first record after the header, the end date from the file's last line. A failure
 * reading the first record propagates, while any failure reading the last line falls back to the
 * file's modification time.
 */
package com.elrorio.inet.mft.subsystems.audit;

import com.elrorio.inet.mft.LogRecord;
import com.elrorio.inet.mft.ParseException;
import com.elrorio.inet.mft.RecordFormat;
import com.elrorio.util.Assert;
import com.elrorio.util.FileTools;
import com.elrorio.util.IOTools;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Date;

public class LogFileInfo {
   private static final String[] messages = new String[]{xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars(""))};
   private final File file;
   private final Date startDate;
   private final Date endDate;

   public LogFileInfo(File logFile, RecordFormat format) throws IOException, ParseException {
      Assert.notNull(logFile);
      this.file = logFile;
      // Both dates are read eagerly, so constructing an instance opens the file and reads from
      // both ends.
      this.startDate = this.readFirstDate(format);
      this.endDate = this.readLastDate(format);
   }

   public File getFile() {
      return this.file;
   }

   public Date getStartDate() {
      return this.startDate;
   }

   public Date getEndDate() {
      return this.endDate;
   }

   /**
    * Inclusive millisecond comparisons: a file from 10:00 to 12:00 overlaps the range 12:00 to
    * 13:00 because endsOnOrAfter(12:00) and startsOnOrBefore(13:00) both hold.
    */
   public boolean endsOnOrAfter(Date date) {
      return this.endDate.getTime() >= date.getTime();
   }

   public boolean startsOnOrBefore(Date date) {
      return this.startDate.getTime() <= date.getTime();
   }

   private Date readFirstDate(RecordFormat format) throws IOException, ParseException {
      // The stream is closed in the finally block even when header or record parsing throws.
      FileInputStream inputStream = new FileInputStream(this.file);

      Date firstDate;
      try {
         format.restoreHeader(inputStream);
         LogRecord ex = format.restore(inputStream);
         firstDate = ex.getDate();
      } finally {
         IOTools.close(inputStream);
      }

      return firstDate;
   }

   private Date readLastDate(RecordFormat format) throws IOException {
      Date lastDate;
      try {
         // Reads just the final line, using the record format's end-of-line bytes as the
         // delimiter.
         byte[] ex = FileTools.getTail(this.file.getAbsolutePath(), 1, RecordFormat.EOL_BYTES);
         // Decodes with the charset named by messages[1], then trims a trailing messages[0] so the
         // format parses the bare record.
         String lastRecord = new String(ex, messages[1]);
         if(lastRecord.endsWith(messages[0])) {
            lastRecord = lastRecord.substring(0, lastRecord.length() - messages[0].length());
         }

         lastDate = format.parse(lastRecord).getDate();
      } catch (Exception e) {
         return new Date(this.file.lastModified());
      }

      return lastDate;
   }

   @Override
   public String toString() {
      return this.file + messages[3] + this.startDate + messages[2] + this.endDate;
   }

   private static char[] toXorChars(String s) {
      char[] bytes = s.toCharArray();
      if(bytes.length == 1) {
         bytes[0] = (char)(bytes[0] ^ 94);
      }

      return bytes;
   }

   private static String xorDecode(char[] chars) {
      for(int i = 0; chars.length > i; ++i) {
         char[] target = chars;
         int index = i;
         char original = chars[i];
         char key;
         switch(i % 5) {
         case 0:
            key = 92;
            break;
         case 1:
            key = 113;
            break;
         case 2:
            key = 107;
            break;
         case 3:
            key = 21;
            break;
         default:
            key = 94;
         }

         target[index] = (char)(original ^ key);
      }

      return (new String(chars)).intern();
   }
}
