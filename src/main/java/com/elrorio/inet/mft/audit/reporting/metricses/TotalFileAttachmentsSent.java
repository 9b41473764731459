/*
 * Counts the log records whose server status equals one fixed string, for use as a report metric.
 * The report feeds records through update and can zero the count with reset or snapshot it with
 * copy. Visitors reach the count through accept, which dispatches to the handle overload for this
 * type. The status and the toString text come from the static block, which runs a literal through
 * the two private char helpers.
 */
package com.elrorio.inet.mft.audit.reporting.metricses;

import com.elrorio.inet.mft.LogRecord;
import com.elrorio.inet.mft.audit.reporting.Metrics;
import com.elrorio.inet.mft.audit.reporting.Report;
import com.elrorio.util.Visitable;

public class TotalFileAttachmentsSent implements Metrics<TotalFileAttachmentsSent.Visitor> {
    public interface Visitor extends Visitable.VisitorBase {
        Object handle(TotalFileAttachmentsSent metrics) throws Visitable.VisitorException;
    }

    private long value;

    public TotalFileAttachmentsSent() {
    }

    private TotalFileAttachmentsSent(long value) {
        this.value = value;
    }

    public void update(Report report, LogRecord record) {
        // A record is counted only when LogRecord reports that its server status equals STATUS.
        if (!record.serverStatusEquals(STATUS)) {
            return ;
        }

        // The increment is not synchronized, so concurrent calls to update need outside
        // coordination.
        ++value;
    }

    public void reset() {
        value = 0;
    }

    /**
     * The new instance starts at the current count, not at zero.
     */
    public TotalFileAttachmentsSent copy() {
        return new TotalFileAttachmentsSent(value);
    }

    public Object accept(Visitor visitor) throws Visitable.VisitorException {
        return visitor.handle(this);
    }

    public long getValue() {
        return value;
    }

    public void setValue(long value) {
        // This overwrites the count directly, with no check. Zero or negative values are stored as
        // given.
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
            // Only a one-char input has its char XORed with 0x27.
            headerChar[0] ^= 0x27;
        }

        return headerChar;
    }

    private static String gameUserSmartDecrypt(char[] encrypted) {
        final int size = encrypted.length;

        for (int i = 0; size > i; i++) {
            // The key cycles with period five. Index 1 uses 0x05, and index 6 gives 6 % 5 = 1, so
            // it uses 0x05 again.
            encrypted[i] = (char) (encrypted[i] ^ mouseAIDecrypt(i));
        }

        return new String(encrypted).intern();
    }

    private static int mouseAIDecrypt(int scrambler) {
        switch (scrambler % 5) {
            case 0:
                return 0x44;
            case 1:
                return 0x05;
            case 2:
                return 0x69;
            case 3:
                return 0x52;
            default:
                return 0x27;
        }
    }

    static{
        // This runs once when the class loads.
        STATUS = gameUserSmartDecrypt(gameUserSpeculateParseEncrypt(""));
        description = gameUserSmartDecrypt(gameUserSpeculateParseEncrypt(""));
    }
}
