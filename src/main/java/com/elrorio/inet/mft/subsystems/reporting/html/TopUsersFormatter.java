/*
 * Converts a TopUsers metrics object into a username/session-count table of up to 50 rows and a
 * chart of up to 5 points. The table and chart formatters go to the HtmlMetricsFormatter base,
 * whose limitToFirstRow flag both loops check after each entry. Usernames are read in the order
 * getUsernames() returns them, and each count comes from getSessionCount for that name. The table
 * and chart share the same two labels.
 */
package com.elrorio.inet.mft.subsystems.reporting.html;

import com.elrorio.inet.mft.audit.reporting.Metrics;
import com.elrorio.inet.mft.audit.reporting.metricses.TopUsers;

public class TopUsersFormatter
        extends HtmlMetricsFormatter {
    /**
     * Built at class load by running toCharBuffer and then decodeString on each constant's input.
     */
    private static final String USERNAME = decodeString(toCharBuffer(""));
    private static final String SESSIONS = decodeString(toCharBuffer(""));
    private static final int MAX_TABLE_ENTRIES = 50;
    private static final int MAX_CHART_ENTRIES = 5;

    public TopUsersFormatter(ChartFormatter chartFormatter, TableFormatter tableFormatter) {
        super(chartFormatter, tableFormatter);
    }

    public boolean supports(Metrics metrics) {
        // getClass equality means only TopUsers itself qualifies; subclasses are refused, and a
        // null argument throws NullPointerException.
        return TopUsers.class.equals(metrics.getClass());
    }

    @Override
    protected Table createTable(Metrics metrics) {
        TopUsers usersMetrics = (TopUsers) metrics;
        String[] usernames = usersMetrics.getUsernames();
        // 30 usernames give 30 rows; 300 are cut to MAX_TABLE_ENTRIES, 50; none leave the table
        // without rows.
        int entriesCount = usernames.length < MAX_TABLE_ENTRIES ? usernames.length : MAX_TABLE_ENTRIES;
        Object[][] rows = new Object[entriesCount][];
        for (int i = 0; i < entriesCount; i++) {
            String username = usernames[i];
            long sessionCount = usersMetrics.getSessionCount(username);
            rows[i] = new Object[]{username, sessionCount};
            // With the flag on, only the first username is written; the other slots stay null,
            // though the title still reflects entriesCount.
            if (limitToFirstRow) {
                break;
            }
        }
        String[] colNames = new String[]{USERNAME, SESSIONS};
        String title = getTitle(metrics, entriesCount);
        return new Table(title, colNames, rows);
    }

    @Override
    protected Chart createChart(Metrics metrics) {
        TopUsers usersMetrics = (TopUsers) metrics;
        String[] usernames = usersMetrics.getUsernames();
        // The chart's limit is 5, so 12 usernames give 5 points, with the title built from that
        // capped count.
        int entriesCount = usernames.length < MAX_CHART_ENTRIES ? usernames.length : MAX_CHART_ENTRIES;
        String title = getTitle(metrics, entriesCount);
        Chart chart = new Chart(title, USERNAME, SESSIONS);
        for (int i = 0; i < entriesCount; i++) {
            String username = usernames[i];
            long sessionCount = usersMetrics.getSessionCount(username);
            chart.addValue(username, new Long(sessionCount));
            if (limitToFirstRow) {
                break;
            }
        }
        return chart;
    }

    private static char[] toCharBuffer(String str) {
        char[] chars = str.toCharArray();
        // Only inputs of exactly one character are XORed here; decodeString then applies its key
        // to the result.
        if (chars.length == 1) {
            chars[0] ^= 6;
        }
        return chars;
    }

    // XORs each character with a repeating five-value key
    private static String decodeString(char[] chars) {
        for (int i = 0, n = chars.length; i < n; i++) {
            chars[i] ^= (i % 5 == 0 ? 5 : i % 5 == 1 ? 6 : i % 5 == 2 ? 52 : i % 5 == 3 ? 94 : 6);
        }
        return new String(chars).intern();
    }
}
