/*
 * Pairs a report name with a Report, both checked non-null and final, and hands itself to a
 * ReportRequestHandler through accept. If nothing handles it, onNotHandled throws
 * RequestNotHandledException.
 */
package com.elrorio.inet.mft;

import com.elrorio.inet.mft.audit.reporting.Report;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public class ReportRequest implements Request<ReportRequestHandler> {

   private final String reportName;

   private final Report report;
   private static final String[] strings = new String[]{xorDecode(toXorChars("")), xorDecode(toXorChars(""))};

   public ReportRequest(String reportName, Report report) {
      Assert.notNull(reportName);
      this.reportName = reportName;

      Assert.notNull(report);
      this.report = report;
   }

   @Override
   public boolean accept(ReportRequestHandler handler, EventContext context) throws RequestException {
      // Reports success once handle returns; a RequestException from handle propagates instead.
      handler.handle(this, context);
      return true;
   }

   @Override
   public void onNotHandled() throws RequestException {
      throw new RequestNotHandledException(this);
   }

   public String getReportName() {
      return reportName;
   }

   public Report getReport() {
      return report;
   }

   public String toString() {
      // strings[1] labels the name, which is closed with an apostrophe, and strings[0] labels the
      // report.
      return strings[1] + reportName + '\'' + strings[0] + report + '}';
   }

   private static char[] toXorChars(String xorString) {
      char aChar[] = xorString.toCharArray();
      // A one-char input is XORed with 85 first, matching the key xorDecode uses at index 4.
      if (aChar.length == 1)
         aChar[0] = (char) (aChar[0] ^ 85);
      return aChar;
   }

   // Reverses the position-dependent XOR applied to the string constants
   private static String xorDecode(char aChar[]) {
      // The key is chosen by index mod 5 from 78, 2, 70, 117 and 85, so index 3 uses 117 and index
      // 13 does too.
      for (int i = 0, n = aChar.length; i < n; i++)
         aChar[i] = (char) (aChar[i] ^
            switch (i % 5) {
               case 0  -> 78;
               case 1  -> 2;
               case 2  -> 70;
               case 3  -> 117;
               default -> 85;
         });
      return new String(aChar).intern();
   }
}
