/*
 * Builds a modal dialog for entering a trigger's name and value, with a white message strip at the
 * top, two labelled text fields in a MigLayout panel and an OK/Cancel button row. The constructor
 * creates every component, then init lays them out, attaches listeners and sets the texts from a
 * Resources bundle, in that order. A caller may preset the fields with setName and setValue, then
 * calls show with a TriggerPanelListener; the OK and Cancel handlers report back to that listener.
 * The caller then reads getName and getValue and calls dispose. Because the dialog is modal, show
 * blocks until the dialog is hidden or disposed.
 */
package com.elrorio.inet.mft.management.client.gui.domain.triggers;

import com.elrorio.inet.mft.Registry;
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

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

/**
 * Implements GUI dialog to input trigger data
 */
public class TriggerDialog {
    /**
     * Fixed 400 by 250 pixel size, applied in configureDialog before the dialog is centered.
     */
    private static final Dimension dialogSize = new Dimension(400, 250);

    /**
     * Uses strings even though the array is declared further down; static initializers run before
     * instance field initializers, so the array is already filled here.
     */
    private final Resources resources = new Resources(strings[2]);
    private final JDialog dialog;
    private final JLabel messageLabel;
    private final JLabel nameLabel;
    private final JTextField nameField;
    private final JLabel valueLabel;
    private final JTextField valueField;
    private final JButton okButton;
    private final JButton cancelButton;
    private TriggerPanelListener listener;
    /**
     * Decoded once per class load: 0 and 1 name the Escape and Enter key bindings, 2 the resource
     * bundle, 3 to 10 resource keys, 11 to 13 BorderLayout positions and 14 to 20 MigLayout
     * constraints.
     */
    private static final String[] strings = {decode(toChars("")), decode(toChars("")), decode(toChars("")),
            decode(toChars("")), decode(toChars("")), decode(toChars("")),
            decode(toChars("")), decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")), decode(toChars("")), decode(toChars("")),
            decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")),
            decode(toChars("")), decode(toChars("")), decode(toChars("")),
            decode(toChars(""))};

    public TriggerDialog(Component parent) {
        dialog = UITools.createDialog(parent);
        messageLabel = new JLabel();
        nameLabel = new JLabel();
        nameField = new JTextField();
        valueLabel = new JLabel();
        valueField = new JTextField();
        okButton = new JButton();
        cancelButton = new JButton();
        init();
    }

    private void init() {
        configureDialog();
        bindListeners();
        applyTexts();
    }

    private void configureDialog() {
        dialog.setContentPane(createContentPanel());
        // The window's close button does not hide the dialog on its own; any response to it comes
        // from the window listener added in bindListeners.
        dialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        dialog.setModal(true);
        dialog.setSize(dialogSize);
        // Runs after setSize so the dialog is placed using its final size.
        dialog.setLocationRelativeTo(dialog.getParent());
    }

    private JComponent createContentPanel() {
        JPanel panel = new JPanel(new BorderLayout(0, 0));
        panel.add(createMessagePanel(), strings[12]);
        panel.add(createFieldsPanel(), strings[13]);
        panel.add(createButtonPanel(), strings[11]);
        return panel;
    }

    private JPanel createMessagePanel() {
        JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT, 12, 12));
        panel.setBackground(Color.WHITE);
        panel.add(messageLabel);
        panel.setBorder(new ButtomEtchedBorder());
        return panel;
    }

    private JPanel createFieldsPanel() {
        JPanel panel = new JPanel(new MigLayout(strings[16], strings[17], strings[14]));
        panel.add(nameLabel);
        panel.add(nameField, strings[15]);
        panel.add(valueLabel);
        panel.add(valueField);
        panel.setBorder(UITools.createDataBorder());
        return panel;
    }

    private JPanel createButtonPanel() {
        JPanel panel = new JPanel(new MigLayout(strings[18], strings[20], ""));
        panel.add(okButton, strings[19]);
        panel.add(cancelButton);
        panel.setBorder(UITools.createRecommendedBorder());
        return panel;
    }

    private void bindListeners() {
        dialog.addWindowListener(new DialogWindowCloseAdapter(this));
        okButton.addActionListener(new TriggerPanelFirstListener(this));
        cancelButton.addActionListener(new TriggerPanelSecondListener(this));
        // Both text fields get the clipboard menu from the controller shared through Registry.
        Registry.getClipboardMenuController().bind(nameField);
        Registry.getClipboardMenuController().bind(valueField);
        setupKeyStrokes();
    }

    protected void onOk() {
        // listener is set only in show, so this handler works only once show has been called.
        listener.onOpened(this);
    }

    protected void onCancel() {
        listener.onClosed(this);
    }

    protected void onEscape() {
        // Escape is handled exactly like Cancel.
        onCancel();
    }

    private void setupKeyStrokes() {
        // Both strokes are registered on the content panel, keyed by the names in strings[1] and
        // strings[0], with the buttons' current actions.
        UITools.setupStroke((JComponent) dialog.getContentPane(), KeyEvent.VK_ENTER, strings[1], okButton.getAction());
        UITools.setupStroke((JComponent) dialog.getContentPane(), KeyEvent.VK_ESCAPE, strings[0], cancelButton.getAction());
    }

    private void applyTexts() {
        dialog.setTitle(resources.getString(strings[8]));
        messageLabel.setText(resources.getString(strings[9]));
        nameLabel.setText(resources.getString(strings[10]));
        valueLabel.setText(resources.getString(strings[6]));
        okButton.setText(resources.getString(strings[5]));
        // Mnemonics are read with getChar from keys separate from the button texts.
        okButton.setMnemonic(resources.getChar(strings[3]));
        cancelButton.setText(resources.getString(strings[4]));
        cancelButton.setMnemonic(resources.getChar(strings[7]));
        // Runs after both button texts are set.
        UITools.makeSameWidth(okButton, cancelButton);
    }

    public void show(TriggerPanelListener triggerPanelListener) {
        Assert.notNull(triggerPanelListener);
        // The listener is stored before setVisible because the modal call blocks and the button
        // handlers fire while it is open.
        listener = triggerPanelListener;
        dialog.setVisible(true);
    }

    public void dispose() {
        dialog.dispose();
    }

    public String getName() {
        // Reads the field directly, so the value stays available after the dialog is hidden and
        // until the caller changes it.
        return nameField.getText();
    }

    public void setName(String name) {
        nameField.setText(name);
    }

    public String getValue() {
        return valueField.getText();
    }

    public void setValue(String value) {
        valueField.setText(value);
    }

    // Strings are stored XOR-scrambled and decoded when the class loads.
    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        // Only a one-char input gets this extra XOR with 0x5d before decode runs.
        if (chars.length == 1) {
            chars[0] ^= 0x5d;
        }
        return chars;
    }

    private static String decode(char[] chars) {
        // Five-key XOR cycle with keys 70, 56, 77, 7 and 93 for index % 5 equal to 0 through 4;
        // the result is interned.
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 70;
                    break;
                case 1:
                    key = 56;
                    break;
                case 2:
                    key = 77;
                    break;
                case 3:
                    key = 7;
                    break;
                default:
                    key = 93;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars).intern();
    }

}
