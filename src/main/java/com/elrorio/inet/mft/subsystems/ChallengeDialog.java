/*
 * Builds a modal Swing dialog and forwards each user action to a ChallengeDialogListener. The
 * dialog has a header, two text fields, a combo box, an image area and three buttons. The
 * constructor creates every component, then setup lays them out, sets their texts from a Resources
 * bundle and wires listeners, in that order. A caller fills the form through the setters and then
 * calls show, which stores the listener and blocks while the modal dialog is open. The on methods
 * pass the dialog itself to the listener, so it can read the inputs back and call disposeDialog.
 */
package com.elrorio.inet.mft.subsystems;

import com.elrorio.inet.mft.Registry;
import com.elrorio.util.Assert;
import com.elrorio.util.Resources;
import com.elrorio.util.event.AbstractEvent;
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

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

public class ChallengeDialog {

    /**
     * Fixed dialog size of 400 by 350 pixels, applied once in configureDialog.
     */
    private static final Dimension dialogSize;

    static {
        dialogSize = new Dimension(400, 350);
    }

    /**
     * Every component field must exist before setup runs, because layout, labelling and listener
     * binding all read them. SubsystemDescriptors.counter is shared with setItems, and is raised
     * by one here when AbstractEvent.tamperFlag is set.
     */
    public ChallengeDialog(Component parent) {
        int state = SubsystemDescriptors.counter;
        resources       = new Resources(strings[20]);
        dialog          = UITools.createDialog(parent);
        headerLabel     = new JLabel();
        nameLabel       = new JLabel();
        nameField       = new JTextField();
        listLabel       = new JLabel();
        itemCombo       = new JComboBox();
        itemLabel       = new JLabel();
        secondField     = new JTextField();
        secondLabel     = new JLabel();
        imageLabel      = new JLabel();
        confirmButton   = new JButton();
        resetButton     = new JButton();
        closeButton     = new JButton();
        setup();
        if (AbstractEvent.tamperFlag) {
            state++;
            SubsystemDescriptors.counter = state;
        }
    }

    /**
     * configureDialog must come first because it installs the content pane that
     * registerKeyStrokes, reached through bindListeners, casts and binds keys on.
     */
    private void setup() {
        configureDialog();
        applyLabels();
        bindListeners();
    }

    /**
     * DO_NOTHING_ON_CLOSE leaves closing to the WindowCloseListener added in bindListeners.
     * Centring relative to the parent follows setSize so the position is computed from the final
     * size.
     */
    private void configureDialog() {
        dialog.setContentPane(buildContentPane());
        dialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        dialog.setModal(true);
        dialog.setSize(dialogSize);
        dialog.setLocationRelativeTo(dialog.getParent());
    }

    /**
     * Places the header, form and button panels in the BorderLayout regions named by string
     * constants. Returning a JPanel is what lets registerKeyStrokes cast the content pane to
     * JComponent.
     */
    private JComponent buildContentPane() {
        JPanel panel = new JPanel(new BorderLayout(0, 0));
        panel.add(buildHeaderPanel(), strings[7]);
        panel.add(buildFormPanel(), strings[5]);
        panel.add(buildButtonPanel(), strings[6]);
        return panel;
    }

    private JPanel buildHeaderPanel() {
        JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT, 12, 12));
        panel.setBackground(Color.WHITE);
        panel.add(headerLabel);
        panel.setBorder(new ButtomEtchedBorder());
        return panel;
    }

    /**
     * MigLayout constraints come from string constants, and components are added in display order,
     * so reordering the add calls changes the form. secondField and itemCombo are made read-only
     * here, so only nameField takes typed input.
     */
    private JPanel buildFormPanel() {
        JPanel panel = new JPanel(new MigLayout(strings[25], strings[23], strings[26]));
        panel.add(nameLabel);
        panel.add(nameField, strings[22]);
        panel.add(itemLabel);
        secondField.setEditable(false);
        panel.add(secondField, strings[22]);
        panel.add(listLabel);
        itemCombo.setEditable(false);
        panel.add(itemCombo, strings[21]);
        panel.add(secondLabel, strings[27]);
        panel.add(new JScrollPane(imageLabel), strings[24]);
        panel.add(confirmButton, strings[22]);
        panel.setBorder(UITools.createDataBorder());
        return panel;
    }

    private JPanel buildButtonPanel() {
        JPanel panel = new JPanel(new MigLayout(strings[2], strings[3], ""));
        panel.add(resetButton, strings[4]);
        panel.add(closeButton);
        panel.setBorder(UITools.createRecommendedBorder());
        return panel;
    }

    /**
     * The document listener sees every edit of the name field. The clipboard menu is bound to both
     * text fields, including the read-only one.
     */
    private void bindListeners() {
        dialog.addWindowListener(new WindowCloseListener(this));
        confirmButton.addActionListener(new ActionHandler(this));
        resetButton.addActionListener(new ButtonActionListener2(this));
        closeButton.addActionListener(new ButtonActionListener(this));
        nameField.getDocument().addDocumentListener(new DocumentChangeListener(this));
        registerKeyStrokes();
        Registry.getClipboardMenuController().bind(nameField);
        Registry.getClipboardMenuController().bind(secondField);
    }

    /**
     * listener stays null until show is called, so these callbacks depend on the dialog having
     * been opened through show before any user action reaches them.
     */
    protected void onConfirm() {
        listener.onConfirm(this);
    }

    protected void onReset() {
        listener.onReset(this);
    }

    protected void onClose() {
        listener.onClose(this);
    }

    /**
     * Escape behaves exactly like the close button.
     */
    protected void onEscape() {
        onClose();
    }

    /**
     * Hands the current name-field text to the listener's onSelect.
     */
    protected void onTextSubmit() {
        listener.onSelect(this, nameField.getText());
    }

    private void registerKeyStrokes() {
        // Enter is bound to the reset button's action and Escape to the close button's action,
        // both on the content pane, with string constants as the action keys.
        UITools.setupStroke((JComponent) dialog.getContentPane(), KeyEvent.VK_ENTER, strings[0], resetButton.getAction());
        UITools.setupStroke((JComponent) dialog.getContentPane(), KeyEvent.VK_ESCAPE, strings[1], closeButton.getAction());
    }

    /**
     * Every text and mnemonic is looked up in the resource bundle under a string-constant key.
     * makeSameWidth is called last, once both buttons carry their final text.
     */
    private void applyLabels() {
        dialog.setTitle(resources.getString(strings[14]));
        headerLabel.setText(resources.getString(strings[15]));
        nameLabel.setText(resources.getString(strings[9]));
        listLabel.setText(resources.getString(strings[12]));
        itemLabel.setText(resources.getString(strings[17]));
        secondLabel.setText(resources.getString(strings[19]));
        confirmButton.setText(resources.getString(strings[13]));
        confirmButton.setMnemonic(resources.getChar(strings[18]));
        resetButton.setText(resources.getString(strings[8]));
        resetButton.setMnemonic(resources.getChar(strings[11]));
        closeButton.setText(resources.getString(strings[16]));
        closeButton.setMnemonic(resources.getChar(strings[10]));
        UITools.makeSameWidth(resetButton, closeButton);
    }

    public void show(ChallengeDialogListener listener) {
        // A missing listener is rejected. The listener is stored before setVisible because a modal
        // dialog blocks inside setVisible, and events arrive while it is open.
        Assert.notNull(listener);
        this.listener = listener;
        dialog.setVisible(true);
    }

    public void disposeDialog() {
        // Releases the dialog window; the listener and form values are left as they are.
        dialog.dispose();
    }

    public String getInput() {
        return nameField.getText();
    }

    public void setInput(String newInput) {
        nameField.setText(newInput);
    }

    public void setItems(List<String> items) {
        int state = SubsystemDescriptors.counter;
        // Sorts the caller's list in place, so the caller sees its list reordered. The combo box
        // is editable only while its items are replaced, and is set back to read-only afterwards.
        itemCombo.setEditable(true);
        itemCombo.removeAllItems();
        Collections.sort(items);
        for (String s : items) {
            itemCombo.addItem(s);
            if (state != 0) {
                break;
            }
        }
        itemCombo.setEditable(false);
    }

    public String getSelectedItem() {
        // With no selection, JComboBox returns null and toString would throw. Call this only after
        // setItems has supplied at least one item, since the first item added to an empty box
        // becomes selected.
        return itemCombo.getSelectedItem().toString();
    }

    public void setSelectedItem(String item) {
        itemCombo.setSelectedItem(item);
    }

    public String getSecondInput() {
        return secondField.getText();
    }

    public void setSecondInput(String input) {
        secondField.setText(input);
    }

    public byte[] getImageData() {
        // Returns the array last passed to setImageData, not a copy, or null before any call.
        return imageData;
    }

    public void setImageData(byte[] data) {
        // Keeps the raw bytes for getImageData and shows them as an icon inside the scrolled image
        // label.
        imageData = data;
        imageLabel.setIcon(new ImageIcon(data));
    }

    // Restores the characters of an encoded string constant.
    private static char[] toXorChars(String value) {
        char[] chars = value.toCharArray();
        // A one-character value is first XORed with 0x1b, while longer values pass through
        // unchanged into decode.
        if (chars.length == 1) {
            chars[0] ^= 0x1b;
        }
        return chars;
    }

    // Decodes an encoded string constant with a repeating five-value key.
    private static String decode(char[] chars) {
        for (int index = 0; index < chars.length; index++) {
            int key;
            // The key cycles through five values by position, so index 7 gives 7 % 5 = 2 and key
            // 74. intern returns the pooled instance for equal text.
            switch (index % 5) {
                case 0:
                    key = 55;
                    break;
                case 1:
                    key = 24;
                    break;
                case 2:
                    key = 74;
                    break;
                case 3:
                    key = 123;
                    break;
                default:
                    key = 27;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars).intern();
    }

    /**
     * Bundle named by a string constant, read only by applyLabels.
     */
    private final Resources resources;

    private final JDialog dialog;

    private final JLabel headerLabel;
    private final JLabel nameLabel;
    private final JTextField nameField;
    private final JLabel listLabel;
    private final JComboBox itemCombo;
    private final JLabel itemLabel;
    private final JTextField secondField;
    private final JLabel secondLabel;
    private final JLabel imageLabel;

    private final JButton confirmButton;
    private final JButton resetButton;
    private final JButton closeButton;

    /**
     * Set by show and dereferenced by every on method.
     */
    private ChallengeDialogListener listener;
    private byte[] imageData;

    /**
     * Filled when the class loads, so it is ready before any constructor reads it, even though it
     * is declared last.
     */
    private static final String[] strings = {decode(toXorChars("")), decode(toXorChars("")), decode(toXorChars("")),
            decode(toXorChars("")), decode(toXorChars("")),
            decode(toXorChars("")), decode(toXorChars("")), decode(toXorChars("")), decode(toXorChars("")),
            decode(toXorChars("")),
            decode(toXorChars("")), decode(toXorChars("")),
            decode(toXorChars("")), decode(toXorChars("")),
            decode(toXorChars("")),
            decode(toXorChars("")),
            decode(toXorChars("")),
            decode(toXorChars("")),
            decode(toXorChars("")),
            decode(toXorChars("")),
            decode(toXorChars("")),
            decode(toXorChars("")), decode(toXorChars("")),
            decode(toXorChars("")), decode(toXorChars("")),
            decode(toXorChars("")), decode(toXorChars("")), decode(toXorChars(""))};
}
