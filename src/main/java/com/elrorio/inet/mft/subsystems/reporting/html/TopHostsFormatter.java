/*
 * Renders a TopHosts metrics object as a host/session-count table of up to 50 rows and a chart of
 * up to 5 points. Construction only forwards the two formatters to HtmlMetricsFormatter; the
 * overridden createTable and createChart supply the data. Both read getHosts() from the start of
 * the array and fetch each host's count with getSessionCount. The inherited limitToFirstRow flag
 * stops either loop after its first entry.
 */
package com.elrorio.inet.mft.subsystems.reporting.html;

import com.elrorio.inet.mft.audit.reporting.Metrics;
import com.elrorio.inet.mft.audit.reporting.metricses.TopHosts;

public class TopHostsFormatter
        extends HtmlMetricsFormatter {
    /**
     * These labels are built at class load through toCharBuffer and then decodeString, and they
     * serve as both table columns and chart axes.
     */
    private static final String IP = decodeString(toCharBuffer(""));
    private static final String SESSIONS = decodeString(toCharBuffer(""));
    private static final int MAX_TABLE_ENTRIES = 50;
    private static final int MAX_CHART_ENTRIES = 5;

    public TopHostsFormatter(ChartFormatter chartFormatter, TableFormatter tableFormatter) {
        super(chartFormatter, tableFormatter);
    }

    public boolean supports(Metrics metrics) {
        // Only the exact TopHosts class is accepted, so subclasses are not supported, and a null
        // argument throws NullPointerException.
        return TopHosts.class.equals(metrics.getClass());
    }

    @Override
    protected Table createTable(Metrics metrics) {
        TopHosts hostsMetrics = (TopHosts) metrics;
        String[] hosts = hostsMetrics.getHosts();
        // With 200 hosts, entriesCount is 50; with 4 it is 4; an empty array gives zero rows.
        int entriesCount = hosts.length < MAX_TABLE_ENTRIES ? hosts.length : MAX_TABLE_ENTRIES;
        Object[][] rows = new Object[entriesCount][];
        for (int i = 0; i < entriesCount; i++) {
            String host = hosts[i];
            long val = hostsMetrics.getSessionCount(host);
            rows[i] = new Object[]{host, val};
            // Only rows[0] is set when the flag is on; the other slots stay null, and entriesCount
            // still goes to getTitle.
            if (limitToFirstRow) {
                break;
            }
        }
        String[] colNames = new String[]{IP, SESSIONS};
        String title = getTitle(metrics, entriesCount);
        return new Table(title, colNames, rows);
    }

    @Override
    protected Chart createChart(Metrics metrics) {
        TopHosts hostsMetrics = (TopHosts) metrics;
        String[] hosts = hostsMetrics.getHosts();
        // At most 5 hosts are charted; the title gets that capped count before the loop runs.
        int entriesCount = hosts.length < MAX_CHART_ENTRIES ? hosts.length : MAX_CHART_ENTRIES;
        String title = getTitle(metrics, entriesCount);
        Chart chart = new Chart(title, IP, SESSIONS);
        for (int i = 0; i < entriesCount; i++) {
            String host = hosts[i];
            long val = hostsMetrics.getSessionCount(host);
            chart.addValue(host, new Long(val));
            if (limitToFirstRow) {
                break;
            }
        }
        return chart;
    }

    private static char[] toCharBuffer(String str) {
        char[] chars = str.toCharArray();
        // Changes only a one-character input, which decodeString then XORs again with the first
        // key value.
        if (chars.length == 1) {
            chars[0] ^= 86;
        }
        return chars;
    }

    // XORs each character with a repeating five-value key
    private static String decodeString(char[] chars) {
        for (int i = 0, n = chars.length; i < n; i++) {
            chars[i] ^= (i % 5 == 0 ? 60 : i % 5 == 1 ? 91 : i % 5 == 2 ? 36 : i % 5 == 3 ? 68 : 86);
        }
        return new String(chars).intern();
    }
}
