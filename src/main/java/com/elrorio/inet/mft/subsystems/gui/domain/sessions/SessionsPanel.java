/*
 * Shows one domain's connections in a single-selection JTable inside a tab, with Disconnect all
 * and Disconnect buttons below. The table model is built with this panel, and the current list
 * lives in the connections field, which setConnections replaces while telling the model its data
 * changed. Selection changes enable or disable Disconnect. The two buttons reach the
 * SessionsPanelListener through fireDisconnectAll and fireDisconnect, and the latter passes the
 * connection at the selected row. The icon, bundle name, layout constraints and resource keys come
 * from the static strings table.
 */
package com.elrorio.inet.mft.subsystems.gui.domain.sessions;

import com.elrorio.inet.mft.ConnectionStatistics;
import com.elrorio.util.Assert;
import com.elrorio.util.Resources;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.gui.tools.UITools;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.List;
import java.util.UUID;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;

import net.miginfocom.swing.MigLayout;

public class SessionsPanel {
    static final Icon icon = new ImageIcon(SessionsPanel.class.getResource(decode(prepare(""))), "");
    final String identifier = UUID.randomUUID().toString();
    final Resources resources = new Resources(strings[6]);
    /**
     * SessionTreeItem and the table model receive this while the object is still being built,
     * before tabbedPane, table and the buttons below are assigned.
     */
    private final JPanel panel = new SessionTreeItem(this);
    private final JTabbedPane tabbedPane = new JTabbedPane();
    private final JPanel tabPanel = new JPanel();
    private final SessionStatisticsTableModel tableModel = new SessionStatisticsTableModel(this);
    private final JTable table = new JTable(tableModel);
    private final JButton disconnectAllButton = new JButton();
    private final JButton disconnectButton = new JButton();

    /**
     * Null until setConnections runs; getSelectedConnection indexes it with the table's selected
     * row, so the two must describe the same rows.
     */
    List<ConnectionStatistics> connections;
    private SessionsPanelListener listener;
    public static boolean flag;
    private static final String[] strings = {decode(prepare("")), decode(prepare("")),
            decode(prepare("")), decode(prepare("")),
            decode(prepare("")), decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")), decode(prepare("")),
            decode(prepare("")), decode(prepare(""))};

    public SessionsPanel() {
        boolean currentFlag = flag;
        initComponents();
        if (currentFlag) {
            AbstractEvent.flag = !AbstractEvent.flag;
        }
    }

    public void setListener(SessionsPanelListener listener) {
        Assert.notNull(listener);
        this.listener = listener;
    }

    /**
     * fireTableDataChanged makes the JTable reread all rows through the model, so a new list shows
     * without rebuilding the table.
     */
    public void setConnections(List<ConnectionStatistics> connections) {
        Assert.notNull(connections);
        this.connections = connections;
        tableModel.fireTableDataChanged();
    }

    public int getSelectedRow() {
        return table.getSelectedRow();
    }

    public JComponent getComponent() {
        return panel;
    }

    /**
     * Callers must check hasSelection first, because with no selection the row is -1 and List.get
     * throws IndexOutOfBoundsException.
     */
    private ConnectionStatistics getSelectedConnection() {
        return connections.get(getSelectedRow());
    }

    protected void fireDisconnectAll() {
        listener.onDisconnectAll(this);
    }

    protected void fireDisconnect() {
        if (!hasSelection()) {
            return;
        }
        listener.onDisconnect(this, getSelectedConnection());
    }

    /**
     * getSelectedRow returns -1 when nothing is selected, for example after the user clears the
     * selection, which disables Disconnect.
     */
    protected void updateButtons() {
        boolean active = getSelectedRow() != -1;
        disconnectButton.setEnabled(active);
    }

    /**
     * The order matters. The table is configured before it is wrapped in a scroll pane, tabPanel
     * is filled before it is added as a tab, and the tabbed pane is placed before listeners and
     * texts are set. Disconnect starts disabled until a row is selected.
     */
    private void initComponents() {
        configureTable();
        layoutTab();
        addTab();
        layoutPanel();
        addListeners();
        initButtons();
        disableDisconnect();
    }

    private void configureTable() {
        // Single selection keeps getSelectedRow meaningful as the one row to disconnect.
        table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        table.setIntercellSpacing(new Dimension(0, 0));
        table.getTableHeader().setReorderingAllowed(false);
    }

    private void layoutTab() {
        tabPanel.setLayout(new BorderLayout(0, 0));
        tabPanel.add(createTablePanel(), strings[0]);
        tabPanel.add(createButtonPanel(), strings[10]);
    }

    private void addTab() {
        tabbedPane.addTab(resources.getString(strings[5]), tabPanel);
    }

    private JComponent createTablePanel() {
        JPanel tablePanel = new JPanel(new BorderLayout(0, 0));
        tablePanel.add(new JScrollPane(table), strings[0]);
        tablePanel.setBorder(UITools.createRecommendedBorder());
        return tablePanel;
    }

    private JPanel createButtonPanel() {
        JPanel buttonPanel = new JPanel(new MigLayout(strings[8], strings[7], ""));
        buttonPanel.add(disconnectAllButton);
        buttonPanel.add(disconnectButton, strings[9]);
        buttonPanel.setBorder(UITools.createButtonsBorder());
        return buttonPanel;
    }

    private void layoutPanel() {
        panel.setLayout(new BorderLayout(0, 0));
        panel.add(tabbedPane, strings[0]);
    }

    private void addListeners() {
        table.getSelectionModel().addListSelectionListener(new SessionSelectionListener(this));
        disconnectAllButton.addActionListener(new DisconnectAllListener(this));
        disconnectButton.addActionListener(new DisconnectSelectedListener(this));
    }

    private void initButtons() {
        disconnectAllButton.setText(resources.getString(strings[2]));
        disconnectAllButton.setMnemonic(resources.getChar(strings[3]));
        disconnectButton.setText(resources.getString(strings[1]));
        disconnectButton.setMnemonic(resources.getChar(strings[4]));
    }

    private void disableDisconnect() {
        disconnectButton.setEnabled(false);
    }

    private boolean hasSelection() {
        return getSelectedRow() > -1;
    }

    /**
     * One-character literals are XORed with 0x21 before decode, and longer ones reach decode
     * unchanged, where a five-step key cycle of 73, 25, 84, 58, 33 is applied by index.
     */
    private static char[] prepare(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x21;
        }
        return chars;
    }

    // Decodes an obfuscated string constant with a repeating five-value XOR key.
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 73;
                    break;
                case 1:
                    key = 25;
                    break;
                case 2:
                    key = 84;
                    break;
                case 3:
                    key = 58;
                    break;
                default:
                    key = 33;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
