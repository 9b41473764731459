package com.elrorio.inet.mft.subsystems.gui;

import com.elrorio.util.Resources;
import com.elrorio.util.gui.tools.UITools;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.text.DateFormat;
import java.util.Date;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * The summary tab with the server's licence: owner, type, host and expiration date.
 */
public class ServerLicensePanel implements TabProvider {

    private final Resources resources = new Resources(ServerLicensePanel.class.getName());
    private final JPanel panel = new JPanel(new BorderLayout());
    private final JLabel owner = new JLabel();
    private final JLabel type = new JLabel();
    private final JLabel host = new JLabel();
    private final JLabel expirationDate = new JLabel();

    public ServerLicensePanel() {
        // Two-column grid of label and value, with rows added as needed and gaps of 12 px across
        // and 6 px down. Placing it at NORTH keeps rows at their preferred height instead of
        // stretching them.
        JPanel grid = new JPanel(new GridLayout(0, 2, 12, 6));
        addRow(grid, "owner", owner);
        addRow(grid, "type", type);
        addRow(grid, "host", host);
        addRow(grid, "expirationDate", expirationDate);
        panel.add(grid, BorderLayout.NORTH);
        panel.setBorder(UITools.createRecommendedBorder());
    }

    public String getTitle() {
        return resources.getString("title");
    }

    public JComponent build() {
        return panel;
    }

    public void setOwner(String value) {
        owner.setText(value);
    }

    public void setType(String value) {
        type.setText(value);
    }

    public void setHost(String value) {
        host.setText(value);
    }

    /**
     * A null date means no expiry and shows the "unlimited" text. Otherwise the date uses the
     * default date style of the default locale.
     */
    public void setExpirationDate(Date value) {
        expirationDate.setText(value == null ? resources.getString("unlimited") : DateFormat.getDateInstance().format(value));
    }

    /**
     * Only the values are blanked; the row labels stay.
     */
    public void clear() {
        owner.setText("");
        type.setText("");
        host.setText("");
        expirationDate.setText("");
    }

    /**
     * The key names the resource for the row's label, and the value label goes in the second
     * column.
     */
    private void addRow(JPanel grid, String key, JLabel value) {
        grid.add(new JLabel(resources.getString(key)));
        grid.add(value);
    }
}
