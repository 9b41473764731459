/*
 * Modal confirmation window with a message, one check box and OK and Cancel buttons, which reports
 * the user's choice to an AccountChangeListener. The constructor creates the components, lays them
 * out, wires the button and window listeners and the Enter and Escape keystrokes, and then loads
 * every text from a Resources bundle. show must be given a listener, because accept and cancel
 * call it, and because the dialog is modal that call blocks until the dialog is hidden or
 * disposed. accept and cancel only notify the listener. The default close operation does nothing,
 * so the window goes away through close.
 */
package com.elrorio.inet.mft.management.client.gui.domain.accounts;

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
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

public class ConfirmDialog {
    /**
     * Fixed size applied in configureDialog; the dialog is not packed.
     */
    private static final Dimension size = new Dimension(300, 200);
    /**
     * This instance initializer can read strings[0] even though strings is declared later, because
     * static fields are set when the class loads, before any instance exists.
     */
    private final Resources resources = new Resources(strings[0]);
    private final JDialog dialog;
    private final JLabel messageLabel;
    private final JCheckBox checkBox;
    private final JButton okButton;
    private final JButton cancelButton;
    /**
     * Set by show; accept and cancel dereference it, so show must be called before either can
     * fire.
     */
    private AccountChangeListener listener;
    /**
     * Used by position. 0 is the bundle name, 1 to 6 are MigLayout constraints, 7 to 13 are
     * resource keys for texts and mnemonics, 14 to 16 are BorderLayout positions, and 17 and 18
     * are keystroke action keys.
     */
    private static final String[] strings = {decodeStrings(xorChars("")),
            decodeStrings(xorChars("")),
            decodeStrings(xorChars("")),
            decodeStrings(xorChars("")), decodeStrings(xorChars("")),
            decodeStrings(xorChars("")), decodeStrings(xorChars("")),
            decodeStrings(xorChars("")),
            decodeStrings(xorChars("")),
            decodeStrings(xorChars("")),
            decodeStrings(xorChars("")),
            decodeStrings(xorChars("")),
            decodeStrings(xorChars("")), decodeStrings(xorChars("")),
            decodeStrings(xorChars("")), decodeStrings(xorChars("")), decodeStrings(xorChars("")), decodeStrings(xorChars("")),
            decodeStrings(xorChars(""))};

    /**
     * All components exist before init runs, since the layout code adds these fields and the text
     * code fills them.
     */
    public ConfirmDialog(Component owner) {
        this.dialog = UITools.createDialog(owner);
        this.messageLabel = new JLabel();
        this.checkBox = new JCheckBox();
        this.okButton = new JButton();
        this.cancelButton = new JButton();
        this.init();
    }

    /**
     * Order matters: the content pane must be installed before setupKeyStrokes reads it, and texts
     * come last so makeSameWidth sees the final button labels.
     */
    private void init() {
        this.configureDialog();
        this.bindListeners();
        this.applyText();
    }

    private void configureDialog() {
        this.dialog.setContentPane(this.createContentPane());
        // The title-bar close button does nothing by itself; any reaction to it comes from the
        // window listener added in bindListeners.
        this.dialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        // Being modal, setVisible(true) in show blocks until the dialog is hidden or disposed.
        this.dialog.setModal(true);
        this.dialog.setSize(size);
        // With a null parent, Swing centres the dialog on the screen.
        this.dialog.setLocationRelativeTo(this.dialog.getParent());
    }

    private JComponent createContentPane() {
        JPanel contentPane = new JPanel(new BorderLayout(0, 0));
        contentPane.add(this.createMessagePanel(), strings[15]);
        contentPane.add(this.createCheckPanel(), strings[14]);
        contentPane.add(this.createButtonPanel(), strings[16]);
        return contentPane;
    }

    private JPanel createMessagePanel() {
        JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT, 12, 12));
        panel.setBackground(Color.WHITE);
        panel.add(this.messageLabel);
        panel.setBorder(new ButtomEtchedBorder());
        return panel;
    }

    private JPanel createCheckPanel() {
        JPanel panel = new JPanel(new MigLayout(strings[6], strings[5], strings[4]));
        panel.add(this.checkBox);
        panel.setBorder(UITools.createDataBorder());
        return panel;
    }

    private JPanel createButtonPanel() {
        JPanel panel = new JPanel(new MigLayout(strings[3], strings[2], ""));
        // Only the OK button gets a cell constraint; Cancel follows in the next cell with none.
        panel.add(this.okButton, strings[1]);
        panel.add(this.cancelButton);
        panel.setBorder(UITools.createRecommendedBorder());
        return panel;
    }

    private void bindListeners() {
        this.dialog.addWindowListener(new DialogCloseAdapter(this));
        this.okButton.addActionListener(new AcceptActionListener(this));
        this.cancelButton.addActionListener(new ConfirmDialogCancelListener(this));
        this.setupKeyStrokes();
    }

    /**
     * Reports acceptance without closing the window; closing happens only through close.
     */
    protected void accept() {
        this.listener.onAccountSelected(this);
    }

    protected void cancel() {
        this.listener.onAccountDeselected(this);
    }

    /**
     * Escape is handled exactly like Cancel.
     */
    protected void escape() {
        this.cancel();
    }

    private void setupKeyStrokes() {
        // Enter is bound to the OK button's Action and Escape to the Cancel button's, each
        // registered under its own key on the content pane.
        UITools.setupStroke((JComponent)this.dialog.getContentPane(), KeyEvent.VK_ENTER, strings[18], this.okButton.getAction());
        UITools.setupStroke((JComponent)this.dialog.getContentPane(), KeyEvent.VK_ESCAPE, strings[17], this.cancelButton.getAction());
    }

    private void applyText() {
        this.dialog.setTitle(this.resources.getString(strings[7]));
        this.messageLabel.setText(this.resources.getString(strings[8]));
        this.checkBox.setText(this.resources.getString(strings[10]));
        this.okButton.setText(this.resources.getString(strings[9]));
        // Mnemonics are read as single characters with getChar.
        this.okButton.setMnemonic(this.resources.getChar(strings[11]));
        this.cancelButton.setText(this.resources.getString(strings[13]));
        this.cancelButton.setMnemonic(this.resources.getChar(strings[12]));
        UITools.makeSameWidth(this.okButton, this.cancelButton);
    }

    /**
     * Rejects a null listener and replaces any earlier one, so the same dialog can be shown again
     * for a new listener.
     */
    public void show(AccountChangeListener listener) {
        Assert.notNull(listener);
        this.listener = listener;
        this.dialog.setVisible(true);
    }

    /**
     * Disposing the modal dialog also ends the blocking setVisible call in show.
     */
    public void close() {
        this.dialog.dispose();
    }

    /**
     * Reads the check box at call time, so inside the accept or cancel callbacks it reflects the
     * user's final choice.
     */
    public boolean isChecked() {
        return this.checkBox.isSelected();
    }

    /**
     * Only a one-character input is altered, by XOR with 0x2A; other lengths pass through.
     */
    private static char[] xorChars(String string) {
        char[] chars = string.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char)(chars[0] ^ 0x2A);
        }
        return chars;
    }

    // XOR-decodes the characters with a five-value repeating key
    private static String decodeStrings(char[] chars) {
        // Rewrites the array in place with the key chosen by index % 5. For example, index 1 uses
        // key 104, and index 4 keeps the default 42.
        int length = chars.length;
        char[] buffer = chars;
        int index = 0;
        while (length > index) {
            char current = buffer[index];
            int position = index % 5;
            int key = 42;
            switch (position) {
                case 0: {
                    key = 85;
                    break;
                }
                case 1: {
                    key = 104;
                    break;
                }
                case 2: {
                    key = 93;
                    break;
                }
                case 3: {
                    key = 110;
                }
            }
            chars[index] = (char)(current ^ key);
            index++;
        }
        return new String(chars).intern();
    }
}
