/*
 * Turns a TopExternalDownloads metrics object into a filename/count table of at most 50 rows and a
 * chart of at most 5 points. Rendering is left to the HtmlMetricsFormatter base, which holds the
 * chart and table formatters and the limitToFirstRow flag read here. Each builder takes filenames
 * in the order getFilenames() returns them and asks getFileCount for each name's number. The two
 * header constants are shared by the table columns and the chart axes.
 */
package com.elrorio.inet.mft.subsystems.reporting.html;

import com.elrorio.inet.mft.audit.reporting.Metrics;
import com.elrorio.inet.mft.audit.reporting.metricses.TopExternalDownloads;

public class TopExternalDownloadsFormatter
        extends HtmlMetricsFormatter {
    /**
     * Computed once at class load by passing the toCharBuffer result through decodeString; the
     * same labels serve the table and the chart.
     */
    private static final String FILE = decodeString(toCharBuffer(""));
    private static final String COUNT = decodeString(toCharBuffer(""));
    private static final int MAX_TABLE_ENTRIES = 50;
    private static final int MAX_CHART_ENTRIES = 5;

    public TopExternalDownloadsFormatter(ChartFormatter chartFormatter, TableFormatter tableFormatter) {
        super(chartFormatter, tableFormatter);
    }

    public boolean supports(Metrics metrics) {
        // Uses getClass equality rather than instanceof, so only TopExternalDownloads itself is
        // accepted; passing null throws NullPointerException.
        return TopExternalDownloads.class.equals(metrics.getClass());
    }

    @Override
    protected Table createTable(Metrics metrics) {
        TopExternalDownloads downloadsMetrics = (TopExternalDownloads) metrics;
        String[] filenames = downloadsMetrics.getFilenames();
        // Row count is min(length, 50): 7 filenames give 7 rows, 60 give 50, and the rest are
        // dropped.
        int entriesCount = filenames.length < MAX_TABLE_ENTRIES ? filenames.length : MAX_TABLE_ENTRIES;
        Object[][] rows = new Object[entriesCount][];
        for (int i = 0; i < entriesCount; i++) {
            String filename = filenames[i];
            long downloadsCount = downloadsMetrics.getFileCount(filename);
            rows[i] = new Object[]{filename, downloadsCount};
            // Breaking here fills only the first row; the other entriesCount minus one slots stay
            // null, and the title was sized before the loop.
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
        TopExternalDownloads downloadsMetrics = (TopExternalDownloads) metrics;
        String[] filenames = downloadsMetrics.getFilenames();
        // The chart takes at most 5 entries, and getTitle is called with that capped count before
        // any value is added.
        int entriesCount = filenames.length < MAX_CHART_ENTRIES ? filenames.length : MAX_CHART_ENTRIES;
        String title = getTitle(metrics, entriesCount);
        Chart chart = new Chart(title, FILE, COUNT);
        for (int i = 0; i < entriesCount; i++) {
            String filename = filenames[i];
            long downloadsCount = downloadsMetrics.getFileCount(filename);
            chart.addValue(filename, new Long(downloadsCount));
            if (limitToFirstRow) {
                break;
            }
        }
        return chart;
    }

    private static char[] toCharBuffer(String str) {
        char[] chars = str.toCharArray();
        // Only a one-character input is changed here, XORed with the same value that ends
        // decodeString's key.
        if (chars.length == 1) {
            chars[0] ^= 87;
        }
        return chars;
    }

    // XORs each character with a repeating five-value key
    private static String decodeString(char[] chars) {
        for (int i = 0, n = chars.length; i < n; i++) {
            chars[i] ^= (i % 5 == 0 ? 83 : i % 5 == 1 ? 58 : i % 5 == 2 ? 38 : i % 5 == 3 ? 82 : 87);
        }
        return new String(chars).intern();
    }
}
