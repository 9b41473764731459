/*
 * Builds a panel with a checkbox that enables two integer spinners for thread count and event
 * queue size, a single-selection table of name/value rows, add/edit/remove buttons and a pair of
 * move buttons. Button clicks are forwarded to a TriggerEventListener, which must be set first.
 * The listener in turn changes the panel through addEntry, updateEntry, removeEntry and
 * setEntries. Each of these changes the shared entries map and calls refresh, which rebuilds rows
 * as a sorted list of pairs and fires a data change on the PairTableModel.
 */
package com.elrorio.inet.mft.management.client.gui.domain.triggers;

import com.elrorio.inet.mft.TriggerServiceConfiguration.TriggersExecutionParameters;
import com.elrorio.util.Assert;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.Pair;
import com.elrorio.util.Resources;
import com.elrorio.util.gui.elements.IntegerSpinner;
import com.elrorio.util.gui.tools.Enabler;
import com.elrorio.util.gui.tools.UITools;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;

import net.miginfocom.swing.MigLayout;

/**
 * Trigger settings panel: execution limits and a table of name/value entries
 */
public class TriggerSettingsPanel {

    final Resources resources;
    private final JPanel panel;
    private final JCheckBox enableCheckBox;
    private final IntegerSpinner threadCountSpinner;
    private final JLabel queueSizeLabel;
    private final IntegerSpinner queueSizeSpinner;
    private final JTable table;
    private final JButton addButton;
    private final JButton editButton;
    private final JButton removeButton;
    private final JButton moveUpButton;
    private final JButton moveDownButton;
    private TriggerEventListener listener;
    /**
     * Held by reference from setEntries: the entry methods write into the caller's map, and
     * getEntries returns that same map.
     */
    private Map<String, String> entries;
    /**
     * Sorted list rebuilt on every refresh; package-private, and the selected-name and
     * selected-value getters index into it directly.
     */
    List<Pair<String, String>> rows;
    /**
     * Static, so setting it affects every instance; read by refresh and setExecutionParameters.
     */
    public static boolean quickMode;
    private static final String[] strings = {decode(toChars("")),
            decode(toChars("")), decode(toChars("")),
            decode(toChars("")), decode(toChars("")),
            decode(toChars("")), decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")), decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")), decode(toChars("")), decode(toChars("")),
            decode(toChars("")), decode(toChars("")),
            decode(toChars("")), decode(toChars("")),
            decode(toChars("")), decode(toChars("")),
            decode(toChars("")), decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")), decode(toChars(""))};

    public TriggerSettingsPanel() {
        resources = new Resources(strings[25]);
        panel = new JPanel();
        enableCheckBox = new JCheckBox();
        threadCountSpinner = new IntegerSpinner(1L, 1000L, 1L, 50L);
        queueSizeLabel = new JLabel();
        queueSizeSpinner = new IntegerSpinner(1L, 1000L, 1L, 100L);
        table = new JTable(new PairTableModel(this));
        addButton = new JButton();
        editButton = new JButton();
        removeButton = new JButton();
        moveUpButton = new JButton();
        moveDownButton = new JButton();
        initialize();
    }

    private void initialize() {
        layoutPanel();
        bindActions();
        applyTexts();
    }

    private void layoutPanel() {
        panel.setLayout(new BorderLayout());
        panel.add(createExecutionPanel(), strings[12]);
        panel.add(createMoveButtons(), strings[13]);
    }

    private JPanel createExecutionPanel() {
        JPanel executionPanel = new JPanel(new MigLayout(strings[18], strings[16], strings[17]));
        executionPanel.add(enableCheckBox, strings[15]);
        executionPanel.add(threadCountSpinner, strings[14]);
        executionPanel.add(queueSizeLabel);
        executionPanel.add(queueSizeSpinner, strings[19]);
        executionPanel.add(createTablePanel(), strings[20]);
        executionPanel.setBorder(UITools.createDataBorder());
        return executionPanel;
    }

    private JComponent createTablePanel() {
        JPanel tablePanel = new JPanel(new BorderLayout(0, 12));
        configureTable();
        tablePanel.add(new JScrollPane(table), strings[12]);
        tablePanel.add(createTableButtons(), strings[13]);
        return tablePanel;
    }

    private void configureTable() {
        table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        table.setIntercellSpacing(new Dimension(0, 0));
        table.getTableHeader().setReorderingAllowed(false);
    }

    private JComponent createTableButtons() {
        JPanel buttonPanel = new JPanel(new MigLayout(strings[18], strings[21], ""));
        buttonPanel.add(addButton, strings[22]);
        buttonPanel.add(editButton);
        buttonPanel.add(removeButton);
        return buttonPanel;
    }

    private JComponent createMoveButtons() {
        JPanel buttonPanel = new JPanel(new MigLayout(strings[18], strings[21], ""));
        buttonPanel.add(moveUpButton, strings[24]);
        buttonPanel.add(moveDownButton);
        buttonPanel.setBorder(UITools.createRecommendedBorder());
        return buttonPanel;
    }

    private void bindActions() {
        // The spinners and queue label start disabled to match the unchecked checkbox before
        // Enabler.bind ties them to it.
        threadCountSpinner.setEnabled(false);
        queueSizeLabel.setEnabled(false);
        queueSizeSpinner.setEnabled(false);
        Enabler.bind(enableCheckBox, threadCountSpinner, queueSizeLabel, queueSizeSpinner);
        table.getSelectionModel().addListSelectionListener(new TriggerSelectionListener(this));
        addButton.addActionListener(new TriggerSecondListener(this));
        // Edit and remove start disabled; updateButtonState switches them on and off with the
        // table selection.
        editButton.setEnabled(false);
        editButton.addActionListener(new TriggerThirdListener(this));
        removeButton.setEnabled(false);
        removeButton.addActionListener(new TriggerFourthListener(this));
        moveUpButton.addActionListener(new TriggerFifthListener(this));
        moveDownButton.addActionListener(new ButtonActionListener(this));
    }

    protected void updateButtonState() {
        // Because configureTable sets SINGLE_SELECTION, getSelectedRow is -1 only when no row is
        // selected.
        boolean hasSelection = table.getSelectedRow() != -1;
        editButton.setEnabled(hasSelection);
        removeButton.setEnabled(hasSelection);
    }

    protected void onAdd() {
        // Each on* handler forwards to the listener from setListener, so setListener must be
        // called before any button is used.
        listener.onCreate(this);
    }

    protected void onEdit() {
        listener.onEdit(this);
    }

    protected void onRemove() {
        listener.onDelete(this);
    }

    protected void onMoveUp() {
        // Move up maps to the listener's onEnable and move down to onDisable.
        listener.onEnable(this);
    }

    protected void onMoveDown() {
        listener.onDisable(this);
    }

    private void applyTexts() {
        enableCheckBox.setText(resources.getString(strings[10]));
        queueSizeLabel.setText(resources.getString(strings[7]));
        addButton.setText(resources.getString(strings[6]));
        addButton.setMnemonic(resources.getChar(strings[3]));
        editButton.setText(resources.getString(strings[1]));
        editButton.setMnemonic(resources.getChar(strings[2]));
        removeButton.setText(resources.getString(strings[4]));
        removeButton.setMnemonic(resources.getChar(strings[0]));
        UITools.makeSameWidth(addButton, editButton, removeButton);
        moveUpButton.setText(resources.getString(strings[8]));
        moveUpButton.setMnemonic(resources.getChar(strings[5]));
        moveDownButton.setText(resources.getString(strings[11]));
        moveDownButton.setMnemonic(resources.getChar(strings[9]));
        UITools.makeSameWidth(moveUpButton, moveDownButton);
    }

    public String getTitle() {
        return resources.getString(strings[23]);
    }

    public JComponent getComponent() {
        return panel;
    }

    public void setListener(TriggerEventListener eventListener) {
        Assert.notNull(eventListener);
        listener = eventListener;
    }

    public TriggersExecutionParameters getExecutionParameters() {
        // Returns null while the checkbox is unchecked; otherwise, for example, spinners at 50 and
        // 100 give parameters with thread count 50 and queue size 100.
        return enableCheckBox.isSelected() ? new TriggersExecutionParameters(
                threadCountSpinner.getIntValue(),
                queueSizeSpinner.getIntValue()) : null;
    }

    public void setExecutionParameters(TriggersExecutionParameters parameters) {
        if (parameters == null) {
            // With quickMode off, a null argument unchecks the box and returns, leaving the
            // spinner values as they were.
            enableCheckBox.setSelected(false);
            if (!quickMode) return;
        }
        // Non-null parameters check the box and copy both limits into the spinners.
        enableCheckBox.setSelected(true);
        threadCountSpinner.setIntValue(parameters.getMaxThreadCount());
        queueSizeSpinner.setIntValue(parameters.getMaxEventQueueSize());
    }

    public String getSelectedName() {
        int index = table.getSelectedRow();
        // Uses the selected index directly on rows, so it requires a selected row.
        return rows.get(index).first;
    }

    public String getSelectedValue() {
        int index = table.getSelectedRow();
        return rows.get(index).second;
    }

    public void addEntry(String name, String value) {
        // addEntry and updateEntry both put into the map, so adding a name that already exists
        // replaces its value instead of adding a second row.
        entries.put(name, value);
        refresh();
    }

    public void updateEntry(String name, String value) {
        entries.put(name, value);
        refresh();
    }

    public void removeEntry(String name) {
        // Removing a name that is not in the map leaves the map unchanged but still refreshes the
        // table.
        entries.remove(name);
        refresh();
    }

    public Map<String, String> getEntries() {
        return entries;
    }

    public void setEntries(Map<String, String> entries) {
        // Must be given a non-null map before any other entry method runs, because they and
        // refresh all dereference entries.
        this.entries = entries;
        refresh();
    }

    private void refresh() {
        boolean experimental = quickMode;
        // A new list is built each time, so any earlier reference to rows keeps the old contents.
        rows = CollectionTools.newList();
        for (Map.Entry<String, String> entry : entries.entrySet()) {
            rows.add(Pair.pair(entry.getKey(), entry.getValue()));
            if (experimental) break;
        }
        // Row order comes from PairFirstComparator rather than from the map's iteration order.
        sortRows();
        // Fired last, so the model is notified only after the list is complete and sorted.
        fireRowsChanged();
    }

    private void sortRows() {
        Collections.sort(rows, new PairFirstComparator(this));
    }

    private PairTableModel getTableModel() {
        return (PairTableModel) table.getModel();
    }

    private void fireRowsChanged() {
        getTableModel().fireTableDataChanged();
    }

    // Strings are stored XOR-scrambled and decoded when the class loads.
    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        // Only a one-char input gets this extra XOR with 0x72 before decode runs.
        if (chars.length == 1) {
            chars[0] ^= 0x72;
        }
        return chars;
    }

    private static String decode(char[] chars) {
        // Five-key XOR cycle with keys 16, 61, 40, 16 and 114 for index % 5 equal to 0 through 4;
        // indexes 0 and 3 share a key.
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 16;
                    break;
                case 1:
                    key = 61;
                    break;
                case 2:
                    key = 40;
                    break;
                case 3:
                    key = 16;
                    break;
                default:
                    key = 114;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars).intern();
    }

}
