/*
 * Tracks the distinct server IP strings seen in log records that carry a status chosen per report.
 * One status is used when the report names a user and another when it does not. update adds
 * qualifying IPs to a raw Set, and getValue reports the set's size as the metric. reset clears the
 * set in place. copy, getUniqueIps and setUniqueIps move the set in or out, each with different
 * sharing, as noted at each one. The status strings and the description are built in the static
 * block by the private char helpers.
 */
package com.elrorio.inet.mft.audit.reporting.metricses;

import com.elrorio.inet.mft.LogRecord;
import com.elrorio.inet.mft.audit.reporting.Metrics;
import com.elrorio.inet.mft.audit.reporting.Report;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.StringTools;
import com.elrorio.util.Visitable;

import java.util.HashSet;
import java.util.Set;

public class TotalUniqueIps implements Metrics<TotalUniqueIps.Visitor> {
    public interface Visitor extends Visitable.VisitorBase {
        Object handle(TotalUniqueIps metrics) throws Visitable.VisitorException;
    }

    /**
     * This raw Set of IP strings is the whole state of the metric. Its size is the value.
     */
    private Set uniqueIps;

    public TotalUniqueIps() {
        this(new HashSet());
    }

    private TotalUniqueIps(Set uniqueIps) {
        this.uniqueIps = uniqueIps;
    }

    public void update(Report report, LogRecord record) {
        String ip = record.getServerIP();
        // A record with no server IP is dropped before the report is consulted, so it can never be
        // counted.
        if (ip == null) {
            return ;
        }

        // The choice between STATUS_USER and STATUS_GENERAL matches TotalSessions: a valid
        // username selects STATUS_USER.
        if (!record.serverStatusEquals(StringTools.isValidString(report.getUsername()) ? STATUS_USER : STATUS_GENERAL)) {
            return ;
        }

        // Duplicates collapse in the set. For example, three records from one IP and one from
        // another give getValue 2.
        uniqueIps.add(ip);
    }

    public void reset() {
        // The existing set is emptied rather than replaced. Any reference handed out earlier by
        // getUniqueIps sees it empty too.
        uniqueIps.clear();
    }

    public TotalUniqueIps copy() {
        return new TotalUniqueIps(CollectionTools.copy(uniqueIps));
    }

    public Object accept(Visitor visitor) throws Visitable.VisitorException {
        return visitor.handle(this);
    }

    /**
     * The int size widens to long to fit the Metrics value shape.
     */
    public long getValue() {
        return uniqueIps.size();
    }

    public Set getUniqueIps() {
        // This returns the live set, so changes made by the caller alter this metric.
        return uniqueIps;
    }

    public void setUniqueIps(Set uniqueIps) {
        // The argument is copied into a new HashSet, so the caller's set stays separate
        // afterwards. A null argument throws NullPointerException.
        this.uniqueIps = new HashSet(uniqueIps);
    }

    public String toString() {
        return description;
    }

    private static final String STATUS_GENERAL;

    private static final String STATUS_USER;

    private static final String description;

    private static char[] gameUserSpeculateParseEncrypt(String header) {
        final char[] headerChar = header.toCharArray();

        if (headerChar.length == 1) {
            // Only a one-char input has its char XORed with 0x73.
            headerChar[0] ^= 0x73;
        }

        return headerChar;
    }

    private static String gameUserSmartDecrypt(char[] encrypted) {
        final int size = encrypted.length;

        for (int i = 0; size > i; i++) {
            encrypted[i] = (char) (encrypted[i] ^ mouseAIDecrypt(i));
        }

        return new String(encrypted).intern();
    }

    private static int mouseAIDecrypt(int scrambler) {
        switch (scrambler % 5) {
            case 0:
                return 0x14;
            case 1:
                return 0x3C;
            case 2:
                return 0x2F;
            case 3:
                return 0x1C;
            default:
                return 0x73;
        }
    }

    static{
        // Both statuses must be set before the first call to update reads them.
        STATUS_GENERAL = gameUserSmartDecrypt(gameUserSpeculateParseEncrypt(""));
        STATUS_USER = gameUserSmartDecrypt(gameUserSpeculateParseEncrypt(""));
        description = gameUserSmartDecrypt(gameUserSpeculateParseEncrypt(""));
    }
}
