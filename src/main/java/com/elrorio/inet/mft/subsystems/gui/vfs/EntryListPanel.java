/*
 * Builds a Swing panel with a single-selection table of VirtualFileDescriptor rows and buttons to
 * move, add, edit and remove rows. The panel holds no editing logic: button clicks arrive through
 * small listener classes, are checked against the current selection and are forwarded to the
 * FileDescriptorListener given to setListener. setListener must be called before the buttons are
 * used, because the handlers call the listener without a null check, and setDescriptors must
 * supply a list before rows can be selected. Button enablement follows the selection through
 * updateButtonStates.
 */
package com.elrorio.inet.mft.subsystems.gui.vfs;

import com.elrorio.inet.vfs.VirtualFileDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.Resources;
import com.elrorio.util.gui.tools.UITools;

import java.awt.BorderLayout;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;

import net.miginfocom.swing.MigLayout;

public class EntryListPanel {

    static final AccessPermissionsFormatter helper;

    /**
     * Set up as an instance field, so it runs after the static string table is built and index 14
     * is already filled.
     */
    final Resources resources = new Resources(encodedStrings[14]);

    private final JPanel panel = new JPanel();
    private final JTable table = new JTable(new VirtualFileTableModel(this));
    private final JButton moveUpButton = new JButton();
    private final JButton moveDownButton = new JButton();
    private final JButton addButton = new JButton();
    private final JButton editButton = new JButton();
    private final JButton removeButton = new JButton();

    private FileDescriptorListener listener;
    /**
     * Holds the caller's list by reference without copying, and stays null until setDescriptors is
     * called.
     */
    List<VirtualFileDescriptor> descriptors;

    public static boolean breakEarly;

    /**
     * Resource keys and layout constraints used below, looked up by index; the table is built once
     * when the class is initialised.
     */
    private static final String[] encodedStrings = {xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")), xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")), xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")), xorDecode(toXorChars(""))};

    static {
        helper = new AccessPermissionsFormatter();
    }

    public EntryListPanel() {
        initialize();
    }

    public JComponent getComponent() {
        return panel;
    }

    public void setListener(FileDescriptorListener descriptorListener) {
        Assert.notNull(descriptorListener);
        this.listener = descriptorListener;
    }

    public void setDescriptors(List<VirtualFileDescriptor> descriptors) {
        Assert.notNull(descriptors);
        this.descriptors = descriptors;
        refreshTable();
        // On a full data change, JTable drops its selection, so the buttons are disabled to match
        // until a row is selected again.
        moveUpButton.setEnabled(false);
        moveDownButton.setEnabled(false);
        editButton.setEnabled(false);
        removeButton.setEnabled(false);
    }

    protected void updateButtonStates() {
        int index = table.getSelectedRow();

        // With no row selected, the buttons keep their current state. With 4 rows, selecting row 3
        // enables up but not down, because 3 is not below 4 - 1.
        if (index != -1) {
            moveUpButton.setEnabled(index > 0);
            moveDownButton.setEnabled(index < this.descriptors.size() - 1);
            editButton.setEnabled(true);
            removeButton.setEnabled(true);
        } 
    }

    protected void moveUp() {
        int index = table.getSelectedRow();
        if (index > 0) {
            listener.moveUp(index);
            // Index 0 is ignored, and otherwise the selection follows the moved row one place up.
            table.getSelectionModel().setSelectionInterval(index - 1, index - 1);
        }
    }

    protected void moveDown() {
        int index = table.getSelectedRow();
        // With 3 rows, index 2 is skipped because it is not below 3 - 1; otherwise the selection
        // follows the row one place down.
        if ((index != -1) && (index < this.descriptors.size() - 1)) {
            listener.moveDown(index);
            table.getSelectionModel().setSelectionInterval(index + 1, index + 1);
        }
    }

    protected void addEntry() {
        listener.addEntry();
    }

    protected void editEntry() {
        int index = table.getSelectedRow();
        // Does nothing when no row is selected; otherwise the descriptor at the same index as the
        // selected row goes to the listener.
        if (index != -1) {
            VirtualFileDescriptor descriptor = descriptors.get(index);
            listener.editEntry(descriptor);
        }
    }

    protected void removeEntry() {
        int index = table.getSelectedRow();
        if (index != -1) {
            VirtualFileDescriptor descriptor = descriptors.get(index);
            listener.removeEntry(descriptor);
        }
    }

    private void initialize() {
        // disableButtons runs last, so the panel starts with only the add button enabled.
        initTable();
        layoutPanel();
        configureButtons();
        attachListeners();
        disableButtons();
    }

    private void initTable() {
        configureTable();
    }

    private void layoutPanel() {
        panel.setLayout(new BorderLayout(0, 12));
        panel.add(new JScrollPane(table), encodedStrings[15]);
        panel.add(createButtonPanel(), encodedStrings[16]);
        panel.setBorder(UITools.createRecommendedBorder());
    }

    private void configureButtons() {
        moveUpButton.setText(resources.getString(encodedStrings[3]));
        moveUpButton.setMnemonic(resources.getChar(encodedStrings[5]));

        moveDownButton.setText(resources.getString(encodedStrings[6]));
        moveDownButton.setMnemonic(resources.getChar(encodedStrings[2]));

        UITools.makeSameWidth(moveUpButton, moveDownButton);

        addButton.setText(resources.getString(encodedStrings[7]));
        addButton.setMnemonic(resources.getChar(encodedStrings[8]));
        editButton.setText(resources.getString(encodedStrings[4]));
        editButton.setMnemonic(resources.getChar(encodedStrings[1]));
        removeButton.setText(resources.getString(encodedStrings[9]));
        removeButton.setMnemonic(resources.getChar(encodedStrings[0]));

        UITools.makeSameWidth(addButton, editButton, removeButton);
    }

    private void attachListeners() {
        table.getSelectionModel().addListSelectionListener(new SelectionChangeListener(this));
        moveUpButton.addActionListener(new MoveUpListener(this));
        moveDownButton.addActionListener(new MoveDownListener(this));
        addButton.addActionListener(new AddEntryListener(this));
        editButton.addActionListener(new EditEntryListener(this));
        removeButton.addActionListener(new RemoveEntryListener(this));
    }

    private void disableButtons() {
        moveUpButton.setEnabled(false);
        moveDownButton.setEnabled(false);
        editButton.setEnabled(false);
        removeButton.setEnabled(false);
    }

    private void configureTable() {
        table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        table.getTableHeader().setReorderingAllowed(false);
        // The model must have a column at index 2, or getColumn throws; that column gets a minimum
        // and preferred width of 15 pixels.
        table.getColumnModel().getColumn(2).setMinWidth(15);
        table.getColumnModel().getColumn(2).setPreferredWidth(15);
    }

    private JPanel createButtonPanel() {
        // The layout and column constraints come from the table, and the row constraints are left
        // empty.
        JPanel buttonPanel = new JPanel(new MigLayout(encodedStrings[13], encodedStrings[12], ""));
        buttonPanel.add(moveUpButton, encodedStrings[10]);
        buttonPanel.add(moveDownButton);
        buttonPanel.add(addButton, encodedStrings[11]);
        buttonPanel.add(editButton);
        buttonPanel.add(removeButton);
        return buttonPanel;
    }

    private void refreshTable() {
        // The cast depends on the VirtualFileTableModel installed when the table field is created.
        VirtualFileTableModel tableModel = (VirtualFileTableModel) table.getModel();
        tableModel.fireTableDataChanged();
    }

    /**
     * Only a string of exactly one character has that character XORed here; empty and longer
     * strings pass through unchanged to xorDecode.
     */
    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x62;
        }
        return chars;
    }

    // Decodes a string obfuscated with a repeating five-key XOR
    private static String xorDecode(char[] encoded) {
        // Changes the given array in place: position i uses the key for i % 5, so index 7 takes
        // the case 2 key. intern then makes equal results share a single String instance.
        for (int i = 0, len = encoded.length; i < len; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 0x1F;
                    break;
                case 1:
                    key = 0x25;
                    break;
                case 2:
                    key = 0x6E;
                    break;
                case 3:
                    key = 0x6B;
                    break;
                default:
                    key = 0x62;
                    break;
            }
            encoded[i] ^= key;
        }
        return new String(encoded).intern();
    }

}
