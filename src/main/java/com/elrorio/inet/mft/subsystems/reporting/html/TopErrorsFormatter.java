/*
 * Builds a table and a chart from a TopErrors metrics object, each pairing an error string with
 * its count. The table holds up to 50 entries and the chart up to 5; the formatters passed to the
 * constructor go to the HtmlMetricsFormatter base. Both builders read getErrors() from index 0 and
 * look up each count by that string, so the array's order decides which entries appear. The
 * inherited limitToFirstRow flag cuts either one to a single entry.
 */
package com.elrorio.inet.mft.subsystems.reporting.html;

import com.elrorio.inet.mft.audit.reporting.Metrics;
import com.elrorio.inet.mft.audit.reporting.metricses.TopErrors;

public class TopErrorsFormatter
        extends HtmlMetricsFormatter {
    /**
     * Column and axis labels are built once, when the class loads; toCharBuffer runs first and
     * decodeString finishes the string.
     */
    private static final String ERROR = decodeString(toCharBuffer(""));
    private static final String COUNT = decodeString(toCharBuffer(""));
    private static final int MAX_TABLE_ENTRIES = 50;
    private static final int MAX_CHART_ENTRIES = 5;

    public TopErrorsFormatter(ChartFormatter chartFormatter, TableFormatter tableFormatter) {
        super(chartFormatter, tableFormatter);
    }

    public boolean supports(Metrics metrics) {
        // Matches the exact class only, so a subclass of TopErrors is not supported; a null
        // argument throws NullPointerException here.
        return TopErrors.class.equals(metrics.getClass());
    }

    @Override
    protected Table createTable(Metrics metrics) {
        TopErrors errorsMetrics = (TopErrors) metrics;
        String[] errors = errorsMetrics.getErrors();
        // Takes the smaller of the array length and MAX_TABLE_ENTRIES: 120 errors give 50 rows, 3
        // give 3, and none give an empty rows array.
        int entriesCount = errors.length < MAX_TABLE_ENTRIES ? errors.length : MAX_TABLE_ENTRIES;
        Object[][] rows = new Object[entriesCount][];
        for (int i = 0; i < entriesCount; i++) {
            String error = errors[i];
            long val = errorsMetrics.getErrorCount(error);
            rows[i] = new Object[]{error, val};
            // With limitToFirstRow set, only rows[0] is filled; the array keeps entriesCount
            // slots, so later slots stay null and the title still gets entriesCount.
            if (limitToFirstRow) {
                break;
            }
        }
        String[] colNames = new String[]{ERROR, COUNT};
        String title = getTitle(metrics, entriesCount);
        return new Table(title, colNames, rows);
    }

    @Override
    protected Chart createChart(Metrics metrics) {
        TopErrors errorsMetrics = (TopErrors) metrics;
        String[] errors = errorsMetrics.getErrors();
        int entriesCount = errors.length < MAX_CHART_ENTRIES ? errors.length : MAX_CHART_ENTRIES;
        String title = getTitle(metrics, entriesCount);
        Chart chart = new Chart(title, ERROR, COUNT);
        for (int i = 0; i < entriesCount; i++) {
            String error = errors[i];
            long val = errorsMetrics.getErrorCount(error);
            chart.addValue(error, new Long(val));
            if (limitToFirstRow) {
                break;
            }
        }
        return chart;
    }

    private static char[] toCharBuffer(String str) {
        char[] chars = str.toCharArray();
        // A one-character input is XORed here with the key's last value and then with its first in
        // decodeString; longer inputs are left unchanged.
        if (chars.length == 1) {
            chars[0] ^= 19;
        }
        return chars;
    }

    // XORs each character with a repeating five-value key
    private static String decodeString(char[] chars) {
        for (int i = 0, n = chars.length; i < n; i++) {
            chars[i] ^= (i % 5 == 0 ? 90 : i % 5 == 1 ? 81 : i % 5 == 2 ? 71 : i % 5 == 3 ? 45 : 19);
        }
        return new String(chars).intern();
    }
}
