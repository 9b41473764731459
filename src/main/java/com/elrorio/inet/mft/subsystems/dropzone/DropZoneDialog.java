/*
 * Builds a modal Swing dialog for one drop zone: a header label, a form with name, path, server
 * and folder, two combos each guarded by a check box, two option boxes, and OK/Cancel buttons. The
 * constructor creates every component, then init lays them out, sets localized texts from a
 * Resources bundle and wires listeners, in that order. Callers fill combos and fields through the
 * setters, call show with a DropZoneEventListener, and read the values back through the getters
 * when that listener is called. OK presses reach onOk through OkButtonListener, and onOk, onCancel
 * and onSave each report to the stored listener.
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

public class DropZoneDialog {

    /**
     * Fixed size applied in configureDialog; the dialog is not packed to fit its content.
     */
    private static final Dimension dialogSize = new Dimension(400, 420);

    private final Resources resources;

    private final JDialog dialog;
    private final JLabel infoLabel;
    private final JLabel nameLabel;
    private final JTextField nameField;
    private final JLabel pathLabel;
    private final JTextField pathField;
    private final JLabel serverLabel;
    private final JComboBox serverCombo;
    private final JLabel folderLabel;
    private final JTextField folderField;
    private final JCheckBox optionOneBox;
    private final JCheckBox optionTwoBox;
    private final JCheckBox enableFirstBox;
    private final JComboBox firstCombo;
    private final JCheckBox enableSecondBox;
    private final JComboBox secondCombo;
    private final JButton okButton;
    private final JButton cancelButton;

    /**
     * Set only by show; onOk, onCancel and onSave dereference it, so they must not run before show
     * has been called.
     */
    private DropZoneEventListener listener;

    /**
     * Twenty-eight strings built once when the class loads, used as the bundle name, MigLayout
     * constraints, BorderLayout constraints, key-binding names and resource keys; code picks
     * entries by index, so the entries must keep their order.
     */
    private static final String[] itemsKeys = {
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
     * Every field is final and is assigned before init, because init's steps read these components
     * to lay them out, label them and attach listeners.
     */
    public DropZoneDialog(Component parent) {
        int counter = DropZoneListPanel.counter;
        // Index 19 names the bundle that applyTexts reads every label text and mnemonic from.
        resources = new Resources(itemsKeys[19]);
        dialog = UITools.createDialog(parent);
        infoLabel = new JLabel();
        nameLabel = new JLabel();
        nameField = new JTextField();
        pathLabel = new JLabel();
        pathField = new JTextField();
        serverLabel = new JLabel();
        serverCombo = new JComboBox();
        folderLabel = new JLabel();
        folderField = new JTextField();
        optionOneBox = new JCheckBox();
        optionTwoBox = new JCheckBox();
        enableFirstBox = new JCheckBox();
        firstCombo = new JComboBox();
        enableSecondBox = new JCheckBox();
        secondCombo = new JComboBox();
        okButton = new JButton();
        cancelButton = new JButton();
        init();
        if (counter != 0) {
            AbstractEvent.flag = !AbstractEvent.flag;
        }
    }

    /**
     * configureDialog must run before attachListeners, since setupShortcuts casts the content pane
     * that configureDialog installs to JComponent.
     */
    private void init() {
        configureDialog();
        applyTexts();
        attachListeners();
    }

    private void configureDialog() {
        dialog.setContentPane(createContentPane());
        // Closing through the window frame does nothing by default; the window listener added in
        // attachListeners is the only reaction to a close request.
        dialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        // Modal, so the setVisible call in show blocks until the dialog is hidden or disposed.
        dialog.setModal(true);
        dialog.setSize(dialogSize);
        // Runs after setSize so that the placement uses the final 400 by 420 size.
        dialog.setLocationRelativeTo(dialog.getParent());
    }

    private JComponent createContentPane() {
        JPanel pane = new JPanel(new BorderLayout(0, 0));
        // Header, form and buttons are placed with the BorderLayout constraints stored at indices
        // 22 to 24.
        pane.add(createHeaderPanel(), itemsKeys[22]);
        pane.add(createFormPanel(), itemsKeys[23]);
        pane.add(createButtonPanel(), itemsKeys[24]);
        return pane;
    }

    private JPanel createHeaderPanel() {
        // White strip with 12-pixel gaps holding only the info label, set off from the form by a
        // ButtomEtchedBorder.
        JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT, 12, 12));
        panel.setBackground(Color.WHITE);
        panel.add(infoLabel);
        panel.setBorder(new ButtomEtchedBorder());
        return panel;
    }

    private JPanel createFormPanel() {
        // The path can only be set through setPathText; the user cannot type into it.
        pathField.setEditable(false);
        serverCombo.setEditable(false);
        firstCombo.setEditable(false);
        // Each optional combo is paired with its check box through an EnablingController.
        new EnablingController(enableFirstBox, new JComponent[]{firstCombo});
        secondCombo.setEditable(false);
        new EnablingController(enableSecondBox, new JComponent[]{secondCombo});
        // Layout, column and row constraints come from indices 2, 4 and 0; components go in as
        // label and field pairs, and indices 1 and 3 give per-component constraints for the combos
        // and the option boxes.
        JPanel panel = new JPanel(new MigLayout(itemsKeys[2], itemsKeys[4], itemsKeys[0]));
        panel.add(nameLabel);
        panel.add(nameField);
        panel.add(pathLabel);
        panel.add(pathField);
        panel.add(serverLabel);
        panel.add(serverCombo, itemsKeys[1]);
        panel.add(folderLabel);
        panel.add(folderField);
        panel.add(enableFirstBox);
        panel.add(firstCombo, itemsKeys[1]);
        panel.add(enableSecondBox);
        panel.add(secondCombo, itemsKeys[1]);
        panel.add(optionOneBox, itemsKeys[3]);
        panel.add(optionTwoBox, itemsKeys[3]);
        panel.setBorder(UITools.createDataBorder());
        return panel;
    }

    private JPanel createButtonPanel() {
        // Row constraints are empty; layout and column constraints come from indices 27 and 25,
        // and index 26 constrains only the OK button.
        JPanel panel = new JPanel(new MigLayout(itemsKeys[27], itemsKeys[25], ""));
        panel.add(okButton, itemsKeys[26]);
        panel.add(cancelButton);
        panel.setBorder(UITools.createRecommendedBorder());
        return panel;
    }

    private void attachListeners() {
        // OK presses go through OkButtonListener to onOk; Cancel and window closing go through
        // ActionForwarder and WindowCloseAdapter.
        dialog.addWindowListener(new WindowCloseAdapter(this));
        okButton.addActionListener(new OkButtonListener(this));
        cancelButton.addActionListener(new ActionForwarder(this));
        nameField.getDocument().addDocumentListener(new DocumentChangeListener(this));
        setupShortcuts();
        // All three text fields get the shared clipboard menu from the Registry, including the
        // read-only path field.
        Registry.getClipboardMenuController().bind(nameField);
        Registry.getClipboardMenuController().bind(pathField);
        Registry.getClipboardMenuController().bind(folderField);
    }

    /**
     * Passes the whole dialog to onAdd so the listener can read every field through the getters.
     */
    protected void onOk() {
        listener.onAdd(this);
    }

    /**
     * Reports to the listener's onEdit; onClose reuses this method, so closing reports the same
     * way as cancelling.
     */
    protected void onCancel() {
        listener.onEdit(this);
    }

    protected void onClose() {
        onCancel();
    }

    /**
     * Hands the current name text to onSelect along with the dialog.
     */
    protected void onSave() {
        listener.onSelect(this, nameField.getText());
    }

    private void setupShortcuts() {
        JComponent pane = (JComponent) dialog.getContentPane();
        // Enter and Escape on the content pane trigger the Action objects held by the OK and
        // Cancel buttons, registered under the names at indices 21 and 20.
        UITools.setupStroke(pane, KeyEvent.VK_ENTER, itemsKeys[21], okButton.getAction());
        UITools.setupStroke(pane, KeyEvent.VK_ESCAPE, itemsKeys[20], cancelButton.getAction());
    }

    /**
     * Every visible text comes from the bundle at index 19; the indices do not follow field order,
     * so each component must keep its own key.
     */
    private void applyTexts() {
        dialog.setTitle(resources.getString(itemsKeys[11]));
        infoLabel.setText(resources.getString(itemsKeys[16]));
        nameLabel.setText(resources.getString(itemsKeys[15]));
        pathLabel.setText(resources.getString(itemsKeys[17]));
        serverLabel.setText(resources.getString(itemsKeys[8]));
        folderLabel.setText(resources.getString(itemsKeys[9]));
        optionOneBox.setText(resources.getString(itemsKeys[12]));
        optionTwoBox.setText(resources.getString(itemsKeys[5]));
        enableFirstBox.setText(resources.getString(itemsKeys[10]));
        enableSecondBox.setText(resources.getString(itemsKeys[7]));
        okButton.setText(resources.getString(itemsKeys[6]));
        okButton.setMnemonic(resources.getChar(itemsKeys[14]));
        cancelButton.setText(resources.getString(itemsKeys[18]));
        cancelButton.setMnemonic(resources.getChar(itemsKeys[13]));
        // Runs after both captions are set, because the shared width depends on the longer
        // caption.
        UITools.makeSameWidth(okButton, cancelButton);
    }

    /**
     * Rejects a null listener, and stores it before setVisible because the modal call blocks and
     * events handled while it is open need the listener.
     */
    public void show(DropZoneEventListener listener) {
        Assert.notNull(listener);
        this.listener = listener;
        dialog.setVisible(true);
    }

    /**
     * Releases the dialog's window resources; the stored listener is left in place.
     */
    public void disposeDialog() {
        dialog.dispose();
    }

    public void setServerItems(Iterable<String> items) {
        fillCombo(serverCombo, items);
    }

    /**
     * An empty list clears and disables the check box, so getFirstSelection then returns null; a
     * non-empty list enables the box and leaves its checked state as it was.
     */
    public void setFirstItems(Iterable<String> items) {
        fillCombo(firstCombo, items);
        if (firstCombo.getItemCount() == 0) {
            enableFirstBox.setSelected(false);
            enableFirstBox.setEnabled(false);
            if (DropZoneListPanel.counter == 0) {
                return;
            }
        }
        enableFirstBox.setEnabled(true);
    }

    /**
     * Same rules as setFirstItems, applied to the second combo and its box.
     */
    public void setSecondItems(Iterable<String> items) {
        fillCombo(secondCombo, items);
        if (secondCombo.getItemCount() == 0) {
            enableSecondBox.setSelected(false);
            enableSecondBox.setEnabled(false);
            if (DropZoneListPanel.counter == 0) {
                return;
            }
        }
        enableSecondBox.setEnabled(true);
    }

    public String getNameText() {
        return nameField.getText();
    }

    public void setNameText(String name) {
        nameField.setText(name);
    }

    public void setPathText(String path) {
        pathField.setText(path);
    }

    /**
     * Needs a selected server; with an empty combo getSelectedItem returns null and toString
     * throws a NullPointerException.
     */
    public String getServer() {
        return serverCombo.getSelectedItem().toString();
    }

    public void setServer(String name) {
        // On a non-editable JComboBox, a name that is not in the list leaves the current selection
        // unchanged.
        serverCombo.setSelectedItem(name);
    }

    public String getFolder() {
        return folderField.getText();
    }

    public void setFolder(String folder) {
        folderField.setText(folder);
    }

    public boolean isOptionOne() {
        return optionOneBox.isSelected();
    }

    public void setOptionOne(boolean selected) {
        optionOneBox.setSelected(selected);
    }

    public boolean isOptionTwo() {
        return optionTwoBox.isSelected();
    }

    public void setOptionTwo(boolean selected) {
        optionTwoBox.setSelected(selected);
    }

    /**
     * Null when the box is unchecked; otherwise the selected item's text, which needs a non-empty
     * combo.
     */
    public String getFirstSelection() {
        return enableFirstBox.isSelected() ? firstCombo.getSelectedItem().toString() : null;
    }

    public void setFirstSelection(String item) {
        // A string that passes StringTools.isValidString selects that item and checks the box, and
        // any other value clears the box. An item missing from the combo still checks the box but
        // keeps the old selection.
        if (StringTools.isValidString(item)) {
            firstCombo.setSelectedItem(item);
            enableFirstBox.setSelected(true);
            if (DropZoneListPanel.counter == 0) {
                return;
            }
        }
        enableFirstBox.setSelected(false);
    }

    public String getSecondSelection() {
        return enableSecondBox.isSelected() ? secondCombo.getSelectedItem().toString() : null;
    }

    /**
     * Same as setFirstSelection, for the second combo and box.
     */
    public void setSecondSelection(String item) {
        if (StringTools.isValidString(item)) {
            secondCombo.setSelectedItem(item);
            enableSecondBox.setSelected(true);
            if (DropZoneListPanel.counter == 0) {
                return;
            }
        }
        enableSecondBox.setSelected(false);
    }

    private void fillCombo(JComboBox combo, Iterable<String> items) {
        int counter = DropZoneListPanel.counter;
        combo.setEditable(true);
        // Old entries are cleared first; with the default model the first item added becomes the
        // selection, so items [a, b] leave a selected.
        combo.removeAllItems();
        for (String item : items) {
            combo.addItem(item);
            if (counter != 0) {
                break;
            }
        }
        combo.setEditable(false);
    }

    /**
     * Returns the characters of s, flipping bit 0 of the only character when s has length one;
     * xorDecode then rewrites this same array in place.
     */
    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 0x1);
        }
        return chars;
    }

    // Reverses the position-dependent XOR applied to the stored strings.
    private static String xorDecode(char[] chars) {
        // The XOR key cycles every five positions: index 7 gives 7 % 5 = 2, so that character is
        // XORed with 106.
        for (int i = 0, len = chars.length; i < len; i++) {
            char c = chars[i];
            switch (i % 5) {
                case 0:
                    c = (char) (c ^ 60);
                    break;
                case 1:
                    c = (char) (c ^ 19);
                    break;
                case 2:
                    c = (char) (c ^ 106);
                    break;
                case 3:
                    c = (char) (c ^ 87);
                    break;
                case 4:
                    c = (char) (c ^ 1);
                    break;
            }
            chars[i] = c;
        }
        // Interned, so equal decoded strings share one instance.
        return new String(chars).intern();
    }
}
