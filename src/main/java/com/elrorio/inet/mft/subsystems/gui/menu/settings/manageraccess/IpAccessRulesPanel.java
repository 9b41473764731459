/*
 * Builds a settings tab with an optional timeout, an optional retry count with a lockout time, and
 * a single-selection table of IP access rules with move, add, edit and delete buttons. Button and
 * selection events reach this class through small listener classes, each holding this panel and
 * calling one protected method, which reads the selected row and hands the work to the
 * AccessRuleActions object. That object must be set with setRuleActions before any button is used.
 * The rule list is kept by reference and shown through RuleTableModel, which reads the rules field
 * directly. The getters and setters convert between the spinner units, seconds and minutes, and
 * milliseconds, and use null to mean the setting is off.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.settings.manageraccess;

import com.elrorio.inet.mft.security.IPAccessRule;
import com.elrorio.inet.mft.subsystems.gui.TabProvider;
import com.elrorio.util.Assert;
import com.elrorio.util.Resources;
import com.elrorio.util.gui.elements.IntegerSpinner;
import com.elrorio.util.gui.tools.EnablingController;
import com.elrorio.util.gui.tools.UITools;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.util.Collections;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;

import net.miginfocom.swing.MigLayout;

public class IpAccessRulesPanel implements TabProvider {
    /**
     * Conversion factors between the spinner units and the millisecond values the getters and
     * setters exchange; a minute is 60 * 1000 = 60000 ms.
     */
    private static final long millisPerSecond = 1000;
    private static final long millisPerMinute = 60 * millisPerSecond;
    final Resources resources;
    private final JPanel panel;
    private final JCheckBox timeoutCheckBox;
    private final IntegerSpinner timeoutSpinner;
    private final JLabel timeoutLabel;
    private final JCheckBox retryCheckBox;
    private final IntegerSpinner retrySpinner;
    private final JLabel retryLabel;
    private final IntegerSpinner lockoutSpinner;
    private final JLabel lockoutLabel;
    private final JTable rulesTable;
    private final JButton moveUpButton;
    private final JButton moveDownButton;
    private final JButton addButton;
    private final JButton editButton;
    private final JButton deleteButton;
    /**
     * Receives every rule change; it is null until setRuleActions runs, and add, edit, delete and
     * both moves use it without a null check.
     */
    private AccessRuleActions ruleActions;
    /**
     * Package-visible so RuleTableModel can read rows from it directly; it starts as an immutable
     * empty list, so the table has zero rows before setRules.
     */
    List<IPAccessRule> rules;

    public IpAccessRulesPanel() {
        resources = new Resources(resourceKeys[26]);
        panel = new JPanel();
        timeoutCheckBox = new JCheckBox();
        timeoutSpinner = new IntegerSpinner(1L, 10L, 1L, 1L);
        timeoutLabel = new JLabel();
        retryCheckBox = new JCheckBox();
        retrySpinner = new IntegerSpinner(1L, 10L, 1L, 3L);
        retryLabel = new JLabel();
        lockoutSpinner = new IntegerSpinner(1L, 10L, 1L, 1L);
        lockoutLabel = new JLabel();
        // JTable builds its columns from the model at construction and asks it for column names,
        // which use resources, so resources must be assigned before this line.
        rulesTable = new JTable(new RuleTableModel(this));
        moveUpButton = new JButton();
        moveDownButton = new JButton();
        addButton = new JButton();
        editButton = new JButton();
        deleteButton = new JButton();
        rules = Collections.emptyList();
        // Runs last, so every component field already exists when it is configured, laid out and
        // wired.
        initComponents();
    }

    @Override
    public String getTitle() {
        return resources.getString(resourceKeys[24]);
    }

    @Override
    public JComponent build() {
        return panel;
    }

    public void setRuleActions(AccessRuleActions ruleActions) {
        Assert.notNull(ruleActions);
        this.ruleActions = ruleActions;
    }

    /**
     * The list is kept, not copied, and the model reads it on every call, so changes made to it
     * later show only after another refresh.
     */
    public void setRules(List<IPAccessRule> rules) {
        this.rules = rules;
        refreshTable();
    }

    public Long getTimeout() {
        // An unchecked box gives null; otherwise the spinner's seconds become milliseconds, e.g. a
        // value of 5 gives 5000.
        return timeoutCheckBox.isSelected() ? (Long)(timeoutSpinner.getLongValue() * millisPerSecond) : null;
    }

    public void setTimeout(Long timeout) {
        timeoutCheckBox.setSelected(timeout != null);
        // Null unchecks the box and resets the spinner to 1; otherwise integer division drops
        // partial seconds, e.g. 2500 ms shows as 2.
        timeoutSpinner.setLongValue(timeout != null ? (timeout / millisPerSecond) : 1);
    }

    public Integer getRetryCount() {
        // Null when the retry box is unchecked, otherwise the spinner value unchanged.
        return retryCheckBox.isSelected() ? Integer.valueOf(retrySpinner.getIntValue()) : null;
    }

    public void setRetryCount(Integer retryCount) {
        retryCheckBox.setSelected(retryCount != null);
        // Null unchecks the box and resets the spinner to the default of 3.
        retrySpinner.setIntValue(retryCount != null ? retryCount : 3);
    }

    public Long getLockout() {
        // Gated by the retry check box, the same box bindListeners hands the lockout spinner to;
        // minutes become milliseconds, e.g. 3 gives 180000.
        return retryCheckBox.isSelected() ? (Long)(lockoutSpinner.getLongValue() * millisPerMinute) : null;
    }

    public void setLockout(Long lockout) {
        // Leaves every check box alone, so whether the lockout is reported depends on
        // setRetryCount; null resets the spinner to 1, and 90000 ms shows as 1 by integer
        // division.
        lockoutSpinner.setLongValue(lockout != null ? (lockout / millisPerMinute) : 1);
    }

    protected void onSelectionChanged() {
        // Under single selection this is the whole selection, or -1 when no row is selected.
        int selectedRow = rulesTable.getSelectedRow();
        // With no selection the buttons keep whatever enabled state they had.
        if (selectedRow != -1) {
            moveUpButton.setEnabled(selectedRow > 0);
            // Down stays off for the last row, e.g. index 4 when there are 5 rules.
            moveDownButton.setEnabled(selectedRow < rules.size() - 1);
            editButton.setEnabled(true);
            deleteButton.setEnabled(true);
        }
    }

    protected void moveUp() {
        int selectedRow = rulesTable.getSelectedRow();
        if (selectedRow > 0) {
            ruleActions.moveRuleUp(selectedRow);
            // The selection follows the rule to the row above; it is set after the call, so a
            // refresh caused by that call, which clears the table selection, does not undo it.
            rulesTable.getSelectionModel().setSelectionInterval(selectedRow - 1, selectedRow - 1);
        }
    }

    protected void moveDown() {
        int selectedRow = rulesTable.getSelectedRow();
        // Needs a selected row that is not the last, e.g. with 3 rules only indices 0 and 1 pass.
        if (selectedRow != -1 && selectedRow < rules.size() - 1) {
            ruleActions.moveRuleDown(selectedRow);
            rulesTable.getSelectionModel().setSelectionInterval(selectedRow + 1, selectedRow + 1);
        }
    }

    protected void add() {
        ruleActions.add();
    }

    protected void edit() {
        int selectedRow = rulesTable.getSelectedRow();
        if (selectedRow != -1) {
            // No sorter is set, so each table row is the same position in the list, and the row
            // index can index rules directly.
            IPAccessRule rule = rules.get(selectedRow);
            ruleActions.editRule(rule, selectedRow);
        }
    }

    protected void delete() {
        int selectedRow = rulesTable.getSelectedRow();
        if (selectedRow != -1) {
            // Only the rule object is handed over, not its row index, so the handler has to locate
            // the rule itself.
            IPAccessRule rule = rules.get(selectedRow);
            ruleActions.deleteRule(rule);
        }
    }

    private void initComponents() {
        // The column setup comes first and the button disabling last, because the table starts
        // with no selected row.
        initTable();
        layoutMainPanel();
        applyTexts();
        bindListeners();
        disableButtons();
    }

    private void initTable() {
        configureTable();
    }

    private void layoutMainPanel() {
        // No horizontal gap and a 12-pixel vertical gap between the settings area and the rules
        // area.
        panel.setLayout(new BorderLayout(0, 12));
        // Both placement constraints come from resourceKeys entries rather than BorderLayout
        // constants.
        panel.add(buildSettingsPanel(), resourceKeys[25]);
        panel.add(buildRulesPanel(), resourceKeys[22]);
        panel.setBorder(UITools.createRecommendedBorder());
    }

    private void applyTexts() {
        timeoutCheckBox.setText(resources.getString(resourceKeys[5]));
        timeoutLabel.setText(resources.getString(resourceKeys[0]));
        retryCheckBox.setText(resources.getString(resourceKeys[1]));
        retryLabel.setText(resources.getString(resourceKeys[14]));
        lockoutLabel.setText(resources.getString(resourceKeys[12]));
        moveUpButton.setText(resources.getString(resourceKeys[8]));
        // Each mnemonic is read as a single character from the resources.
        moveUpButton.setMnemonic(resources.getChar(resourceKeys[11]));
        moveDownButton.setText(resources.getString(resourceKeys[10]));
        moveDownButton.setMnemonic(resources.getChar(resourceKeys[2]));
        // Width matching runs after the texts are set, once for the two move buttons and once for
        // the three edit buttons as separate groups.
        UITools.makeSameWidth(moveUpButton, moveDownButton);
        addButton.setText(resources.getString(resourceKeys[4]));
        addButton.setMnemonic(resources.getChar(resourceKeys[13]));
        editButton.setText(resources.getString(resourceKeys[9]));
        editButton.setMnemonic(resources.getChar(resourceKeys[6]));
        deleteButton.setText(resources.getString(resourceKeys[7]));
        deleteButton.setMnemonic(resources.getChar(resourceKeys[3]));
        UITools.makeSameWidth(addButton, editButton, deleteButton);
    }

    private void bindListeners() {
        // The timeout box is handed only its spinner, while the retry box is handed both the retry
        // and lockout spinners, which matches getLockout's use of the retry box.
        new EnablingController(timeoutCheckBox, new JComponent[]{timeoutSpinner});
        new EnablingController(retryCheckBox, new JComponent[]{retrySpinner, lockoutSpinner});
        rulesTable.getSelectionModel().addListSelectionListener(new RuleSelectionListener(this));
        moveUpButton.addActionListener(new MoveUpListener(this));
        moveDownButton.addActionListener(new MoveDownListener(this));
        addButton.addActionListener(new AddRuleListener(this));
        editButton.addActionListener(new EditRuleListener(this));
        deleteButton.addActionListener(new DeleteRuleListener(this));
    }

    private void disableButtons() {
        moveUpButton.setEnabled(false);
        moveDownButton.setEnabled(false);
        editButton.setEnabled(false);
        deleteButton.setEnabled(false);
    }

    private void configureTable() {
        // Single selection lets every action treat getSelectedRow as the only selected row.
        rulesTable.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        rulesTable.setIntercellSpacing(new Dimension(0, 0));
        rulesTable.getTableHeader().setReorderingAllowed(false);
        // Columns 0 and 2 already exist because JTable created them from the model's three
        // columns; both get a minimum and preferred width of 10, leaving column 1 at its default.
        rulesTable.getColumnModel().getColumn(0).setMinWidth(10);
        rulesTable.getColumnModel().getColumn(0).setPreferredWidth(10);
        rulesTable.getColumnModel().getColumn(2).setMinWidth(10);
        rulesTable.getColumnModel().getColumn(2).setPreferredWidth(10);
    }

    private Component buildSettingsPanel() {
        // The layout, column and row constraints for MigLayout all come from resourceKeys entries.
        JPanel settingsPanel = new JPanel(new MigLayout(resourceKeys[21], resourceKeys[20], resourceKeys[18]));
        settingsPanel.add(timeoutCheckBox);
        settingsPanel.add(timeoutSpinner, resourceKeys[19]);
        settingsPanel.add(timeoutLabel, resourceKeys[17]);
        settingsPanel.add(retryCheckBox);
        settingsPanel.add(retrySpinner, resourceKeys[16]);
        settingsPanel.add(retryLabel);
        settingsPanel.add(lockoutSpinner, resourceKeys[15]);
        settingsPanel.add(lockoutLabel, resourceKeys[17]);
        return settingsPanel;
    }

    private JComponent buildRulesPanel() {
        JPanel rulesPanel = new JPanel(new BorderLayout(0, 12));
        rulesPanel.add(new JScrollPane(rulesTable), resourceKeys[22]);
        rulesPanel.add(buildButtonPanel(), resourceKeys[23]);
        return rulesPanel;
    }

    private JPanel buildButtonPanel() {
        JPanel buttonPanel = new JPanel(new MigLayout(resourceKeys[21], resourceKeys[28], ""));
        buttonPanel.add(moveUpButton, resourceKeys[27]);
        buttonPanel.add(moveDownButton);
        buttonPanel.add(addButton, resourceKeys[29]);
        buttonPanel.add(editButton);
        buttonPanel.add(deleteButton);
        return buttonPanel;
    }

    /**
     * A full data change makes JTable read every row from RuleTableModel again and drop its
     * current selection.
     */
    private void refreshTable() {
        ((RuleTableModel) rulesTable.getModel()).fireTableDataChanged();
    }

    /**
     * Strings used as resource keys and as layout constraints, each built once at class load by
     * toXorChars and then xorDecode; the code refers to them by fixed index.
     */
    private static final String[] resourceKeys = {
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars(""))
    };

    /**
     * Only an input of exactly one char is changed, with that char XORed with 48; empty and longer
     * inputs come back as their plain char arrays.
     */
    private static char[] toXorChars(String source) {
        char[] chars = source.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 48;
        }
        return chars;
    }

    /**
     * Each char is XORed in place with a key chosen by its position modulo 5, so the key sequence
     * repeats every five chars; the result is interned, so equal strings share one pooled
     * instance.
     */
    private static String xorDecode(char[] codeChars) {
        for (int i = 0, codeCharsLength = codeChars.length; i < codeCharsLength; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 100;
                    break;
                case 1:
                    key = 101;
                    break;
                case 2:
                    key = 54;
                    break;
                case 3:
                    key = 98;
                    break;
                default:
                    key = 48;
                    break;
            }
            codeChars[i] = (char) (codeChars[i] ^ key);
        }
        return new String(codeChars).intern();
    }
}
