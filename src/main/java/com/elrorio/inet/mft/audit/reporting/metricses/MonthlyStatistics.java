/*
 * Accumulates per-month upload and download figures from log records, handing all storage and
 * arithmetic to a DateMetricsBase sized for twelve inner periods. Each record given to update is
 * filed under its year and month. The getters, setters, reset and copy all work on that same base.
 * Visitors reach an instance through accept, which calls their handle overload for this type.
 */
package com.elrorio.inet.mft.audit.reporting.metricses;

import com.elrorio.inet.mft.LogRecord;
import com.elrorio.inet.mft.audit.reporting.Metrics;
import com.elrorio.inet.mft.audit.reporting.Report;
import com.elrorio.util.Assert;
import com.elrorio.util.DateRange;
import com.elrorio.util.DateTools;
import com.elrorio.util.Visitable;

import java.util.Date;

public class MonthlyStatistics
implements Metrics<MonthlyStatistics.Visitor> {
    private static final int MONTHS_PER_YEAR = 12;
    /**
     * Holds every accumulated value, so this class keeps no counting state of its own.
     */
    private final DateMetricsBase base;
    /**
     * Fixed text returned by toString, built once at class initialization by running decodeChars
     * and then decode over the same char array.
     */
    private static final String text = MonthlyStatistics.decode(MonthlyStatistics.decodeChars(""));

    public MonthlyStatistics() {
        // Twelve inner periods, one per month.
        this(new DateMetricsBase(12));
    }

    private MonthlyStatistics(DateMetricsBase base) {
        // A null base is rejected here because every method dereferences it.
        Assert.notNull(base);
        this.base = base;
    }

    @Override
    public void update(Report report, LogRecord record) {
        Date date = record.getDate();
        int month = DateTools.getMonth(date);
        // Year and month are passed to the base separately. The month value from DateTools is
        // passed on as is, with no offset applied here.
        this.base.update(record, DateRange.getYear(date), month);
    }

    @Override
    public void reset() {
        this.base.reset();
    }

    @Override
    public MonthlyStatistics copy() {
        // The copy wraps a new DateMetricsBase built from the current one, so later update or
        // reset calls on either instance reach different base objects.
        return new MonthlyStatistics(new DateMetricsBase(this.base));
    }

    @Override
    public Object accept(Visitor visitor) throws Visitable.VisitorException {
        return visitor.handle(this);
    }

    public int getInnerPeriods() {
        return this.base.getInnerPeriods();
    }

    public double[] getUploads() {
        return this.base.getUploads();
    }

    public void setUploads(double[] uploads) {
        this.base.setUploads(uploads);
    }

    public double[] getDownloads() {
        return this.base.getDownloads();
    }

    public void setDownloads(double[] downloads) {
        this.base.setDownloads(downloads);
    }

    public double[] getAverageUploads() {
        return this.base.getAverageUploads();
    }

    public double[] getAverageDownloads() {
        return this.base.getAverageDownloads();
    }

    public int getCounter() {
        return this.base.getCounter();
    }

    public void setCounter(int counter) {
        this.base.setCounter(counter);
    }

    @Override
    public String toString() {
        return text;
    }

    private static char[] decodeChars(String string) {
        char[] chars = string.toCharArray();
        int length = chars.length;
        // Only a one-character string is altered. Its char is XORed with the key in place, because
        // source and target name the same array. Empty or longer input is returned untouched.
        if (length == 1) {
            int index = 0;
            char[] source = chars;
            char[] target = source;
            char c = source[index];
            int key = '\u001a';
            target[index] = (char)(c ^ key);
        }
        return chars;
    }

    // XOR-decodes the string with a repeating five-value key
    private static String decode(char[] chars) {
        int length = chars.length;
        // The key follows the index modulo 5, so positions 0 to 6 use cases 0, 1, 2, 3, default,
        // 0, 1. The array is overwritten in place before the interned String is built.
        for (int i = 0; length > i; i++) {
            char c = chars[i];
            int key;
            switch (i % 5) {
                case 0: {
                    key = 96;
                    break;
                }
                case 1: {
                    key = 'I';
                    break;
                }
                case 2: {
                    key = 'w';
                    break;
                }
                case 3: {
                    key = 'I';
                    break;
                }
                default: {
                    key = '\u001a';
                    break;
                }
            }
            chars[i] = (char)(c ^ key);
        }
        return new String(chars).intern();
    }

    public static interface Visitor
    extends Visitable.VisitorBase {
        public Object handle(MonthlyStatistics statistics) throws Visitable.VisitorException;
    }

}
