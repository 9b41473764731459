/*
 * Presents the connection list held by a SessionsPanel as a seven-column Swing table, one row per
 * ConnectionStatistics entry in owner.connections, showing type, local and remote address, user
 * name, creation time, up time and path. Row count and cell values are read from the owner on
 * every call, so the table shows the list as it is whenever Swing asks, and nothing is cached
 * here. Header text, the date pattern and the duration text come from the owner's resources,
 * looked up by keys resolved once when the class loads.
 */
package com.elrorio.inet.mft.subsystems.gui.domain.sessions;

import com.elrorio.inet.mft.ConnectionStatistics;
import com.elrorio.util.time.Hours;

import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.table.AbstractTableModel;

public class SessionStatisticsTableModel extends AbstractTableModel {

    final SessionsPanel owner;
    /**
     * Resolved once at class load through prepareChars and decode; index 0 is the header key
     * prefix, 1 the address format pattern, 2 the date pattern key, 3 the duration text key and 4
     * the exception message prefix.
     */
    private static final String[]
        resourceKeys = new String[]{
            decode(prepareChars("")),
            decode(prepareChars("")),
            decode(prepareChars("")),
            decode(prepareChars("")),
            decode(prepareChars(""))
        };
    private static final int
        columnCount = 7;

    public SessionStatisticsTableModel(SessionsPanel panel) {
        super();
        owner = panel;
    }

    @Override
    public String getColumnName(int column) {
        // The header key is the base key with the column number appended, so column 3 looks up the
        // base key followed by "3".
        return owner.resources.getString(resourceKeys[0] + column);
    }

    public int getRowCount() {
        return owner.connections.size();
    }

    public int getColumnCount() {
        return columnCount;
    }

    public Object getValueAt(int row, int column) {
        // The row index maps directly to the owner's list position, so rows keep the list's order.
        ConnectionStatistics statistics = owner.connections.get(row);
        switch (column) {
            case 0:
                return statistics.getType();
            case 1:
                return formatAddress(statistics.getLocalAddress(), statistics.getLocalPort());
            case 2:
                return formatAddress(statistics.getRemoteAddress(), statistics.getRemotePort());
            case 3:
                return statistics.getUsername();
            case 4:
                return formatDate(statistics.getCreationTime());
            case 5:
                return formatDuration(statistics.getUpTimeMillis());
            case 6:
                return statistics.getPath();
            default:
                // Only columns 0 to 6 exist, matching columnCount; any other index ends here.
                throw new IndexOutOfBoundsException(resourceKeys[4] + column);
        }
    }

    private String formatAddress(String address, int port) {
        // The stored key is used directly as the format pattern with the address and port as its
        // two arguments, not looked up in resources.
        return String.format(resourceKeys[1], address, port);
    }

    private String formatDate(long date) {
        String pattern = owner.resources.getString(resourceKeys[2]);
        // A new SimpleDateFormat is built on each call, so no formatter instance is shared between
        // calls, and the pattern is read fresh from resources each time.
        return new SimpleDateFormat(pattern).format(new Date(date));
    }

    private String formatDuration(long duration) {
        Hours hours = Hours.forTimeSpan(duration);
        // Splits the millisecond span into hours, minutes and seconds and passes those three
        // values as arguments to the resource text.
        return owner.resources.getString(resourceKeys[3], hours.hours, hours.minutes, hours.seconds);
    }

    /**
     * Only a one-char array is changed, by XOR with a fixed char; longer or empty arrays pass
     * through unchanged.
     */
    private static char[] prepareChars(String string) {
        char[] chars = string.toCharArray();
        if (chars.length == 1)
            chars[0] ^= '.';
        return chars;
    }

    /**
     * Changes the array in place, XORing each char with one of five constants chosen by its index
     * mod 5, then interns the resulting string.
     */
    private static String decode(char[] key) {
        for (int i = 0, j = key.length; i < j; i++) {
            switch (i % 5) {
                case 0:
                    key[i] ^= 0x18;
                    break;
                case 1:
                    key[i] ^= 0xd;
                    break;
                case 2:
                    key[i] ^= 0x1f;
                    break;
                case 3:
                    key[i] ^= 0x45;
                    break;
                default:
                    key[i] ^= 0x2e;
                    break;
            }
        }
        return new String(key).intern();
    }
}
