/*
 * Builds the administrators tab: a single-selection table over a shared list of administrators,
 * plus buttons to enable, disable, add, edit and delete. Each button and the table selection reach
 * the panel through small listener classes, which call its protected methods. Enable and disable
 * change the selected administrator directly. Add, edit and delete are forwarded to an
 * AdministratorsPanelListener, which must be set before those buttons are used. Button
 * availability is recomputed on each selection so that at least one enabled administrator stays.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.settings.administrators;

import com.elrorio.inet.mft.Administrator;
import com.elrorio.inet.mft.subsystems.gui.TabProvider;
import com.elrorio.util.Assert;
import com.elrorio.util.Resources;
import com.elrorio.util.gui.tools.UITools;

import java.awt.BorderLayout;
import java.util.Collections;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;

import net.miginfocom.swing.MigLayout;

public class AdministratorsPanel implements TabProvider {

    /**
     * Decoded at class load. Index 0 names the bundle and 1 is the title key. Indexes 2 and 3 are
     * BorderLayout constraints, 4 to 13 are button text and mnemonic keys, and 14 to 17 are
     * MigLayout constraints.
     */
    private static final String [] messageKeys = {
        decodeString(toKeyChars("")),
        decodeString(toKeyChars("")),
        decodeString(toKeyChars("")),
        decodeString(toKeyChars("")),
        decodeString(toKeyChars("")),
        decodeString(toKeyChars("")),
        decodeString(toKeyChars("")),
        decodeString(toKeyChars("")),
        decodeString(toKeyChars("")),
        decodeString(toKeyChars("")),
        decodeString(toKeyChars("")),
        decodeString(toKeyChars("")),
        decodeString(toKeyChars("")),
        decodeString(toKeyChars("")),
        decodeString(toKeyChars("")),
        decodeString(toKeyChars("")),
        decodeString(toKeyChars("")),
        decodeString(toKeyChars(""))
    };

    final Resources resources = new Resources(messageKeys[0]);

    private final JPanel panel = new JPanel();
    private final JTable table = new JTable(new AdministratorTableModel(this, null));
    private final JButton enableButton = new JButton();
    private final JButton disableButton = new JButton();
    private final JButton addButton = new JButton();
    private final JButton editButton = new JButton();
    private final JButton deleteButton = new JButton();

    private AdministratorsPanelListener listener;

    /**
     * Starts empty and is replaced by reference in setAdministrators. The caller keeps ownership
     * of the list it passes.
     */
    List<Administrator> administrators = Collections.emptyList();

    public AdministratorsPanel() {
        initialize();
    }

    public String getTitle() {
        return resources.getString(messageKeys[1]);
    }

    public JComponent build() {
        return panel;
    }

    public void setListener(AdministratorsPanelListener listener) {
        Assert.notNull(listener);
        this.listener = listener;
    }

    /**
     * After a full data refresh no row stays selected, so the selection-dependent buttons are
     * disabled until a row is chosen again.
     */
    public void setAdministrators(List<Administrator> administrators) {
        this.administrators = administrators;

        refreshTable();

        enableButton.setEnabled(false);
        disableButton.setEnabled(false);
        editButton.setEnabled(false);
        deleteButton.setEnabled(false);
    }

    /**
     * The table row index is used directly as the list index, which holds only while the table is
     * not sorted or filtered. With A enabled and B disabled, selecting A disables both Disable and
     * Delete, while selecting B enables both Enable and Delete. When no row is selected (-1), the
     * buttons are left unchanged.
     */
    protected void onSelectionChanged() {
        int selected = table.getSelectedRow();
        if (selected != -1) {
            Administrator administrator = administrators.get(selected);
            boolean hasOtherEnabledUsers = hasOtherEnabled(selected);
            enableButton.setEnabled(!administrator.isEnabled());
            disableButton.setEnabled(administrator.isEnabled() && hasOtherEnabledUsers);
            editButton.setEnabled(true);
            deleteButton.setEnabled(administrators.size() > 1 && hasOtherEnabledUsers);
        }
    }

    /**
     * The row is reselected after the refresh, which triggers onSelectionChanged and so updates
     * the buttons for the new state.
     */
    protected void enableSelected() {
        int selected = table.getSelectedRow();
        if (selected != -1) {
            administrators.get(selected).setEnabled(true);
            refreshTable();
            table.getSelectionModel().setSelectionInterval(selected, selected);
        }
    }

    /**
     * Reached only when onSelectionChanged found another enabled administrator; the reselection
     * then disables this button again.
     */
    protected void disableSelected() {
        int selected = table.getSelectedRow();
        if (selected != -1) {
            administrators.get(selected).setEnabled(false);
            refreshTable();
            table.getSelectionModel().setSelectionInterval(selected, selected);
        }
    }

    protected void addAdministrator() {
        listener.onAdd();
    }

    /**
     * Does nothing if no row is selected. Otherwise it passes the list object itself, so edits
     * made by the listener show in the table.
     */
    protected void editAdministrator() {
        int selected = table.getSelectedRow();
        if (selected != -1) {
            Administrator administrator = administrators.get(selected);
            listener.onEdit(administrator);
        }
    }

    protected void deleteAdministrator() {
        int selected = table.getSelectedRow();
        if (selected != -1) {
            Administrator administrator = administrators.get(selected);
            listener.onDelete(administrator);
        }
    }

    /**
     * Texts are applied last, so makeSameWidth measures buttons that already have their labels.
     */
    private void initialize() {
        configureComponents();
        layoutPanel();
        attachListeners();
        applyTexts();
    }

    private void configureComponents() {
        configureTable();
    }

    private void layoutPanel() {
        panel.setLayout(new BorderLayout(0, 12));
        // The table goes in a scroll pane so its header is shown and long lists scroll.
        panel.add(new JScrollPane(table), messageKeys[2]);
        panel.add(createButtonPanel(), messageKeys[3]);
        panel.setBorder(UITools.createRecommendedBorder());
    }

    private void applyTexts() {
        enableButton.setText(resources.getString(messageKeys[9]));
        enableButton.setMnemonic(resources.getChar(messageKeys[7]));

        disableButton.setText(resources.getString(messageKeys[11]));
        disableButton.setMnemonic(resources.getChar(messageKeys[8]));

        UITools.makeSameWidth(enableButton, disableButton);

        addButton.setText(resources.getString(messageKeys[4]));
        addButton.setMnemonic(resources.getChar(messageKeys[10]));

        editButton.setText(resources.getString(messageKeys[5]));
        editButton.setMnemonic(resources.getChar(messageKeys[13]));

        deleteButton.setText(resources.getString(messageKeys[12]));
        deleteButton.setMnemonic(resources.getChar(messageKeys[6]));

        UITools.makeSameWidth(addButton, editButton, deleteButton);
    }

    /**
     * Edit and delete start disabled because nothing is selected yet.
     */
    private void attachListeners() {
        table.getSelectionModel().addListSelectionListener(new PanelSelectionListener(this));
        enableButton.addActionListener(new EnableActionListener(this));
        disableButton.addActionListener(new DisableActionListener(this));
        addButton.addActionListener(new AddActionListener(this));
        editButton.setEnabled(false);
        editButton.addActionListener(new EditActionListener(this));
        deleteButton.setEnabled(false);
        deleteButton.addActionListener(new DeleteActionListener(this));
    }

    /**
     * Single selection lets each action use getSelectedRow alone. Fixed column order keeps the
     * columns in the order the model defines.
     */
    private void configureTable() {
        table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        table.getTableHeader().setReorderingAllowed(false);
    }

    /**
     * Adds the enable and disable pair first and then the add, edit and delete group. The
     * constraint strings control the gaps and alignment.
     */
    private JComponent createButtonPanel() {
        JPanel panel = new JPanel(new MigLayout(
                messageKeys[14],
                messageKeys[17],
                ""
        ));
        panel.add(enableButton, messageKeys[16]);
        panel.add(disableButton);
        panel.add(addButton, messageKeys[15]);
        panel.add(editButton);
        panel.add(deleteButton);
        return panel;
    }

    /**
     * Compares by index, so the selected row itself is never counted.
     */
    private boolean hasOtherEnabled(int selected) {
        for (int i = 0, count = administrators.size(); i < count; ++i) {
            if (administrators.get(i).isEnabled() && i != selected) {
                return true;
            }
        }
        return false;
    }

    /**
     * Assumes the table still uses the AdministratorTableModel installed by the field initializer.
     */
    private void refreshTable() {
        ((AdministratorTableModel) table.getModel()).fireTableDataChanged();
    }

    // Prepares an encoded string constant for decoding
    private static char[] toKeyChars(String value) {
        char[] chars = value.toCharArray();
        if (chars.length == 1)
            chars[0] ^= 0x7a;
        return chars;
    }

    // Decodes an encoded string constant with a repeating five-value XOR key
    private static String decodeString(char[] chars) {
        char[] buffer = chars;
        for (int i = 0, c, l = buffer.length; i < l; i++) {
            int k;
            switch (i % 5) {
                case 0: k = 73; break;
                case 1: k = 124; break;
                case 2: k = 81; break;
                case 3: k = 78; break;
                default: k = 122;
            }
            c = buffer[i];
            c ^= k;
            buffer[i] = (char)c;
        }
        return new String(buffer).intern();
    }

}
