/*
 * Formats a TopExternalUploads metrics object as a two-column table, filename and upload count,
 * capped at 50 rows, and as a chart capped at 5 points. The table and chart formatters given to
 * the constructor are passed up to HtmlMetricsFormatter, which also supplies limitToFirstRow and
 * getTitle. Entries are taken from getFilenames() in array order, with each count looked up by
 * filename. Because the labels are static finals, they are fixed for the life of the class.
 */
package com.elrorio.inet.mft.subsystems.reporting.html;

import com.elrorio.inet.mft.audit.reporting.Metrics;
import com.elrorio.inet.mft.audit.reporting.metricses.TopExternalUploads;

public class TopExternalUploadsFormatter
        extends HtmlMetricsFormatter {
    /**
     * Each label is computed at class load by chaining toCharBuffer into decodeString, then shared
     * by the table and the chart.
     */
    private static final String FILE = decodeString(toCharBuffer(""));
    private static final String COUNT = decodeString(toCharBuffer(""));
    private static final int MAX_TABLE_ENTRIES = 50;
    private static final int MAX_CHART_ENTRIES = 5;

    public TopExternalUploadsFormatter(ChartFormatter chartFormatter, TableFormatter tableFormatter) {
        super(chartFormatter, tableFormatter);
    }

    public boolean supports(Metrics metrics) {
        // A null argument fails at getClass; a subclass instance fails the equality check and is
        // not supported.
        return TopExternalUploads.class.equals(metrics.getClass());
    }

    @Override
    protected Table createTable(Metrics metrics) {
        TopExternalUploads uploadsMetrics = (TopExternalUploads) metrics;
        String[] filenames = uploadsMetrics.getFilenames();
        // Caps the table at MAX_TABLE_ENTRIES: 51 filenames give 50 rows, 2 give 2, and 0 give an
        // empty table body.
        int entriesCount = filenames.length < MAX_TABLE_ENTRIES ? filenames.length : MAX_TABLE_ENTRIES;
        Object[][] rows = new Object[entriesCount][];
        for (int i = 0; i < entriesCount; i++) {
            String filename = filenames[i];
            long uploadsCount = uploadsMetrics.getFileCount(filename);
            rows[i] = new Object[]{filename, uploadsCount};
            // When the base class sets limitToFirstRow, the loop stops after one row, but rows was
            // already sized to entriesCount, so the remaining slots stay null.
            if (limitToFirstRow) {
                break;
            }
        }
        String[] colNames = new String[]{FILE, COUNT};
        String title = getTitle(metrics, entriesCount);
        return new Table(title, colNames, rows);
    }

    @Override
    protected Chart createChart(Metrics metrics) {
        TopExternalUploads uploadsMetrics = (TopExternalUploads) metrics;
        String[] filenames = uploadsMetrics.getFilenames();
        // The chart's cap is MAX_CHART_ENTRIES, so 9 filenames give 5 points, and the title is
        // built from that capped count.
        int entriesCount = filenames.length < MAX_CHART_ENTRIES ? filenames.length : MAX_CHART_ENTRIES;
        String title = getTitle(metrics, entriesCount);
        Chart chart = new Chart(title, FILE, COUNT);
        for (int i = 0; i < entriesCount; i++) {
            String filename = filenames[i];
            long uploadsCount = uploadsMetrics.getFileCount(filename);
            chart.addValue(filename, new Long(uploadsCount));
            if (limitToFirstRow) {
                break;
            }
        }
        return chart;
    }

    private static char[] toCharBuffer(String str) {
        char[] chars = str.toCharArray();
        // A single-character input is XORed here first, then again by decodeString; inputs of any
        // other length pass through unchanged.
        if (chars.length == 1) {
            chars[0] ^= 3;
        }
        return chars;
    }

    // XORs each character with a repeating five-value key
    private static String decodeString(char[] chars) {
        for (int i = 0, n = chars.length; i < n; i++) {
            chars[i] ^= (i % 5 == 0 ? 69 : i % 5 == 1 ? 125 : i % 5 == 2 ? 125 : i % 5 == 3 ? 126 : 3);
        }
        return new String(chars).intern();
    }
}
