/*
 * A modal dialog showing a message, a read-only name field and an editable value field, with OK
 * and Cancel buttons. Callers set the field texts and then call showFor with a TriggerListener. OK
 * and Cancel reach that listener as onStart or onStop with the dialog itself, and the dialog stays
 * open until close is called. Layout constraints, keystroke keys and the resource bundle name all
 * come from the labels array, and the visible texts are read from that bundle.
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

public class TextInputDialog {

    private static final Dimension dialogSize = new Dimension(400, 250);
    /**
     * This instance initializer can read labels because static fields are set at class load,
     * before any instance exists.
     */
    private final Resources resources = new Resources(TextInputDialog.labels[20]);

    private final JDialog dialog;
    private final JLabel messageLabel;
    private final JLabel nameLabel;
    private final JTextField nameField;
    private final JLabel valueLabel;
    private final JTextField valueField;
    private final JButton okButton;
    private final JButton cancelButton;
    private TriggerListener listener;

    /**
     * Strings built once at class load by decodeString(decodeChars(...)). Indices 0 to 20 serve as
     * layout constraints, keystroke keys, resource keys and the bundle name.
     */
    private static final String[] labels = {decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
            decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
            decodeString(decodeChars("")), decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
            decodeString(decodeChars("")), decodeString(decodeChars("")),
            decodeString(decodeChars(""))};

    public TextInputDialog(Component parentComponent) {
        this.dialog = UITools.createDialog(parentComponent);
        this.messageLabel = new JLabel();
        this.nameLabel = new JLabel();
        this.nameField = new JTextField();
        this.valueLabel = new JLabel();
        this.valueField = new JTextField();
        this.okButton = new JButton();
        this.cancelButton = new JButton();
        // initialize runs only after every component exists, since each of its steps uses them.
        initialize();
    }

    /**
     * Order matters here. The key strokes set in addListeners use the content pane that
     * configureDialog installs, and the texts are applied last, to the finished components.
     */
    private void initialize() {
        configureDialog();
        addListeners();
        applyLocalizedText();
    }

    private void configureDialog() {
        dialog.setContentPane(createContentPanel());
        // Closing the window does not hide or dispose it by itself; window events go to the
        // FrameWindowCloseAdapter added in addListeners.
        dialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        dialog.setModal(true);
        dialog.setSize(dialogSize);
        // Called after setSize so the dialog is positioned using its final size.
        dialog.setLocationRelativeTo(dialog.getParent());
    }

    private JComponent createContentPanel() {
        JPanel panel = new JPanel(new BorderLayout(0, 0));
        // Each sub-panel is added under a BorderLayout constraint taken from labels 2, 1 and 0.
        panel.add(createMessagePanel(), labels[2]);
        panel.add(createFieldsPanel(), labels[1]);
        panel.add(createButtonPanel(), labels[0]);
        return panel;
    }

    private JPanel createMessagePanel() {
        FlowLayout layout = new FlowLayout(FlowLayout.LEFT, 12, 12);
        JPanel panel = new JPanel(layout);
        panel.setBackground(Color.WHITE);
        panel.add(messageLabel);
        panel.setBorder(new ButtomEtchedBorder());
        return panel;
    }

    private JPanel createFieldsPanel() {
        MigLayout layout = new MigLayout(labels[16], labels[19], labels[18]);
        JPanel panel = new JPanel(layout);
        panel.add(nameLabel);
        nameField.setEditable(false);
        panel.add(nameField, labels[17]);
        panel.add(valueLabel);
        panel.add(valueField);
        panel.setBorder(UITools.createDataBorder());
        return panel;
    }

    private JPanel createButtonPanel() {
        MigLayout layout = new MigLayout(labels[6], labels[7], "");
        JPanel panel = new JPanel(layout);
        panel.add(okButton, labels[5]);
        panel.add(cancelButton);
        panel.setBorder(UITools.createRecommendedBorder());
        return panel;
    }

    private void addListeners() {
        dialog.addWindowListener(new FrameWindowCloseAdapter(this));
        okButton.addActionListener(new OkActionListener(this));
        cancelButton.addActionListener(new OuterActionListener(this));
        Registry.getClipboardMenuController().bind(nameField);
        Registry.getClipboardMenuController().bind(valueField);
        setupKeyStrokes();
    }

    protected void onOk() {
        // listener is set only by showFor, so OK before showFor fails. The dialog is not closed
        // here.
        listener.onStart(this);
    }

    protected void onCancel() {
        listener.onStop(this);
    }

    /**
     * Escape behaves exactly like Cancel.
     */
    protected void onEscape() {
        onCancel();
    }

    private void setupKeyStrokes() {
        // The cast holds because configureDialog installs a JPanel as the content pane.
        UITools.setupStroke((JComponent) dialog.getContentPane(), KeyEvent.VK_ENTER, labels[3], okButton.getAction());
        UITools.setupStroke((JComponent) dialog.getContentPane(), KeyEvent.VK_ESCAPE, labels[4], cancelButton.getAction());
    }

    private void applyLocalizedText() {
        dialog.setTitle(resources.getString(labels[11]));
        messageLabel.setText(resources.getString(labels[14]));
        nameLabel.setText(resources.getString(labels[13]));
        valueLabel.setText(resources.getString(labels[9]));
        okButton.setText(resources.getString(labels[10]));
        // Mnemonics come from single chars in the bundle, read with getChar.
        okButton.setMnemonic(resources.getChar(labels[12]));
        cancelButton.setText(resources.getString(labels[8]));
        cancelButton.setMnemonic(resources.getChar(labels[15]));
        // Both buttons get the same width after their texts are set, so the longer label decides
        // it.
        UITools.makeSameWidth(okButton, cancelButton);
    }

    /**
     * The dialog is modal, so setVisible blocks until the dialog is hidden or disposed. The
     * listener is stored first so that button presses during that time reach it.
     */
    public void showFor(TriggerListener listener) {
        Assert.notNull(listener);
        this.listener = listener;
        dialog.setVisible(true);
    }

    public void close() {
        dialog.dispose();
    }

    public String getNameText() {
        return nameField.getText();
    }

    public void setNameText(String text) {
        nameField.setText(text);
    }

    public String getValueText() {
        return valueField.getText();
    }

    public void setValueText(String text) {
        valueField.setText(text);
    }

    /**
     * XORs each char in place with the key for its index mod 5 (for example, index 2 with 70),
     * then interns the string.
     */
    private static String decodeString(char[] enctypted) {
        for (int i = 0, n = enctypted.length; i < n; i++) {
            enctypted[i] ^= (i % 5) == 0 ?
                    69 :
                    (i % 5) == 1 ?
                            114 :
                            (i % 5) == 2 ?
                                    70 :
                                    (i % 5) == 3 ?
                                            24 :
                                            82;
        }
        return new String(enctypted).intern();
    }

    /**
     * A one-char string is XORed with 82 once more before decodeString; longer ones pass
     * unchanged.
     */
    private static char[] decodeChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 82;
        }
        return chars;
    }
}
