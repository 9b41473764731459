/*
 * Builds and drives a modal dialog listing data-loss-prevention rule entries in a single-selection
 * table, with buttons to reorder, add, edit and remove rules and to accept or cancel. No editing
 * happens here: each button listener calls a protected method, which reads the selected row and
 * forwards the request to the RuleEntryListener given to show. The table reads the entries list
 * live through RulesTableModel, and this class never changes that list, so the table only reflects
 * an edit after setEntries is called again.
 */
package com.elrorio.inet.mft.subsystems.gui.vfs;

import com.elrorio.inet.vfs.DataLossPrevention;
import com.elrorio.util.Assert;
import com.elrorio.util.Resources;
import com.elrorio.util.gui.elements.ButtomEtchedBorder;
import com.elrorio.util.gui.tools.UITools;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.KeyEvent;
import java.util.Collections;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;

import net.miginfocom.swing.MigLayout;

public class DataLossPreventionDialog {
    /**
     * Initial size; layoutDialog applies it and then centres the dialog on its parent.
     */
    private static final Dimension DIALOG_SIZE = new Dimension(500, 400);

    /**
     * The bundle name and every key used below come from the strings table, which is static and so
     * is built before this initializer runs.
     */
    final Resources resources = new Resources(strings[22]);

    private final JDialog dialog;
    private final JLabel headerLabel;
    private final JTable table;

    private final JButton moveUpButton;
    private final JButton moveDownButton;

    private final JButton addButton;
    private final JButton editButton;
    private final JButton removeButton;

    private final JButton okButton;
    private final JButton cancelButton;

    /**
     * Package-visible so RulesTableModel can read it. It starts as an immutable empty list, so the
     * table shows zero rows until setEntries is called.
     */
    List<DataLossPrevention.Entry> entries;
    /**
     * Set by show before the modal dialog becomes visible, so the button handlers can reach it.
     */
    private RuleEntryListener callback;

    public DataLossPreventionDialog(Component parent) {
        this.dialog = UITools.createDialog(parent);
        headerLabel = new JLabel();

        // The model keeps no copy of its own and reads the entries from this instance whenever the
        // table asks.
        table = new JTable(new RulesTableModel(this));

        moveUpButton = new JButton();
        moveDownButton = new JButton();

        addButton = new JButton();
        editButton = new JButton();
        removeButton = new JButton();

        okButton = new JButton();
        cancelButton = new JButton();

        entries = Collections.emptyList();

        // Runs last because the layout, label and listener steps refer to the table and to all the
        // buttons created above.
        initialize();
    }

    public JDialog getDialog() {
        return dialog;
    }

    /**
     * The callback must be non-null. It is stored before setVisible because a modal dialog blocks
     * inside setVisible until it is hidden or disposed, and every handler fired meanwhile needs
     * it.
     */
    public void show(RuleEntryListener callback) {
        Assert.notNull(callback);
        this.callback = callback;
        dialog.setVisible(true);
    }

    /**
     * dispose releases the window; it leaves entries and callback as they are.
     */
    public void close() {
        dialog.dispose();
    }

    /**
     * Replaces the list the table reads and refreshes the table, then disables the
     * selection-dependent buttons. This is needed because updateButtonStates does nothing when no
     * row is selected.
     */
    public void setEntries(List<DataLossPrevention.Entry> entries) {
        Assert.notNull(entries);
        this.entries = entries;
        fireDataChanged();

        moveUpButton.setEnabled(false);
        moveDownButton.setEnabled(false);

        editButton.setEnabled(false);
        removeButton.setEnabled(false);
    }

    /**
     * With no selection the buttons keep their current state. Example with three entries: row 0
     * enables only move down, row 2 only move up, row 1 both; edit and remove are enabled for any
     * selected row.
     */
    protected void updateButtonStates() {
        int index = table.getSelectedRow();

        if (index != -1) {
            moveUpButton.setEnabled(index > 0);
            moveDownButton.setEnabled(index < entries.size() - 1);

            editButton.setEnabled(true);
            removeButton.setEnabled(true);
        }
    }

    /**
     * Row 0 and no selection (-1) are ignored. The callback reorders the data, and the selection
     * then follows the moved entry to index - 1.
     */
    protected void moveUp() {
        int index = table.getSelectedRow();
        if (index > 0) {
            callback.moveUp(index);
            table.getSelectionModel().setSelectionInterval(index - 1, index - 1);
        }
    }

    protected void moveDown() {
        int index = table.getSelectedRow();
        // The last row and no selection are ignored, and the selection follows the entry to index
        // + 1. The size check uses the current list, so it depends on entries matching the rows
        // the table shows.
        if (index != -1 && index < entries.size() - 1) {
            callback.moveDown(index);
            table.getSelectionModel().setSelectionInterval(index + 1, index + 1);
        }
    }

    /**
     * Needs no selection; the callback decides where the new entry goes.
     */
    protected void addEntry() {
        callback.addEntry();
    }

    protected void editEntry() {
        int position = table.getSelectedRow();
        if (position != -1) {
            // Both the entry and its row are passed so the callback can replace the entry in
            // place.
            DataLossPrevention.Entry entry = entries.get(position);
            callback.editEntry(entry, position);
        }
    }

    protected void deleteEntry() {
        int position = table.getSelectedRow();
        if (position != -1) {
            // Only the entry is passed, not its row, so the callback has to find it itself.
            DataLossPrevention.Entry entry = entries.get(position);
            callback.deleteEntry(entry);
        }
    }

    /**
     * Accept and cancel both leave closing to the callback; neither disposes the dialog here.
     */
    protected void confirm() {
        callback.onAccept(this);
    }

    protected void cancel() {
        callback.onCancel(this);
    }

    private void initialize() {
        // Order matters: layoutDialog installs the content pane that setupShortcuts, called from
        // registerListeners, binds keys on. The buttons start disabled because no row is selected
        // yet.
        configureTable();
        layoutDialog();
        applyLabels();
        registerListeners();
        disableButtons();
    }

    private void configureTable() {
        configureSelection();
    }

    private void layoutDialog() {
        dialog.setContentPane(createContentPane());
        // Closing the window does not hide it automatically; the window adapter registered in
        // registerListeners decides what happens.
        dialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);

        dialog.setModal(true);
        dialog.setSize(DIALOG_SIZE);
        dialog.setLocationRelativeTo(dialog.getParent());
    }

    private void applyLabels() {
        dialog.setTitle(resources.getString(strings[7]));
        headerLabel.setText(resources.getString(strings[12]));
        moveUpButton.setText(resources.getString(strings[9]));
        // Each mnemonic comes from the same bundle as its label, through getChar.
        moveUpButton.setMnemonic(resources.getChar(strings[3]));
        moveDownButton.setText(resources.getString(strings[13]));
        moveDownButton.setMnemonic(resources.getChar(strings[14]));
        // Buttons are given equal widths in three groups: move buttons, add/edit/remove, and
        // OK/Cancel.
        UITools.makeSameWidth(moveUpButton, moveDownButton);
        addButton.setText(resources.getString(strings[2]));
        addButton.setMnemonic(resources.getChar(strings[10]));
        editButton.setText(resources.getString(strings[6]));
        editButton.setMnemonic(resources.getChar(strings[17]));
        removeButton.setText(resources.getString(strings[15]));
        removeButton.setMnemonic(resources.getChar(strings[5]));
        UITools.makeSameWidth(addButton, editButton, removeButton);
        okButton.setText(resources.getString(strings[16]));
        okButton.setMnemonic(resources.getChar(strings[4]));
        cancelButton.setText(resources.getString(strings[8]));
        cancelButton.setMnemonic(resources.getChar(strings[11]));
        UITools.makeSameWidth(okButton, cancelButton);
    }

    private void registerListeners() {
        // Each listener holds this dialog and calls one protected method; the selection listener
        // keeps the button states in step with the table.
        dialog.addWindowListener(new DataLossWindowAdapter(this));
        table.getSelectionModel().addListSelectionListener(new SelectionChangeListener2(this));
        moveUpButton.addActionListener(new MoveUpActionListener(this));
        moveDownButton.addActionListener(new MoveDownActionListener(this));
        addButton.addActionListener(new DelegateListenerF(this));
        editButton.addActionListener(new DelegateListenerG(this));
        removeButton.addActionListener(new DelegateListenerH(this));
        okButton.addActionListener(new DelegateListenerI(this));
        cancelButton.addActionListener(new PanelActionListener(this));
        setupShortcuts();
    }

    private void disableButtons() {
        moveUpButton.setEnabled(false);
        moveDownButton.setEnabled(false);

        editButton.setEnabled(false);
        removeButton.setEnabled(false);
    }

    private void configureSelection() {
        // Single selection is required because every handler acts on getSelectedRow alone.
        table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        table.getTableHeader().setReorderingAllowed(false);
    }

    private JComponent createContentPane() {
        JPanel contentPanel = new JPanel(new BorderLayout(0, 0));
        // The header, the table area and the close buttons go into three BorderLayout regions
        // whose constraint names come from the strings table.
        contentPanel.add(createHeaderPanel(), strings[23]);
        contentPanel.add(createTablePanel(), strings[1]);
        contentPanel.add(createCloseButtonPanel(), strings[0]);
        return contentPanel;
    }

    private JPanel createHeaderPanel() {
        // 12-pixel gaps around the header label on a white background.
        JPanel headerPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 12, 12));
        headerPanel.setBackground(Color.WHITE);
        headerPanel.add(headerLabel);
        headerPanel.setBorder(new ButtomEtchedBorder());
        return headerPanel;
    }

    private JComponent createTablePanel() {
        // 12-pixel vertical gap between the scrolling table and the row of rule buttons under it.
        JPanel tablePanel = new JPanel(new BorderLayout(0, 12));
        tablePanel.add(new JScrollPane(table), strings[1]);
        tablePanel.add(createButtonPanel(), strings[0]);
        tablePanel.setBorder(UITools.createDataBorder());
        return tablePanel;
    }

    private JPanel createButtonPanel() {
        // MigLayout constraints come from the strings table. The two move buttons are added first,
        // then the add/edit/remove group, whose first button carries its own constraint.
        JPanel buttonsPanel = new JPanel(new MigLayout(strings[20], strings[18], ""));
        buttonsPanel.add(moveUpButton, strings[19]);
        buttonsPanel.add(moveDownButton);
        buttonsPanel.add(addButton, strings[21]);
        buttonsPanel.add(editButton);
        buttonsPanel.add(removeButton);
        return buttonsPanel;
    }

    private JPanel createCloseButtonPanel() {
        JPanel closeButtonPanel = new JPanel(new MigLayout(strings[20], strings[18], ""));
        // Only the OK button carries a cell constraint; Cancel follows it in the same row.
        closeButtonPanel.add(okButton, strings[24]);
        closeButtonPanel.add(cancelButton);
        closeButtonPanel.setBorder(UITools.createRecommendedBorder());
        return closeButtonPanel;
    }

    private void setupShortcuts() {
        // Enter is paired with the OK button's Action and Escape with Cancel's. setupStroke
        // receives the content pane, so this must run after layoutDialog has installed it.
        UITools.setupStroke((JComponent) dialog.getContentPane(), KeyEvent.VK_ENTER, strings[26], okButton.getAction());
        UITools.setupStroke((JComponent) dialog.getContentPane(), KeyEvent.VK_ESCAPE, strings[25], cancelButton.getAction());
    }

    /**
     * A full refresh, because setEntries may swap in a list of any length.
     */
    private void fireDataChanged() {
        ((RulesTableModel) table.getModel()).fireTableDataChanged();
    }

    /**
     * XORs each char in place with one of five values chosen by index modulo 5, then interns the
     * result.
     */
    private static String decode(char[] chars) {
        for (int counter = 0, length = chars.length; counter < length; counter++) {
            chars[counter] ^= (char) (counter % 5 == 0 ? 0x7b
                    : (counter % 5 == 1 ? 0x28
                    : (counter % 5 == 2 ? 0xf
                    : (counter % 5 == 3 ? 0x75
                    : 0x5f))));
        }
        return new String(chars).intern();
    }

    /**
     * Only a one-character input is changed before decode; longer inputs pass through as their
     * char array.
     */
    private static char[] toXorChars(String source) {
        char[] chars = source.toCharArray();
        int length = chars.length;

        if (length == 1) {
            chars[0] ^= 0x5f;
        }

        return chars;
    }

    /**
     * Index-addressed table holding the bundle name, resource keys, layout constraints and
     * key-binding names. The indices used above must stay in step with this order, because
     * inserting an element shifts every later use.
     */
    private static final String[] strings = {
            decode(toXorChars("")),
            decode(toXorChars("")),
            decode(toXorChars("")),
            decode(toXorChars("")),
            decode(toXorChars("")),
            decode(toXorChars("")),
            decode(toXorChars("")),
            decode(toXorChars("")),
            decode(toXorChars("")),
            decode(toXorChars("")),
            decode(toXorChars("")),
            decode(toXorChars("")),
            decode(toXorChars("")),
            decode(toXorChars("")),
            decode(toXorChars("")),
            decode(toXorChars("")),
            decode(toXorChars("")),
            decode(toXorChars("")),
            decode(toXorChars("")),
            decode(toXorChars("")),
            decode(toXorChars("")),
            decode(toXorChars("")),
            decode(toXorChars("")),
            decode(toXorChars("")),
            decode(toXorChars("")),
            decode(toXorChars("")),
            decode(toXorChars(""))
    };
}
