package com.elrorio.inet.mft.audit.reporting.metricses;

import com.elrorio.inet.mft.LogRecord;
import com.elrorio.inet.mft.audit.reporting.Metrics;
import com.elrorio.inet.mft.audit.reporting.Report;
import com.elrorio.util.Visitable;

public class TopExternalDownloads
implements Metrics<TopExternalDownloads.Visitor> {
    private static final String STATUS;
    private final TopMetricsBase base;
    private static final String text;

    public TopExternalDownloads() {
        this(new TopMetricsBase());
    }

    private TopExternalDownloads(TopMetricsBase base) {
        this.base = base;
    }

    @Override
    public void update(Report report, LogRecord record) {
        if (record.serverStatusEquals(STATUS) && record.hasServerMessage()) {
            this.base.incrementEntry(record.getServerMessage());
        }
    }

    @Override
    public void reset() {
        this.base.reset();
    }

    @Override
    public TopExternalDownloads copy() {
        return new TopExternalDownloads(new TopMetricsBase(this.base));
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
            int key = 107;
            target[index] = (char)(c ^ key);
        }
        return chars;
    }

    // XOR-decodes the string with a repeating five-value key
    private static String decode(char[] chars) {
        int length = chars.length;
        for (int i = 0; length > i; i++) {
            char c = chars[i];
            int key;
            switch (i % 5) {
                case 0: {
                    key = '\u0014';
                    break;
                }
                case 1: {
                    key = 'U';
                    break;
                }
                case 2: {
                    key = '\u000e';
                    break;
                }
                case 3: {
                    key = '\n';
                    break;
                }
                default: {
                    key = 'k';
                    break;
                }
            }
            chars[i] = (char)(c ^ key);
        }
        return new String(chars).intern();
    }

    static {
        text = TopExternalDownloads.decode(TopExternalDownloads.decodeChars(""));
        STATUS = TopExternalDownloads.decode(TopExternalDownloads.decodeChars(""));
    }

    public static interface Visitor
    extends Visitable.VisitorBase {
        public Object handle(TopExternalDownloads metrics) throws Visitable.VisitorException;
    }

}
