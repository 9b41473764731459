/*
 * Shows an ordered list of DirectoryMonitor objects as a nine-column Swing table backed by a
 * private list. Every mutator edits that list and then calls fireTableDataChanged so attached
 * views repaint. Most cells are read straight from the monitor for the row. The timeout is shown
 * in whole seconds, and the quota is formatted through a localized resource in the EventContext;
 * column headers also come from that context. Row arguments are plain list indices, so an
 * out-of-range row makes the list throw.
 */
package com.elrorio.inet.mft.management.client.gui.domain.monitor;

import com.elrorio.inet.mft.monitor.DirectoryMonitor;
import com.elrorio.inet.mft.monitor.DirectoryQuota;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.RowList;
import com.elrorio.util.gui.tools.StringResource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.table.AbstractTableModel;

final class MonitorTableModel extends AbstractTableModel implements RowList {

    /**
     * Resource key for the quota cell; formatQuota fills it with the current and maximum size in
     * megabytes.
     */
    private static final String quotaFormat = decode(toChars(""));
    /**
     * Header resource keys, one per column; its length is getColumnCount, so it must stay in step
     * with the cases in getValueAt.
     */
    private static final String[] columnKeys = {decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars(""))};
    private static final long bytesPerMegabyte = 1048576L;
    private final EventContext context;
    /**
     * Raw list of DirectoryMonitor elements in display order; table row i is element i.
     */
    private final List monitors;

    public MonitorTableModel(EventContext context, DirectoryMonitor[] monitors) {
        Assert.notNull(context);
        this.context = context;
        // Created before setMonitors runs, because setMonitors clears and refills it.
        this.monitors = new ArrayList();
        setMonitors(monitors);
    }

    public DirectoryMonitor[] getMonitors() {
        return (DirectoryMonitor[]) monitors.toArray(new DirectoryMonitor[monitors.size()]);
    }

    /**
     * Copies the array's elements into the model's own list rather than keeping the array; a null
     * array fails inside Arrays.asList.
     */
    public void setMonitors(DirectoryMonitor[] monitors) {
        this.monitors.clear();
        this.monitors.addAll(Arrays.asList(monitors));
        fireTableDataChanged();
    }

    public DirectoryMonitor getMonitor(int row) {
        return (DirectoryMonitor) monitors.get(row);
    }

    public void addMonitor(DirectoryMonitor monitor) {
        Assert.notNull(monitor);
        monitors.add(monitor);
        fireTableDataChanged();
    }

    public void setMonitor(int row, DirectoryMonitor monitor) {
        Assert.notNull(monitor);
        monitors.set(row, monitor);
        fireTableDataChanged();
    }

    public void removeMonitor(int row) {
        monitors.remove(row);
        fireTableDataChanged();
    }

    public boolean containsMonitor(DirectoryMonitor monitor) {
        return monitors.contains(monitor);
    }

    /**
     * Moves a row up by removing it and reinserting it one index earlier, and returns the new
     * index so the caller can reselect it: row 3 becomes 2. Row 0 is returned unchanged and no
     * event fires.
     */
    public int moveUp(int row) {
        if (row > 0) {
            int newIndex = row - 1;
            monitors.add(newIndex, monitors.remove(row));
            fireTableDataChanged();
            return newIndex;
        }
        return row;
    }

    /**
     * Mirror of moveUp: with 5 rows, row 2 moves to 3, while the last row 4 is returned as is
     * without an event.
     */
    public int moveDown(int row) {
        if (row < getRowCount() - 1) {
            int newIndex = row + 1;
            monitors.add(newIndex, monitors.remove(row));
            fireTableDataChanged();
            return newIndex;
        }
        return row;
    }

    public int getColumnCount() {
        return columnKeys.length;
    }

    public int getRowCount() {
        return monitors.size();
    }

    public Object getValueAt(int row, int column) {
        DirectoryMonitor monitor = getMonitor(row);
        switch (column) {
            case 0:
                return monitor.getName();
            case 1:
                return monitor.getPathname();
            case 2:
                // Integer division truncates, so a timeout of 2500 shows as 2.
                return new Long(monitor.getTimeout() / 1000L);
            case 3:
                return formatQuota(monitor);
            case 4:
                return monitor.getOwner();
            case 5:
                return monitor.getMonitorAdding();
            case 6:
                return monitor.getMonitorChanging();
            case 7:
                return monitor.getMonitorDeleting();
            case 8:
                return monitor.getMonitorRecursively();
        }
        // Reached only for a column outside 0 to 8.
        throw new IndexOutOfBoundsException();
    }

    @Override
    public String getColumnName(int column) {
        // Resolved through the context on every call instead of being cached.
        return new StringResource(context, columnKeys[column]).toString();
    }

    /**
     * Returns null when the monitor has no quota, so that cell has no value. Otherwise both byte
     * counts are cut to whole megabytes: 3670016 current and 10485760 max become 3 and 10, passed
     * in that order as the format arguments.
     */
    private Object formatQuota(DirectoryMonitor monitor) {
        DirectoryQuota quota = monitor.getQuota();
        if (quota == null) {
            return null;
        }
        Long current = new Long(quota.getCurrentValue() / 1048576L);
        Long max = new Long(quota.getValue() / 1048576L);
        return new StringResource(context, quotaFormat, new Object[]{current, max}).toString();
    }

    /**
     * A one-character string also has its character XORed with a fixed mask before decode applies
     * its own key; empty and longer strings pass through unchanged.
     */
    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x4b;
        }
        return chars;
    }

    // XOR-decodes an obfuscated string constant
    private static String decode(char[] chars) {
        // Each char is XORed with a key chosen by its position modulo 5, so the key pattern
        // repeats every five characters; the result is interned so equal constants share one
        // instance.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 9;
                    break;
                case 1:
                    key = 67;
                    break;
                case 2:
                    key = 23;
                    break;
                case 3:
                    key = 10;
                    break;
                default:
                    key = 75;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
