/*
 * Counts log records per server message text when the server status equals STATUS and a server
 * message is present, storing the tallies in a TopMetricsBase. update is the only writer, apart
 * from setEntries, and getEntries, getFilenames and getFileCount read the same base. reset and
 * copy act on it, and STATUS plus the toString text are fixed once when the class initializes.
 */
package com.elrorio.inet.mft.audit.reporting.metricses;

import com.elrorio.inet.mft.LogRecord;
import com.elrorio.inet.mft.audit.reporting.Metrics;
import com.elrorio.inet.mft.audit.reporting.Report;
import com.elrorio.util.Visitable;

public class TopExternalUploads
implements Metrics<TopExternalUploads.Visitor> {
    private static final String STATUS;
    /**
     * Tally store read and written by every instance method.
     */
    private final TopMetricsBase base;
    private static final String text;

    public TopExternalUploads() {
        this(new TopMetricsBase());
    }

    private TopExternalUploads(TopMetricsBase base) {
        this.base = base;
    }

    @Override
    public void update(Report report, LogRecord record) {
        // Records failing either test are ignored. Each passing record adds one to its message's
        // count, so four uploads naming the same file give that key 4.
        if (record.serverStatusEquals(STATUS) && record.hasServerMessage()) {
            this.base.incrementEntry(record.getServerMessage());
        }
    }

    @Override
    public void reset() {
        this.base.reset();
    }

    @Override
    public TopExternalUploads copy() {
        // A new TopMetricsBase built from this one backs the copy, so the two instances update
        // different base objects afterwards.
        return new TopExternalUploads(new TopMetricsBase(this.base));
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

    public String[] getFilenames() {
        return this.base.getKeys();
    }

    public long getFileCount(String name) {
        return this.base.getValue(name);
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
            int key = '1';
            target[index] = (char)(c ^ key);
        }
        return chars;
    }

    // XOR-decodes the string with a repeating five-value key
    private static String decode(char[] chars) {
        int length = chars.length;
        // The key follows i % 5, so a six-character input uses cases 0, 1, 2, 3, default, then 0
        // again.
        for (int i = 0; length > i; i++) {
            char c = chars[i];
            int key;
            switch (i % 5) {
                case 0: {
                    key = '=';
                    break;
                }
                case 1: {
                    key = 'v';
                    break;
                }
                case 2: {
                    key = 's';
                    break;
                }
                case 3: {
                    key = '&';
                    break;
                }
                default: {
                    key = '1';
                    break;
                }
            }
            chars[i] = (char)(c ^ key);
        }
        return new String(chars).intern();
    }

    static {
        // text is computed before STATUS, and both exist before the first update.
        text = TopExternalUploads.decode(TopExternalUploads.decodeChars(""));
        STATUS = TopExternalUploads.decode(TopExternalUploads.decodeChars(""));
    }

    public static interface Visitor
    extends Visitable.VisitorBase {
        public Object handle(TopExternalUploads metrics) throws Visitable.VisitorException;
    }

}
