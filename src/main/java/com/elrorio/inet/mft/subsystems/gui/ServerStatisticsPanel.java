package com.elrorio.inet.mft.subsystems.gui;

import com.elrorio.inet.mft.ServerStatistics;
import com.elrorio.util.Assert;
import com.elrorio.util.Resources;
import com.elrorio.util.gui.tools.UITools;

import java.awt.BorderLayout;
import java.awt.GridLayout;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * The summary tab with the server's uptime, memory and thread count.
 */
public class ServerStatisticsPanel implements TabProvider {

    private final Resources resources = new Resources(ServerStatisticsPanel.class.getName());
    private final JPanel panel = new JPanel(new BorderLayout());
    private final JLabel uptime = new JLabel();
    private final JLabel maxMemory = new JLabel();
    private final JLabel totalMemory = new JLabel();
    private final JLabel freeMemory = new JLabel();
    private final JLabel threads = new JLabel();

    public ServerStatisticsPanel() {
        // Two-column grid of label and value, kept at NORTH so rows don't stretch vertically.
        JPanel grid = new JPanel(new GridLayout(0, 2, 12, 6));
        addRow(grid, "uptime", uptime);
        addRow(grid, "maxMemory", maxMemory);
        addRow(grid, "totalMemory", totalMemory);
        addRow(grid, "freeMemory", freeMemory);
        addRow(grid, "threads", threads);
        panel.add(grid, BorderLayout.NORTH);
        panel.setBorder(UITools.createRecommendedBorder());
    }

    public String getTitle() {
        return resources.getString("title");
    }

    public JComponent build() {
        return panel;
    }

    public void setStatistics(ServerStatistics statistics) {
        // statistics must not be null; every field is replaced on each call.
        Assert.notNull(statistics);
        uptime.setText(formatUptime(statistics.getUptime()));
        maxMemory.setText(formatMemory(statistics.getMaxMemory()));
        totalMemory.setText(formatMemory(statistics.getTotalMemory()));
        freeMemory.setText(formatMemory(statistics.getFreeMemory()));
        threads.setText(String.valueOf(statistics.getThreads()));
    }

    public void clear() {
        uptime.setText("");
        maxMemory.setText("");
        totalMemory.setText("");
        freeMemory.setText("");
        threads.setText("");
    }

    private void addRow(JPanel grid, String key, JLabel value) {
        grid.add(new JLabel(resources.getString(key)));
        grid.add(value);
    }

    /**
     * Formats as days:hh:mm:ss, with days unpadded and leftover milliseconds dropped. For example,
     * 93,784,000 ms is 93,784 s, which gives "1:02:03:04".
     */
    private static String formatUptime(long millis) {
        long seconds = millis / 1000;
        return String.format("%d:%02d:%02d:%02d", seconds / 86400, seconds / 3600 % 24, seconds / 60 % 60, seconds % 60);
    }

    /**
     * Whole kilobytes rounded down, grouped by the default locale. For example, 1,572,864 bytes
     * gives "1,536 KB".
     */
    private static String formatMemory(long bytes) {
        return String.format("%,d KB", bytes / 1024);
    }
}
