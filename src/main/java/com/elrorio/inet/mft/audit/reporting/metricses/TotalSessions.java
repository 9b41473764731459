/*
 * Counts the log records whose server status matches a string chosen per report. One status is
 * used for reports that name a user and another for reports that do not. update makes that choice
 * on every call from report.getUsername() and adds one per match. reset, copy and setValue manage
 * the long counter. The two status strings and the description are built in the static block by
 * the private char helpers.
 */
package com.elrorio.inet.mft.audit.reporting.metricses;

import com.elrorio.inet.mft.LogRecord;
import com.elrorio.inet.mft.audit.reporting.Metrics;
import com.elrorio.inet.mft.audit.reporting.Report;
import com.elrorio.util.StringTools;
import com.elrorio.util.Visitable;

public class TotalSessions implements Metrics<TotalSessions.Visitor> {
    public interface Visitor extends Visitable.VisitorBase {
        Object handle(TotalSessions metrics) throws Visitable.VisitorException;
    }

    private long value;

    public TotalSessions() {
    }

    private TotalSessions(long value) {
        this.value = value;
    }

    public void update(Report report, LogRecord record) {
        // When StringTools.isValidString accepts the report's username, the record must carry
        // STATUS_USER. Otherwise it must carry STATUS_GENERAL. report is dereferenced on every
        // call, so it must not be null.
        if (!record.serverStatusEquals(StringTools.isValidString(report.getUsername()) ? STATUS_USER : STATUS_GENERAL)) {
            return ;
        }

        // For example, with a username set, two records with STATUS_USER out of four give value 2.
        ++value;
    }

    public void reset() {
        value = 0;
    }

    /**
     * The copy keeps the count but not the report. The status choice is made again on each later
     * update.
     */
    public TotalSessions copy() {
        return new TotalSessions(value);
    }

    public Object accept(Visitor visitor) throws Visitable.VisitorException {
        return visitor.handle(this);
    }

    public long getValue() {
        return value;
    }

    public void setValue(long value) {
        this.value = value;
    }

    public String toString() {
        return description;
    }

    private static final String STATUS_GENERAL;

    private static final String STATUS_USER;

    private static final String description;

    private static char[] gameUserSpeculateParseEncrypt(String header) {
        final char[] headerChar = header.toCharArray();

        // Only a one-char input is XORed here, with 0x7e.
        if (headerChar.length == 1) {
            headerChar[0] ^= 0x7e;
        }

        return headerChar;
    }

    private static String gameUserSmartDecrypt(char[] encrypted) {
        final int size = encrypted.length;

        // Indexes 0 and 3 both use 0x6C. Index 3 gives 3 % 5 = 3, and index 8 gives 8 % 5 = 3, so
        // index 8 uses 0x6C too.
        for (int i = 0; size > i; i++) {
            encrypted[i] = (char) (encrypted[i] ^ mouseAIDecrypt(i));
        }

        return new String(encrypted).intern();
    }

    private static int mouseAIDecrypt(int scrambler) {
        switch (scrambler % 5) {
            case 0:
                return 0x6C;
            case 1:
                return 0x5F;
            case 2:
                return 0x36;
            case 3:
                return 0x6C;
            default:
                return 0x7e;
        }
    }

    static{
        // The three values are built in declaration order. All of them are final and are set only
        // here.
        STATUS_GENERAL = gameUserSmartDecrypt(gameUserSpeculateParseEncrypt(""));
        STATUS_USER = gameUserSmartDecrypt(gameUserSpeculateParseEncrypt(""));
        description = gameUserSmartDecrypt(gameUserSpeculateParseEncrypt(""));
    }
}
