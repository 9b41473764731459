/*
 * Builds a settings tab showing an ordered list of driver strings in a single-selection table with
 * move up, move down, add, edit and remove buttons. Each button reaches a method here through a
 * small listener class. That method passes the selected index or string to the DriverListListener,
 * which must be set before the buttons are used. setItems swaps in a new list and refreshes the
 * table. The enabled buttons follow the selection: edit and remove need a row, move up needs a row
 * above it, and move down a row below it.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.settings.dbdrivers;

import com.elrorio.inet.mft.subsystems.gui.TabProvider;
import com.elrorio.util.Assert;
import com.elrorio.util.Resources;
import com.elrorio.util.event.AbstractEvent;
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

public class DriverListPanel implements TabProvider {

    final Resources resources;
    private final JPanel panel;
    private final JTable table;
    private final JButton moveUpButton;
    private final JButton moveDownButton;
    private final JButton addButton;
    private final JButton editButton;
    private final JButton removeButton;
    /**
     * Starts as an immutable empty list. The panel reads it for sizes and selected strings but
     * never modifies it.
     */
    List<String> items;
    /**
     * Must be set through setListener before any button is used, since the action methods call it
     * without a check.
     */
    private DriverListListener listener;
    public static boolean skipFlag;

    public DriverListPanel() {
        boolean temp = skipFlag;
        resources = new Resources(strings[2]);
        panel = new JPanel();
        // The table model gets this panel, so the panel must be usable as the model's data holder
        // while it is still being constructed.
        table = new JTable(new DbDriverTableModel(this));
        moveUpButton = new JButton();
        moveDownButton = new JButton();
        addButton = new JButton();
        editButton = new JButton();
        removeButton = new JButton();
        // Keeps size checks and lookups valid before the first setItems call.
        items = Collections.emptyList();
        initComponents();
        if (temp) {
            AbstractEvent.flipped = !AbstractEvent.flipped;
        }
    }

    public String getTitle() {
        return resources.getString(strings[3]);
    }

    public JComponent build() {
        // Returns the same panel on every call instead of building a new one.
        return panel;
    }

    public void setListener(DriverListListener listener) {
        Assert.notNull(listener);
        this.listener = listener;
    }

    /**
     * Assert rejects null. The refresh drops the selection, so every selection-dependent button is
     * disabled until the user picks a row again.
     */
    public void setItems(List<String> items) {
        Assert.notNull(items);
        this.items = items;
        refreshTable();
        moveUpButton.setEnabled(false);
        moveDownButton.setEnabled(false);
        editButton.setEnabled(false);
        removeButton.setEnabled(false);
    }

    /**
     * With no selection (-1) the buttons are left as they are. With 3 items, row 0 disables move
     * up and enables move down, row 2 does the reverse and row 1 enables both; edit and remove are
     * on for any row.
     */
    protected void onSelectionChanged() {
        int selectedRow = table.getSelectedRow();
        if (selectedRow != -1) {
            moveUpButton.setEnabled(selectedRow > 0);
            moveDownButton.setEnabled(selectedRow < items.size() - 1);
            editButton.setEnabled(true);
            removeButton.setEnabled(true);
        }
    }

    /**
     * Does nothing for row 0 or no selection (-1). Otherwise the listener gets the old index, and
     * the selection follows the item upward, for example from 2 to 1.
     */
    protected void moveUp() {
        int selectedRow = table.getSelectedRow();
        if (selectedRow > 0) {
            listener.onMoveUp(selectedRow);
            // Changing the selection fires TableSelectionListener, so the button states are
            // recomputed for the new row.
            table.getSelectionModel().setSelectionInterval(selectedRow - 1, selectedRow - 1);
        }
    }

    protected void moveDown() {
        int selectedRow = table.getSelectedRow();
        // The bound uses the current list size: with 4 items, row 3 is ignored and row 1 moves to
        // 2.
        if (selectedRow != -1 && selectedRow < items.size() - 1) {
            listener.onMoveDown(selectedRow);
            table.getSelectionModel().setSelectionInterval(selectedRow + 1, selectedRow + 1);
        }
    }

    protected void add() {
        // Needs no selection, so add is never disabled by the selection logic.
        listener.onAdd();
    }

    protected void edit() {
        int selectedRow = table.getSelectedRow();
        // The selected view row is used directly as the list index for the lookup.
        if (selectedRow != -1) {
            String s = items.get(selectedRow);
            listener.onEdit(s, selectedRow);
        }
    }

    protected void remove() {
        int selectedRow = table.getSelectedRow();
        // Passes only the string, not its index, so the listener finds the entry itself.
        if (selectedRow != -1) {
            String s = items.get(selectedRow);
            listener.onRemove(s);
        }
    }

    private void initComponents() {
        // Buttons are laid out before they get their texts. disableButtons runs last, so the tab
        // starts with only add enabled.
        initTable();
        layoutPanel();
        setupButtons();
        registerListeners();
        disableButtons();
    }

    private void initTable() {
        configureTable();
    }

    private void layoutPanel() {
        // Places the scrolled table and the button row with a 12-pixel vertical gap between them.
        panel.setLayout(new BorderLayout(0, 12));
        panel.add(new JScrollPane(table), strings[0]);
        panel.add(createButtonPanel(), strings[1]);
        panel.setBorder(UITools.createRecommendedBorder());
    }

    private void setupButtons() {
        moveUpButton.setText(resources.getString(strings[10]));
        moveUpButton.setMnemonic(resources.getChar(strings[16]));
        moveDownButton.setText(resources.getString(strings[17]));
        moveDownButton.setMnemonic(resources.getChar(strings[8]));
        // Matched after the texts are set, so the widths fit the longer label of each group.
        UITools.makeSameWidth(moveUpButton, moveDownButton);
        addButton.setText(resources.getString(strings[12]));
        addButton.setMnemonic(resources.getChar(strings[11]));
        editButton.setText(resources.getString(strings[9]));
        editButton.setMnemonic(resources.getChar(strings[14]));
        removeButton.setText(resources.getString(strings[13]));
        removeButton.setMnemonic(resources.getChar(strings[15]));
        UITools.makeSameWidth(addButton, editButton, removeButton);
    }

    private void registerListeners() {
        // Selection changes drive onSelectionChanged, which keeps the button states in step with
        // the selected row.
        table.getSelectionModel().addListSelectionListener(new TableSelectionListener(this));
        moveUpButton.addActionListener(new MoveUpListener(this));
        moveDownButton.addActionListener(new MoveDownListener(this));
        addButton.addActionListener(new AddListener(this));
        editButton.addActionListener(new EditListener(this));
        removeButton.addActionListener(new RemoveListener(this));
    }

    private void disableButtons() {
        moveUpButton.setEnabled(false);
        moveDownButton.setEnabled(false);
        editButton.setEnabled(false);
        removeButton.setEnabled(false);
    }

    private void configureTable() {
        // Single selection means that getSelectedRow names the one row that every action uses.
        table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // Fixed column order, so what the user sees matches the model's column order.
        table.getTableHeader().setReorderingAllowed(false);
    }

    private JPanel createButtonPanel() {
        // The move buttons and the add, edit and remove group sit in one MigLayout row. The
        // constraints on move up and add separate the two groups.
        JPanel panel = new JPanel(new MigLayout(strings[4], strings[5], ""));
        panel.add(moveUpButton, strings[7]);
        panel.add(moveDownButton);
        panel.add(addButton, strings[6]);
        panel.add(editButton);
        panel.add(removeButton);
        return panel;
    }

    private void refreshTable() {
        ((DbDriverTableModel) table.getModel()).fireTableDataChanged();
    }
    private static final String[] strings;
    static{

        // Decoded once at class load. The indices used above depend on this exact order of 18
        // entries.
        char[][] chars = {

                /* 0 */ decodeChars(""),
                /* 1 */
                decodeChars(""),
                /* 2 */
                decodeChars(""),
                /* 3 */
                decodeChars(""),
                /* 4 */
                decodeChars(""),
                /* 5 */
                decodeChars(""),
                /* 6 */
                decodeChars(""),
                /* 7 */
                decodeChars(""),
                /* 8 */
                decodeChars(""),
                /* 9 */
                decodeChars(""),
                /* 10 */
                decodeChars(""),
                /* 11 */
                decodeChars(""),
                /* 12 */
                decodeChars(""),
                /* 13 */
                decodeChars(""),
                /* 14 */
                decodeChars(""),
                /* 15 */
                decodeChars(""),
                /* 16 */
                decodeChars(""),
                /* 17 */
                decodeChars(""),

        };

        strings = new String[chars.length];

        for(int i = 0; i < chars.length; i ++){

            strings[i] = decodeString(chars[i]);

        }


    }
    /**
     * Changes the input only when it is a single character, by XOR with 0x14; longer input passes
     * through unchanged.
     */
    private static char[] decodeChars(String str) {

        char[] chars = str.toCharArray();

        if (chars.length == 1) {

            char c = chars[0];
            c ^= 0x14;
            chars[0] = c;

        }

        return chars;


    }
    /**
     * XORs each char with the five keys in turn, chosen by index modulo 5, so index 5 uses
     * keys[0]. Works in place and interns the result.
     */
    private static String decodeString(char[] chars) {

        char[] keys = {

                /* 0 */ 0x53,
                /* 1 */ 0x1e,
                /* 2 */ 0x78,
                /* 3 */ 0x2d,
                /* 4 */ 0x14

        };

        for (int i = 0, k = chars.length; i < k; i++) {

            char c = chars[i];
            c ^= keys[i % keys.length];

            chars[i] = c;

        }

        return new String(chars).intern();

    }
}
