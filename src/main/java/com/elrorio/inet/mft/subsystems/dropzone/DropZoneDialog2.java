/*
 * Builds and runs a modal Swing dialog for editing a drop zone's settings. It shows a read-only ID
 * and path, a folder choice, a name and two option checkboxes, plus subfolder and target choices
 * that each sit behind their own checkbox. The constructor creates every component, then lays them
 * out, applies localized texts and wires listeners, in that order. Callers fill the lists with
 * setFolders, setSubfolders and setTargets before choosing values with the setters, then call
 * show, which blocks until hide disposes the dialog. OK and Cancel report back through the
 * SelectionListener given to show, and the getters read the edited values.
 */
package com.elrorio.inet.mft.subsystems.dropzone;

import com.elrorio.inet.mft.Registry;
import com.elrorio.util.Assert;
import com.elrorio.util.Resources;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.gui.elements.ButtomEtchedBorder;
import com.elrorio.util.gui.tools.EnablingController;
import com.elrorio.util.gui.tools.UITools;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.KeyEvent;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

public class DropZoneDialog2 {
    /**
     * Fixed dialog size in pixels, 400 wide by 420 high, applied in configureDialog.
     */
    private static final Dimension DIALOG_SIZE = new Dimension(400, 420);
    /**
     * Localized text bundle, opened under a name from the string table; applyTexts and
     * setDropZoneId read labels, the title and the mnemonics from it.
     */
    private final Resources resources;
    private final JDialog dialog;
    private final JLabel headerLabel;
    private final JLabel idLabel;
    private final JTextField idField;
    private final JLabel pathLabel;
    private final JTextField pathField;
    private final JLabel folderLabel;
    private final JComboBox folderCombo;
    private final JLabel nameLabel;
    private final JTextField nameField;
    private final JCheckBox flag1CheckBox;
    private final JCheckBox flag2CheckBox;
    private final JCheckBox subfolderCheckBox;
    private final JComboBox subfolderCombo;
    private final JCheckBox targetCheckBox;
    private final JComboBox targetCombo;
    private final JButton okButton;
    private final JButton cancelButton;
    /**
     * Receives the OK or Cancel outcome; it stays null until show is called, so confirm and cancel
     * need show to have run first.
     */
    private SelectionListener listener;
    /**
     * Table of literals used as layout constraints, keystroke names and resource keys. Each entry
     * goes through toXorArray and decodeString once, when the class is initialized, and is
     * referred to elsewhere by index.
     */
    private static final String[] encodedStrings = {
        decodeString(toXorArray("")),
        decodeString(toXorArray("")),
        decodeString(toXorArray("")),
        decodeString(toXorArray("")),
        decodeString(toXorArray("")),
        decodeString(toXorArray("")),
        decodeString(toXorArray("")),
        decodeString(toXorArray("")),
        decodeString(toXorArray("")),
        decodeString(toXorArray("")),
        decodeString(toXorArray("")),
        decodeString(toXorArray("")),
        decodeString(toXorArray("")),
        decodeString(toXorArray("")),
        decodeString(toXorArray("")),
        decodeString(toXorArray("")),
        decodeString(toXorArray("")),
        decodeString(toXorArray("")),
        decodeString(toXorArray("")),
        decodeString(toXorArray("")),
        decodeString(toXorArray("")),
        decodeString(toXorArray("")),
        decodeString(toXorArray("")),
        decodeString(toXorArray("")),
        decodeString(toXorArray("")),
        decodeString(toXorArray("")),
        decodeString(toXorArray("")),
        decodeString(toXorArray("")),
    };

    /**
     * Every component field is created before initialize runs, because the layout, text and
     * listener steps all use these fields; the owner becomes the parent passed to
     * UITools.createDialog.
     */
    public DropZoneDialog2(Component owner) {
        int counter = DropZoneListPanel.counter;
        resources = new Resources(encodedStrings[24]);
        dialog = UITools.createDialog(owner);
        headerLabel = new JLabel();
        idLabel = new JLabel();
        idField = new JTextField();
        pathLabel = new JLabel();
        pathField = new JTextField();
        folderLabel = new JLabel();
        folderCombo = new JComboBox();
        nameLabel = new JLabel();
        nameField = new JTextField();
        flag1CheckBox = new JCheckBox();
        flag2CheckBox = new JCheckBox();
        subfolderCheckBox = new JCheckBox();
        subfolderCombo = new JComboBox();
        targetCheckBox = new JCheckBox();
        targetCombo = new JComboBox();
        okButton = new JButton();
        cancelButton = new JButton();
        initialize();

        // When the shared AbstractEvent.flipped flag is set, the shared DropZoneListPanel.counter
        // goes up by one; that counter decides branches in populateCombo and in the subfolder and
        // target setters.
        if (AbstractEvent.flipped) {
            counter++;
            DropZoneListPanel.counter = counter;
        }
    }

    /**
     * configureDialog must run before addListeners, because setupKeyStrokes binds keys on the
     * content pane that configureDialog installs.
     */
    private void initialize() {
        configureDialog();
        applyTexts();
        addListeners();
    }

    private void configureDialog() {
        dialog.setContentPane(createContentPane());
        // The window's close button does not close the dialog by itself; closing is left to the
        // window listener registered in addListeners and to hide().
        dialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        // Because the dialog is modal, setVisible(true) in show does not return until the dialog
        // is hidden or disposed.
        dialog.setModal(true);
        dialog.setSize(DIALOG_SIZE);
        // Runs after setSize so that centring uses the final size; with no parent, Swing centres
        // the dialog on the screen.
        dialog.setLocationRelativeTo(dialog.getParent());
    }

    private JComponent createContentPane() {
        JPanel pane = new JPanel(new BorderLayout(0, 0));
        // Header, form and buttons go into the BorderLayout regions named by entries 1, 0 and 2 of
        // the string table.
        pane.add(createHeaderPanel(), encodedStrings[1]);
        pane.add(createFormPanel(), encodedStrings[0]);
        pane.add(createButtonPanel(), encodedStrings[2]);
        return pane;
    }

    private JPanel createHeaderPanel() {
        // Lays out the header text left-aligned with 12-pixel gaps; the white background and the
        // ButtomEtchedBorder set it apart from the form.
        JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT, 12, 12));
        panel.setBackground(Color.WHITE);
        panel.add(headerLabel);
        panel.setBorder(new ButtomEtchedBorder());
        return panel;
    }

    private JPanel createFormPanel() {
        // The ID and path are displayed but cannot be typed into; only setDropZoneId and setPath
        // fill them.
        idField.setEditable(false);
        pathField.setEditable(false);
        folderCombo.setEditable(false);
        subfolderCombo.setEditable(false);
        new EnablingController(subfolderCheckBox, new JComponent[]{subfolderCombo});
        targetCombo.setEditable(false);
        new EnablingController(targetCheckBox, new JComponent[]{targetCombo});
        // MigLayout takes its layout, column and row constraints from entries 20, 23 and 22.
        // Components are added as label and field pairs, with entry 21 as the cell constraint for
        // the three combos and entry 19 for the two option checkboxes.
        JPanel panel = new JPanel(new MigLayout(encodedStrings[20], encodedStrings[23], encodedStrings[22]));
        panel.add(idLabel);
        panel.add(idField);
        panel.add(pathLabel);
        panel.add(pathField);
        panel.add(folderLabel);
        panel.add(folderCombo, encodedStrings[21]);
        panel.add(nameLabel);
        panel.add(nameField);
        panel.add(subfolderCheckBox);
        panel.add(subfolderCombo, encodedStrings[21]);
        panel.add(targetCheckBox);
        panel.add(targetCombo, encodedStrings[21]);
        panel.add(flag1CheckBox, encodedStrings[19]);
        panel.add(flag2CheckBox, encodedStrings[19]);
        panel.setBorder(UITools.createDataBorder());
        return panel;
    }

    private JPanel createButtonPanel() {
        // The button row uses entries 26 and 25 as its layout and column constraints and has no
        // row constraints; entry 27 is the cell constraint for OK.
        JPanel panel = new JPanel(new MigLayout(encodedStrings[26], encodedStrings[25], ""));
        panel.add(okButton, encodedStrings[27]);
        panel.add(cancelButton);
        panel.setBorder(UITools.createRecommendedBorder());
        return panel;
    }

    /**
     * Wires the window close, both buttons and the keyboard shortcuts to this dialog, and
     * registers the three text fields with the shared clipboard menu controller from Registry.
     */
    private void addListeners() {
        dialog.addWindowListener(new DialogCloseAdapter(this));
        okButton.addActionListener(new ConfirmListener(this));
        cancelButton.addActionListener(new CancelListener(this));
        setupKeyStrokes();
        Registry.getClipboardMenuController().bind(idField);
        Registry.getClipboardMenuController().bind(pathField);
        Registry.getClipboardMenuController().bind(nameField);
    }

    /**
     * Passes this dialog to the listener so it can read the edited values; if show never stored a
     * listener, this throws NullPointerException.
     */
    protected void confirm() {
        listener.selected(this);
    }

    /**
     * Counterpart of confirm that reports a deselection; it is reached from the Cancel button and
     * from onClose.
     */
    protected void cancel() {
        listener.deselected(this);
    }

    /**
     * Makes closing the window report the same outcome as pressing Cancel.
     */
    protected void onClose() {
        cancel();
    }

    /**
     * Binds Enter and Escape on the content pane, under the action names in entries 4 and 3, to
     * the actions held by the OK and Cancel buttons.
     */
    private void setupKeyStrokes() {
        UITools.setupStroke((JComponent) dialog.getContentPane(), KeyEvent.VK_ENTER, encodedStrings[4], okButton.getAction());
        UITools.setupStroke((JComponent) dialog.getContentPane(), KeyEvent.VK_ESCAPE, encodedStrings[3], cancelButton.getAction());
    }

    private void applyTexts() {
        // The title key is read here with an empty extra argument; setDropZoneId reads it again
        // with the real ID.
        dialog.setTitle(resources.getString(encodedStrings[6], ""));
        headerLabel.setText(resources.getString(encodedStrings[17]));
        idLabel.setText(resources.getString(encodedStrings[8]));
        pathLabel.setText(resources.getString(encodedStrings[15]));
        folderLabel.setText(resources.getString(encodedStrings[11]));
        nameLabel.setText(resources.getString(encodedStrings[12]));
        flag1CheckBox.setText(resources.getString(encodedStrings[7]));
        flag2CheckBox.setText(resources.getString(encodedStrings[9]));
        subfolderCheckBox.setText(resources.getString(encodedStrings[5]));
        targetCheckBox.setText(resources.getString(encodedStrings[16]));
        okButton.setText(resources.getString(encodedStrings[10]));
        okButton.setMnemonic(resources.getChar(encodedStrings[14]));
        cancelButton.setText(resources.getString(encodedStrings[18]));
        cancelButton.setMnemonic(resources.getChar(encodedStrings[13]));
        // Runs after both button texts are set, so the shared width fits the longer label.
        UITools.makeSameWidth(okButton, cancelButton);
    }

    public void show(SelectionListener listener) {
        Assert.notNull(listener);
        // The listener has to be stored before setVisible, because for a modal dialog setVisible
        // blocks and the button events arrive while it is blocked; Assert.notNull rejects a null
        // listener.
        this.listener = listener;
        dialog.setVisible(true);
    }

    /**
     * Disposing releases the window and, for a modal dialog, lets a pending show() call return.
     */
    public void hide() {
        dialog.dispose();
    }

    /**
     * Must run before setFolder, because a non-editable JComboBox ignores setSelectedItem for
     * values that are not in its list.
     */
    public void setFolders(Iterable<String> folders) {
        populateCombo(folderCombo, folders);
    }

    public void setSubfolders(Iterable<String> subfolders) {
        populateCombo(subfolderCombo, subfolders);
        // An empty list unchecks and disables the checkbox, so getSubfolder then returns null; a
        // non-empty list enables it and leaves its checked state as it was. With a nonzero shared
        // counter, the box is enabled again even after an empty list.
        if (subfolderCombo.getItemCount() == 0) {
            subfolderCheckBox.setSelected(false);
            subfolderCheckBox.setEnabled(false);
            if (DropZoneListPanel.counter == 0) {
                return;
            }
        }
        subfolderCheckBox.setEnabled(true);
    }

    /**
     * Follows the same rules as setSubfolders, applied to the target checkbox and combo.
     */
    public void setTargets(Iterable<String> targets) {
        populateCombo(targetCombo, targets);
        if (targetCombo.getItemCount() == 0) {
            targetCheckBox.setSelected(false);
            targetCheckBox.setEnabled(false);
            if (DropZoneListPanel.counter == 0) {
                return;
            }
        }
        targetCheckBox.setEnabled(true);
    }

    public String getDropZoneId() {
        return idField.getText();
    }

    public void setDropZoneId(String dropZoneId) {
        idField.setText(dropZoneId);
        // Reads the title again with the ID as its argument, which replaces the title set in
        // applyTexts.
        dialog.setTitle(resources.getString(encodedStrings[6], dropZoneId));
    }

    public void setPath(String path) {
        pathField.setText(path);
    }

    /**
     * Returns the text of the selected folder; if the list is empty, getSelectedItem returns null
     * and this throws NullPointerException.
     */
    public String getFolder() {
        return folderCombo.getSelectedItem().toString();
    }

    /**
     * Has no effect when the folder is not among the items loaded by setFolders, because the combo
     * is not editable.
     */
    public void setFolder(String folder) {
        folderCombo.setSelectedItem(folder);
    }

    public String getDropZoneName() {
        return nameField.getText();
    }

    public void setDropZoneName(String name) {
        nameField.setText(name);
    }

    public boolean isFlag1Selected() {
        return flag1CheckBox.isSelected();
    }

    public void setFlag1Selected(boolean flag1) {
        flag1CheckBox.setSelected(flag1);
    }

    public boolean isFlag2Selected() {
        return flag2CheckBox.isSelected();
    }

    public void setFlag2Selected(boolean flag2) {
        flag2CheckBox.setSelected(flag2);
    }

    /**
     * Returns null whenever the checkbox is unchecked, whatever the combo shows; otherwise returns
     * the combo's selected text.
     */
    public String getSubfolder() {
        return subfolderCheckBox.isSelected() ? subfolderCombo.getSelectedItem().toString() : null;
    }

    /**
     * A value that isValidString accepts is selected and the box is checked; any other value
     * unchecks the box, so getSubfolder yields null. With a nonzero shared counter, the box ends
     * unchecked in both cases.
     */
    public void setSubfolder(String subfolder) {
        if (StringTools.isValidString(subfolder)) {
            subfolderCombo.setSelectedItem(subfolder);
            subfolderCheckBox.setSelected(true);
            if (DropZoneListPanel.counter == 0) {
                return;
            }
        }
        subfolderCheckBox.setSelected(false);
    }

    /**
     * Same rule as getSubfolder, for the target pair.
     */
    public String getTarget() {
        return targetCheckBox.isSelected() ? targetCombo.getSelectedItem().toString() : null;
    }

    /**
     * Same rules as setSubfolder, for the target pair.
     */
    public void setTarget(String target) {
        if (StringTools.isValidString(target)) {
            targetCombo.setSelectedItem(target);
            targetCheckBox.setSelected(true);
            if (DropZoneListPanel.counter == 0) {
                return;
            }
        }
        targetCheckBox.setSelected(false);
    }

    private void populateCombo(JComboBox combo, Iterable<String> items) {
        int counter = DropZoneListPanel.counter;
        // The combo is made editable while its items are replaced and set back to non-editable
        // afterwards.
        combo.setEditable(true);
        combo.removeAllItems();
        // Items are added in iteration order; with the default model, the first item added after
        // removeAllItems becomes the selection. A nonzero shared counter stops the loop after the
        // first item.
        for (String item : items) {
            combo.addItem(item);
            if (counter != 0) {
                break;
            }
        }
        combo.setEditable(false);
    }

    /**
     * Only a one-character input is XORed with 0x55 here; longer or empty inputs come back
     * unchanged as a char array.
     */
    private static char[] toXorArray(String src) {
        char[] values = src.toCharArray();
        if (values.length == 1) {
            values[0] ^= 0x55;
        }
        return values;
    }

    /**
     * XORs each character in place with a key chosen by its index modulo 5: 0x1, 0x23, 0x60 and
     * 0x4F for remainders 0 to 3, and 0x55 for remainder 4. For example, index 7 uses 0x60, and a
     * lone character gets 0x55 from toXorArray and then 0x1. The result is interned, so equal
     * decoded strings share one instance.
     */
    private static String decodeString(char[] array) {
        for (int i = 0, length = array.length; i < length; i++) {
            switch (i % 5) {
                case 0:
                    array[i] ^= 0x1;
                    break;
                case 1:
                    array[i] ^= 0x23;
                    break;
                case 2:
                    array[i] ^= 0x60;
                    break;
                case 3:
                    array[i] ^= 0x4F;
                    break;
                default:
                    array[i] ^= 0x55;
            }
        }
        return new String(array).intern();
    }
}
