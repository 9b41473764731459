/*
 * Builds the DLP rules tab, a single-selection table above a row of Add, Edit and Delete buttons.
 * Button and selection events reach onAdd, onEdit, onDelete and onSelectionChanged through small
 * listener classes. The first three forward to the controller, which must be set through
 * setController before any button is used. setRules sorts the given list in place by name and
 * keeps that list, so a table row index is used directly as an index into it.
 */
package com.elrorio.inet.mft.subsystems.gui.domain.dlp;

import com.elrorio.inet.mft.DlpRule;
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

public class DlpRulesPanel implements TabProvider {

    //presentation
    final Resources resources = new Resources(strings[0]);
    private final JPanel panel = new JPanel();
    private final JTable table = new JTable(new RuleTableModel(this));
    private final JButton addButton = new JButton();
    private final JButton editButton = new JButton();
    private final JButton deleteButton = new JButton();
    private DlpRulesController controller;

    /**
     * Empty and immutable until the first setRules, and afterwards it is the caller's list, sorted
     * in place.
     */
    List<DlpRule> rules = Collections.emptyList();

    public static boolean confirmed;

    //strings, stored masked and decoded on class load
    private static final String[] strings = new String[]{
            decode(unmask("")),
            decode(unmask("")),
            decode(unmask("")),
            decode(unmask("")),
            decode(unmask("")),
            decode(unmask("")),
            decode(unmask("")),
            decode(unmask("")),
            decode(unmask("")),
            decode(unmask("")),
            decode(unmask("")),
            decode(unmask("")),
            decode(unmask(""))
    };

    public DlpRulesPanel() {
        initComponents();
    }

    public String getTitle() {
        return resources.getString(strings[3]);
    }

    public JComponent build() {
        return panel;
    }

    public void setController(DlpRulesController controller) {
        Assert.notNull(controller);
        this.controller = controller;
    }

    public void setRules(List<DlpRule> rules) {
        Assert.notNull(rules);
        // Sorting mutates the caller's list, so the presenter's list is in the same order that the
        // table shows.
        Collections.sort(rules, new DlpRule.NameComparator());
        this.rules = rules;
        refreshTable();
        // Edit and Delete stay off after each refresh until the user selects a row again.
        editButton.setEnabled(false);
        deleteButton.setEnabled(false);
    }

    //view actions
    protected void onSelectionChanged() {
        // This only enables the buttons, and disabling is left to setRules and disableActions.
        if (table.getSelectedRow() != -1) {
            editButton.setEnabled(true);
            deleteButton.setEnabled(true);
        }
    }

    protected void onAdd() {
        controller.addRule();
    }

    protected void onEdit() {
        int selectedRow = table.getSelectedRow();
        if (selectedRow != -1) {
            // No RowSorter is installed, so the row index matches the list order that setRules
            // established by sorting before refreshing.
            DlpRule selectedRule = rules.get(selectedRow);
            controller.editRule(selectedRule);
        }
    }

    protected void onDelete() {
        int selectedRow = table.getSelectedRow();
        if (selectedRow != -1) {
            DlpRule selectedRule = rules.get(selectedRow);
            controller.confirmRemoveRule(selectedRule);
        }
    }

    //initialization
    private void initComponents() {
        // initTable must come before initPanel, which wraps the table in a scroll pane, and button
        // texts can be set later because the button panel holds the same button objects.
        initTable();
        initPanel();
        initButtons();
        initListeners();
        disableActions();
    }

    private void initTable() {
        configureTable();
    }

    private void initPanel() {
        // Horizontal gap 0 and a vertical gap of 12 pixels between the table and the button row.
        panel.setLayout(new BorderLayout(0, 12));
        panel.add(new JScrollPane(table), strings[1]);
        panel.add(createButtonPanel(), strings[2]);
        panel.setBorder(UITools.createRecommendedBorder());
    }

    private void initButtons() {
        addButton.setText(resources.getString(strings[12]));
        addButton.setMnemonic(resources.getChar(strings[9]));
        editButton.setText(resources.getString(strings[8]));
        editButton.setMnemonic(resources.getChar(strings[10]));
        deleteButton.setText(resources.getString(strings[11]));
        deleteButton.setMnemonic(resources.getChar(strings[7]));
        // Runs after the texts are set, since the widths depend on them.
        UITools.makeSameWidth(addButton, editButton, deleteButton);
    }

    private void initListeners() {
        table.getSelectionModel().addListSelectionListener(new DlpSelectionListener(this));
        addButton.addActionListener(new DlpAddListener(this));
        editButton.addActionListener(new DlpEditListener(this));
        deleteButton.addActionListener(new DlpDeleteListener(this));
    }

    private void disableActions() {
        editButton.setEnabled(false);
        deleteButton.setEnabled(false);
    }

    private void configureTable() {
        table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        table.getTableHeader().setReorderingAllowed(false);
    }

    private JPanel createButtonPanel() {
        // The third MigLayout argument is the row constraint, left empty.
        JPanel buttonPanel = new JPanel(new MigLayout(strings[4], strings[6], ""));
        buttonPanel.add(addButton, strings[5]);
        buttonPanel.add(editButton);
        buttonPanel.add(deleteButton);
        return buttonPanel;
    }

    /**
     * Tells the table to re-read every row from the model.
     */
    private void refreshTable() {
        ((RuleTableModel) table.getModel()).fireTableDataChanged();
    }

    private static char[] unmask(String value) {
        char[] chars = value.toCharArray();
        // Only single-character values get this extra XOR.
        if (chars.length == 1) {
            chars[0] ^= 0x72;
        }
        return chars;
    }

    private static String decode(char[] chars) {
        // Each character is XORed with a key picked by its position modulo 5, so index 7 uses the
        // same key as index 2, and the result is interned.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 6;
                    break;
                case 1:
                    key = 63;
                    break;
                case 2:
                    key = 42;
                    break;
                case 3:
                    key = 97;
                    break;
                default:
                    key = 114;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
