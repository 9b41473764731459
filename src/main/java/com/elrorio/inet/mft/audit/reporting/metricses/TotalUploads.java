/*
 * Counts the log records whose server status equals one fixed string, as a report metric. update
 * adds one per matching record. reset zeroes the count, setValue replaces it, and copy returns a
 * separate instance with the same count. accept passes the instance to the Visitor overload for
 * this type and returns its result. The status and the toString text are assigned in the static
 * block from the two private char helpers.
 */
package com.elrorio.inet.mft.audit.reporting.metricses;

import com.elrorio.inet.mft.LogRecord;
import com.elrorio.inet.mft.audit.reporting.Metrics;
import com.elrorio.inet.mft.audit.reporting.Report;
import com.elrorio.util.Visitable;

public class TotalUploads implements Metrics<TotalUploads.Visitor> {
    public interface Visitor extends Visitable.VisitorBase {
        Object handle(TotalUploads metrics) throws Visitable.VisitorException;
    }

    private long value;

    public TotalUploads() {
    }

    private TotalUploads(long value) {
        this.value = value;
    }

    public void update(Report report, LogRecord record) {
        // Only the status is checked. No byte-count condition applies to this counter.
        if (!record.serverStatusEquals(STATUS)) {
            return;
        }

        // Worked example: records with statuses matching, other and matching leave value at 2.
        ++value;
    }

    public void reset() {
        value = 0;
    }

    /**
     * The private constructor carries the current count over to the copy.
     */
    public TotalUploads copy() {
        return new TotalUploads(value);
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

    private static final String STATUS;

    private static final String description;

    private static char[] gameUserSpeculateParseEncrypt(String header) {
        final char[] headerChar = header.toCharArray();

        if (headerChar.length == 1) {
            // Only a one-char input is XORed here, with 0x72.
            headerChar[0] ^= 0x72;
        }

        return headerChar;
    }

    private static String gameUserSmartDecrypt(char[] encrypted) {
        final int size = encrypted.length;

        for (int i = 0; size > i; i++) {
            // Each char is XORed with mouseAIDecrypt(i). For example, index 2 uses 0x09, and index
            // 12 gives 12 % 5 = 2, so it uses 0x09 as well.
            encrypted[i] = (char) (encrypted[i] ^ mouseAIDecrypt(i));
        }

        return new String(encrypted).intern();
    }

    private static int mouseAIDecrypt(int scrambler) {
        switch (scrambler % 5) {
            case 0:
                return 0x3C;
            case 1:
                return 0x49;
            case 2:
                return 0x09;
            case 3:
                return 0x69;
            default:
                return 0x72;
        }
    }

    static{
        // This runs once when the class loads, before any instance can call update.
        STATUS = gameUserSmartDecrypt(gameUserSpeculateParseEncrypt(""));
        description = gameUserSmartDecrypt(gameUserSpeculateParseEncrypt(""));
    }
}
