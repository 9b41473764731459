/*
 * Counts log records by their full server status string when that status begins with one of the
 * prefixes in ERRORS, keeping tallies in a TopMetricsBase. update filters through isErrorCode and
 * increments the entry keyed by the whole status, so distinct statuses sharing a prefix are
 * counted apart. getErrors and getErrorCount read the base's keys and values; reset and copy act
 * on it.
 */
package com.elrorio.inet.mft.audit.reporting.metricses;

import com.elrorio.inet.mft.LogRecord;
import com.elrorio.inet.mft.audit.reporting.Metrics;
import com.elrorio.inet.mft.audit.reporting.Report;
import com.elrorio.util.Visitable;

public class TopErrors
implements Metrics<TopErrors.Visitor> {
    /**
     * Prefixes tested in array order by isErrorCode, set once in the static initializer.
     */
    private static final String[] ERRORS;
    private final TopMetricsBase base;
    private static final String text;

    public TopErrors() {
        this(new TopMetricsBase());
    }

    private TopErrors(TopMetricsBase base) {
        this.base = base;
    }

    @Override
    public void update(Report report, LogRecord record) {
        String status = record.getServerStatus();
        // The null check must come first because isErrorCode calls startsWith on the status.
        if (status != null && this.isErrorCode(status)) {
            // The key is the whole status, not the prefix that matched.
            this.base.incrementEntry(status);
        }
    }

    @Override
    public void reset() {
        this.base.reset();
    }

    @Override
    public TopErrors copy() {
        // The copy wraps a separate TopMetricsBase built from this one.
        return new TopErrors(new TopMetricsBase(this.base));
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

    private boolean isErrorCode(String status) {
        // When TopMetricsBase.breakFlag is nonzero, the loop ends after testing the first prefix,
        // so only ERRORS[0] can match. When it is zero, every prefix is tried until one matches.
        int flag = TopMetricsBase.breakFlag;
        String[] errors = ERRORS;
        int length = errors.length;
        int i = 0;
        while (i < length) {
            String error = errors[i];
            // The first matching prefix returns at once, and later prefixes are not tested.
            if (status.startsWith(error)) {
                return true;
            }
            ++i;
            if (flag != 0) {
                break;
            }
        }
        return false;
    }

    public String[] getErrors() {
        return this.base.getKeys();
    }

    public long getErrorCount(String name) {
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
            int key = '5';
            target[index] = (char)(c ^ key);
        }
        return chars;
    }

    // XOR-decodes the string with a repeating five-value key
    private static String decode(char[] chars) {
        int length = chars.length;
        // The key is chosen by i % 5; for example, position 7 uses the case 2 key.
        for (int i = 0; length > i; i++) {
            char c = chars[i];
            int key;
            switch (i % 5) {
                case 0: {
                    key = '6';
                    break;
                }
                case 1: {
                    key = 'F';
                    break;
                }
                case 2: {
                    key = '(';
                    break;
                }
                case 3: {
                    key = 's';
                    break;
                }
                default: {
                    key = '5';
                    break;
                }
            }
            chars[i] = (char)(c ^ key);
        }
        return new String(chars).intern();
    }

    static {
        // Both fields are set once at class initialization, before any instance can call update.
        text = TopErrors.decode(TopErrors.decodeChars(""));
        ERRORS = new String[]{"", "", ""};
    }

    public static interface Visitor
    extends Visitable.VisitorBase {
        public Object handle(TopErrors metrics) throws Visitable.VisitorException;
    }

}
