/*
 * Builds a settings tab that shows substitution rules in a single-selection table, with add, edit
 * and remove buttons beneath it. The table model is built with a reference to this panel, and
 * setRules swaps in a new rules list and refreshes the table. Button clicks come back through
 * small listener classes to onAdd, onEdit and onRemove, which forward to the TableListener given
 * to setListener, so that listener must be set before any button is pressed. Edit and remove start
 * disabled and are enabled only while a row is selected, kept in step by a selection listener that
 * calls updateButtons.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.settings.failover;

import com.elrorio.inet.mft.IPRuleSubstitutor;
import com.elrorio.inet.mft.subsystems.gui.TabProvider;
import com.elrorio.util.Assert;
import com.elrorio.util.Resources;
import com.elrorio.util.gui.tools.UITools;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;

import net.miginfocom.swing.MigLayout;

public class FailoverRulesPanel implements TabProvider {

    final Resources resources;
    private final JPanel panel;
    private final SubstitutionTableModel tableModel;
    private final JTable table;
    private final JButton addButton;
    private final JButton editButton;
    private final JButton removeButton;
    /**
     * Package-visible so other classes in this package can read the current list; setRules
     * replaces it.
     */
    List<IPRuleSubstitutor.SubstitutionRule> rules;
    /**
     * Null until setListener is called; onAdd, onEdit and onRemove dereference it without a check.
     */
    private TableListener listener;
    /**
     * Static and shared by every instance; RuleEditorDialog's constructor raises it by one
     * whenever AbstractEvent.countFlag is set.
     */
    public static int counter;

    public FailoverRulesPanel() {
        // The bundle name comes from the string table below, which is filled when the class loads
        // and therefore before this constructor runs.
        resources = new Resources(encodedStrings[9]);
        panel = new JPanel();
        tableModel = new SubstitutionTableModel(this);
        table = new JTable(tableModel);
        addButton = new JButton();
        editButton = new JButton();
        removeButton = new JButton();
        // Runs last because the layout, listener and text steps all use the components created
        // above.
        initialize();
    }

    public String getTitle() {
        return resources.getString(encodedStrings[11]);
    }

    public JComponent build() {
        return panel;
    }

    public void setListener(TableListener listener) {
        // Assert.notNull rejects a null listener here instead of letting a later button click
        // fail.
        Assert.notNull(listener);

        this.listener = listener;
    }

    public void setRules(List<IPRuleSubstitutor.SubstitutionRule> rules) {
        Assert.notNull(rules);

        // The list is kept by reference, not copied, so the controller's later changes to the same
        // list show in the table after the next fireTableDataChanged.
        this.rules = rules;
        tableModel.fireTableDataChanged();
    }

    public int getSelectedRow() {
        // JTable returns -1 when no row is selected, which hasSelection and updateButtons both
        // test for.
        return table.getSelectedRow();
    }

    protected void onAdd() {
        // No selection check, unlike edit and remove, because adding a rule needs no existing row.
        listener.onCreate(this);
    }

    protected void onEdit() {
        // Guards the callback so the listener never receives -1 as a row index.
        if (hasSelection()) {
            listener.onInsert(this, getSelectedRow());
        }
    }

    protected void onRemove() {
        if (hasSelection()) {
            // Removal is reported through the listener's onUpdate, with the selected row index.
            listener.onUpdate(this, getSelectedRow());
        }
    }

    protected void updateButtons() {
        // Any row index from 0 up enables both buttons; -1, no selection, disables them.
        boolean enabled = getSelectedRow() != -1;
        editButton.setEnabled(enabled);
        removeButton.setEnabled(enabled);
    }

    private void initialize() {
        initTable();
        layoutPanel();
        bindListeners();
        setButtonTexts();
        // Disabling comes last, after the listeners are bound, because the table starts with
        // nothing selected.
        disableButtons();

    }

    private void initTable() {
        configureTable();
    }

    private void layoutPanel() {
        panel.setLayout(new BorderLayout(0, 0));
        // BorderLayout constraint strings from the string table place the table and button panels.
        panel.add(createTablePanel(), encodedStrings[10]);
        panel.add(createButtonPanel(), encodedStrings[12]);
    }

    private void bindListeners() {
        // Each selection change calls updateButtons so that edit and remove follow the selection.
        table.getSelectionModel().addListSelectionListener(new RuleSelectionListener(this));

        addButton.addActionListener(new AddRuleListener(this));
        editButton.addActionListener(new EditRuleListener(this));
        removeButton.addActionListener(new RemoveRuleListener(this));
    }

    private void setButtonTexts() {
        addButton.setText(resources.getString(encodedStrings[2]));
        addButton.setMnemonic(resources.getChar(encodedStrings[0]));

        editButton.setText(resources.getString(encodedStrings[4]));
        editButton.setMnemonic(resources.getChar(encodedStrings[1]));

        removeButton.setText(resources.getString(encodedStrings[5]));
        removeButton.setMnemonic(resources.getChar(encodedStrings[3]));

        // Sizes the three buttons to a common width after their texts are set, since the width
        // depends on those texts.
        UITools.makeSameWidth(addButton, editButton, removeButton);
    }

    private void disableButtons() {
        editButton.setEnabled(false);
        removeButton.setEnabled(false);
    }

    private void configureTable() {
        // Single selection keeps getSelectedRow unambiguous for the edit and remove paths.
        table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        table.setIntercellSpacing(new Dimension(0, 0));
        table.getTableHeader().setReorderingAllowed(false);
    }

    private JComponent createTablePanel() {
        JPanel tablePanel = new JPanel(new BorderLayout(0, 0));
        configureTable();
        // Wrapping the table in a JScrollPane lets long rule lists scroll.
        tablePanel.add(new JScrollPane(table), encodedStrings[10]);
        tablePanel.setBorder(UITools.createRecommendedBorder());
        return tablePanel;
    }

    private JPanel createButtonPanel() {
        // MigLayout takes layout, column and row constraints in that order; the first two come
        // from the string table and the row constraints are empty.
        JPanel buttonPanel = new JPanel(new MigLayout(encodedStrings[7], encodedStrings[8], ""));
        buttonPanel.add(addButton, encodedStrings[6]);
        buttonPanel.add(editButton);
        buttonPanel.add(removeButton);
        buttonPanel.setBorder(UITools.createButtonsBorder());
        return buttonPanel;
    }

    private boolean hasSelection() {
        // Any non-negative row counts as a selection.
        return getSelectedRow() > -1;
    }


//** Decode section **
    private static char[] encodeChars(String s) {
        // A one-character string has its only character XORed with 62; longer strings pass through
        // unchanged.
        char[] chars = s.toCharArray();
        if (chars.length == 1) chars[0]^=62;
        return chars;
    }
    private static String decodeString(char chars[]) {
        int length = chars.length;
        for(int i = 0; i < length; i++) {
            // Each character is XORed with one of five values picked by its index modulo 5; for
            // example, index 7 gives 7 % 5 = 2, so that character is XORed with 71.
            chars[i]^=(i % 5 == 0) ? 77 : (i % 5 == 1 ? 15 : (i % 5 == 2 ? 71 : (i % 5 == 3) ? 30 : 62));
        }
        // Interning returns the shared pooled instance of the resulting string.
        return new String(chars).intern();
    }
    /**
     * Built once when the class loads; each entry is one string passed through both helpers, and
     * the class refers to the entries by index.
     */
    private final static String[] encodedStrings = new String[] {
    		decodeString(encodeChars("")), decodeString(encodeChars("")),
    		decodeString(encodeChars("")), decodeString(encodeChars("")), decodeString(encodeChars("")),
    		decodeString(encodeChars("")), decodeString(encodeChars("")), decodeString(encodeChars("")),
    		decodeString(encodeChars("")),
    		decodeString(encodeChars("")), decodeString(encodeChars("")),
    		decodeString(encodeChars("")), decodeString(encodeChars(""))
    	};
//** End decode **
}
