/*
 * A tab panel that shows a domain's directory monitors in a sortable single-selection table. It
 * has refresh, add, edit and delete buttons, and a popup menu offers the same add, edit and delete
 * actions. The monitors come from the domain's directory-monitor service descriptor, or an empty
 * list when there is none. All actions share one table model. Edit and delete start disabled, and
 * a selection listener receives this panel. getInfo summarizes the monitor count and the total
 * quota usage in megabytes.
 */
package com.elrorio.inet.mft.management.client.gui.domain.monitor;

import com.elrorio.inet.mft.management.client.gui.common.IdentifiedTabPanel;
import com.elrorio.inet.mft.management.descriptors.DirectoryMonitorServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.inet.mft.monitor.DirectoryMonitor;
import com.elrorio.inet.mft.monitor.DirectoryQuota;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.Informer;
import com.elrorio.util.gui.tools.SortableTableModel;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.TooltipTableCellRenderer;
import com.elrorio.util.gui.tools.UITools;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.TableColumnModel;

import net.miginfocom.swing.MigLayout;

public final class MonitorManagerPanel extends IdentifiedTabPanel {

    /**
     * Loaded once per class from a class-path resource.
     */
    private static final Icon folderIcon = new ImageIcon(MonitorManagerPanel.class.getResource(xorDecode(toXorChars(""))), "");
    private static final long BYTES_PER_MEGABYTE = 1024 * 1024;

    private final MonitorTableModel monitorModel;
    /**
     * The table and the edit and delete actions are package-visible. RowSelectionListener, which
     * is given this panel, can reach them.
     */
    final JTable monitorTable;

    private final Action addAction;
    final Action editAction;
    final Action deleteAction;
    private final Action refreshAction;

    public static boolean trackingEnabled;

    /**
     * Order matters: the model and table come before the actions that take them. configureTable
     * must run before addContentTab, which wraps the table. disableActions runs last.
     */
    public MonitorManagerPanel(EventContext context, DomainDescriptor domain) {
        super(context, domain.getName());

        monitorModel = new MonitorTableModel(this.context, findMonitors(domain));
        monitorTable = new JTable();

        addAction = new AddMonitorAction(this.context, domain.getName(), monitorModel);
        editAction = new EditMonitorAction(this.context, domain.getName(), monitorTable, monitorModel);
        deleteAction = new RemoveMonitorAction(this.context, domain.getName(), monitorTable, monitorModel);
        deleteAction.setEnabled(false);

        refreshAction = new SelectMonitorsAction(this.context, name, monitorModel);
        Informer informer = new Informer(this);
        informer.registerComponent(monitorTable);

        configureTable();
        addContentTab();
        disableActions();
    }

    /**
     * Adds further tabs next to the content tab.
     */
    public void addTab(JComponent comp, String title) {
        tabs.addTab(title, comp);
    }

    @Override
    public String getInfo() {
        // Returns null for an empty table. Only monitors with a quota add to the totals, and the
        // sums are converted once at the end. Example: one monitor with 30 MB used of 100 MB and
        // one with no quota give count 2, current 30, max 100.
        int count = monitorModel.getRowCount();
        if (count == 0) return null;

        long current = 0;
        long max = 0;

        DirectoryMonitor[] monitors = monitorModel.getMonitors();
        for (int i=0; i<monitors.length; i++) {

            DirectoryQuota quota = monitors[i].getQuota();
            if (quota != null) {
                current += quota.getCurrentValue();
                max += quota.getValue();
            }
        }

        return new StringResource(context, encodedStrings[3], new Object[] {
                new Integer(count), new Long(current / BYTES_PER_MEGABYTE), new Long(max / BYTES_PER_MEGABYTE)
        }).toString();
    }

    /**
     * A new menu is built on each call. Its items share the panel's actions, so their enabled
     * state follows the actions.
     */
    public void showMenu(Component comp, int x, int y) {
        JPopupMenu menu = new JPopupMenu();

        JMenuItem add = new JMenuItem(addAction);
        add.setFont(add.getFont().deriveFont(Font.PLAIN));
        menu.add(add);
        JMenuItem edit = new JMenuItem(editAction);
        edit.setFont(edit.getFont().deriveFont(Font.PLAIN));
        menu.add(edit);
        JMenuItem delete = new JMenuItem(deleteAction);
        delete.setFont(delete.getFont().deriveFont(Font.PLAIN));
        menu.add(delete);

        menu.show(comp, x, y);
    }

    /**
     * The display text is the same as toString().
     */
    public String getText() {
        return toString();
    }

    public Icon getIcon() {
        return folderIcon;
    }

    @Override
    public String toString() {
        return encodedStrings[4];
    }

    /**
     * The column settings below assume at least eight columns; getColumn fails on a model with
     * fewer. The selection listener is attached last, after the sortable model is installed.
     */
    private void configureTable() {
        monitorTable.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        monitorTable.setIntercellSpacing(new Dimension(0, 0));
        monitorTable.getTableHeader().setReorderingAllowed(false);
        monitorTable.setModel(new SortableTableModel(monitorModel, monitorTable.getTableHeader()));

        TableColumnModel columnModel = monitorTable.getColumnModel();
        columnModel.getColumn(0).setMinWidth(15);
        columnModel.getColumn(0).setPreferredWidth(15);
        columnModel.getColumn(0).setCellRenderer(new TooltipTableCellRenderer());
        columnModel.getColumn(1).setMinWidth(35);
        columnModel.getColumn(1).setPreferredWidth(35);
        columnModel.getColumn(1).setCellRenderer(new TooltipTableCellRenderer());
        columnModel.getColumn(2).setMinWidth(10);
        columnModel.getColumn(2).setPreferredWidth(10);
        columnModel.getColumn(3).setMinWidth(10);
        columnModel.getColumn(3).setPreferredWidth(10);
        columnModel.getColumn(4).setMinWidth(5);
        columnModel.getColumn(4).setPreferredWidth(5);
        columnModel.getColumn(5).setMinWidth(5);
        columnModel.getColumn(5).setPreferredWidth(5);
        columnModel.getColumn(6).setMinWidth(5);
        columnModel.getColumn(6).setPreferredWidth(5);
        columnModel.getColumn(7).setMinWidth(5);
        columnModel.getColumn(7).setPreferredWidth(5);

        monitorTable.getSelectionModel().addListSelectionListener(new RowSelectionListener(this));
    }

    /**
     * The 12-pixel vertical gap separates the table's scroll pane from the button row.
     */
    private JComponent buildContentPanel() {
        JPanel panel = new JPanel(new BorderLayout(0,12));
        panel.add(new JScrollPane(monitorTable), encodedStrings[5]);
        panel.add(buildButtonPanel(), encodedStrings[6]);
        panel.setBorder(UITools.createRecommendedBorder());

        return panel;
    }

    /**
     * Refresh comes first. Add, edit and delete are made equal in width, and only add gets a
     * placement constraint.
     */
    private JPanel buildButtonPanel() {
        JPanel buttonPanel = new JPanel(new MigLayout(encodedStrings[1], encodedStrings[2], ""));

        JButton toolbarButtonView = new JButton(refreshAction);
        buttonPanel.add(toolbarButtonView);

        JButton buttonAdd = new JButton(addAction);
        JButton buttonEdit = new JButton(editAction);
        JButton buttonDelete = new JButton(deleteAction);

        UITools.makeSameWidth(buttonAdd, buttonEdit, buttonDelete);

        buttonPanel.add(buttonAdd, encodedStrings[0]);
        buttonPanel.add(buttonEdit);
        buttonPanel.add(buttonDelete);

        return buttonPanel;
    }

    /**
     * With no directory-monitor service, the table starts empty instead of receiving null.
     */
    private DirectoryMonitor[] findMonitors(DomainDescriptor domain) {
        DirectoryMonitorServiceDescriptor service = (DirectoryMonitorServiceDescriptor) domain.findServiceDescriptor(DirectoryMonitorServiceDescriptor.class);
        return (service != null) ? service.getMonitors() : new DirectoryMonitor[0];
    }

    /**
     * The content tab takes its title from toString().
     */
    private void addContentTab() {
        tabs.addTab(toString(), buildContentPanel());
    }

    private void disableActions() {
        editAction.setEnabled(false);
        deleteAction.setEnabled(false);
    }

// Obfuscated strings

    private static final String[] encodedStrings = {
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars(""))
    };


    // Single-character strings get an extra XOR before decoding
    private static char[] toXorChars(String string) {
        char[] chars = string.toCharArray();
        if (chars.length == 1) chars[0] = (char) (chars[0]^0x0070);
        return chars;
    }

    // XORs each character with a key chosen by its position modulo 5
    private static String xorDecode(char[] coded) {
        char[] xored = coded;
        for (int i=0, n=(coded = xored).length; i < n; i++) {
            int key;
            switch (i % 5) {
                case 0: key = 29; break;
                case 1: key = 78; break;
                case 2: key = 115; break;
                case 3: key = 23; break;
                default: key = 112; break;
            }
            coded[i] = (char) (coded[i] ^ key);
        }
        return new String(coded).intern();
    }
}
