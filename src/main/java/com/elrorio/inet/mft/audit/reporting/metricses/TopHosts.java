/*
 * Counts log records per client IP when the record's server status equals one of two constants,
 * storing the tallies in a TopMetricsBase. Which constant applies depends on the report:
 * STATUS_USER when its username is a valid string, STATUS_GENERAL otherwise. getHosts and
 * getSessionCount read the keys and counts; reset and copy act on the base.
 */
package com.elrorio.inet.mft.audit.reporting.metricses;

import com.elrorio.inet.mft.LogRecord;
import com.elrorio.inet.mft.audit.reporting.Metrics;
import com.elrorio.inet.mft.audit.reporting.Report;
import com.elrorio.util.StringTools;
import com.elrorio.util.Visitable;

public class TopHosts
implements Metrics<TopHosts.Visitor> {
    private static final String STATUS_GENERAL;
    private static final String STATUS_USER;
    /**
     * Tally store keyed by client IP, shared by update and the readers.
     */
    private final TopMetricsBase base;
    private static final String text;

    public TopHosts() {
        this(new TopMetricsBase());
    }

    private TopHosts(TopMetricsBase base) {
        this.base = base;
    }

    @Override
    public void update(Report report, LogRecord record) {
        String clientIP = record.getClientIP();
        // Records without a client IP are skipped before the report is consulted, since there is
        // no key to count under.
        if (clientIP == null) {
            return;
        }
        // The status is chosen on every call from the report passed in, so one instance updated
        // with different reports compares against different statuses.
        String status = StringTools.isValidString(report.getUsername()) ? STATUS_USER : STATUS_GENERAL;
        if (record.serverStatusEquals(status)) {
            // Each matching record adds one to its IP's count; two matching records from the same
            // address give it 2.
            this.base.incrementEntry(clientIP);
        }
    }

    @Override
    public void reset() {
        this.base.reset();
    }

    @Override
    public TopHosts copy() {
        // The copy wraps its own TopMetricsBase built from this one.
        return new TopHosts(new TopMetricsBase(this.base));
    }

    @Override
    public Object accept(Visitor visitor) throws Visitable.VisitorException {
        return visitor.handle(this);
    }

    public NamedEntry[] getEntries() {
        return this.base.getEntries();
    }

    public void setEntries(NamedEntry[] entries) {
        this.base.setEntries(entries);
    }

    public String[] getHosts() {
        return this.base.getKeys();
    }

    public long getSessionCount(String host) {
        return this.base.getValue(host);
    }

    @Override
    public String toString() {
        return text;
    }

    private static char[] decodeChars(String string) {
        char[] chars = string.toCharArray();
        int length = chars.length;
        if (length == 1) {
            int index = 0;
            char[] source = chars;
            char[] target = source;
            char c = source[index];
            int key = 85;
            target[index] = (char)(c ^ key);
        }
        return chars;
    }

    // XOR-decodes the string with a repeating five-value key
    private static String decode(char[] chars) {
        int length = chars.length;
        // The key is selected by i % 5; position 9 uses the default key.
        for (int i = 0; length > i; i++) {
            char c = chars[i];
            int key;
            switch (i % 5) {
                case 0: {
                    key = 'x';
                    break;
                }
                case 1: {
                    key = 'e';
                    break;
                }
                case 2: {
                    key = 'w';
                    break;
                }
                case 3: {
                    key = '\u0015';
                    break;
                }
                default: {
                    key = 'U';
                    break;
                }
            }
            chars[i] = (char)(c ^ key);
        }
        return new String(chars).intern();
    }

    static {
        // All three strings are set once here, in this order, before any update can run.
        text = TopHosts.decode(TopHosts.decodeChars(""));
        STATUS_GENERAL = TopHosts.decode(TopHosts.decodeChars(""));
        STATUS_USER = TopHosts.decode(TopHosts.decodeChars(""));
    }

    public static interface Visitor
    extends Visitable.VisitorBase {
        public Object handle(TopHosts metrics) throws Visitable.VisitorException;
    }

}
