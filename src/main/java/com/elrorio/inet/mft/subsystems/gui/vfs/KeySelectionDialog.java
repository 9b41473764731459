/*
 * Builds a fixed-size modal dialog holding a header message, an alias combo, an access combo, an
 * enabled check box, and OK and Cancel buttons. All texts and mnemonics are looked up in a
 * resource bundle. Callers first fill and preselect the combos and the check box, then call show,
 * which blocks because the dialog is modal. The OK button, the Cancel button and the window
 * listener route user actions through onOk and onCancel to the KeySelectionListener. The dialog
 * never hides itself on those actions, so the listener has to call dispose, or hide the dialog,
 * for show to return.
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
import java.util.Collection;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

public class KeySelectionDialog {
    /**
     * Although strings is declared further down, it is static, so it is already filled when this
     * instance field is initialised.
     */
    final Resources resources = new Resources(strings[22]);
    /**
     * Applied as an exact size in configureDialog; the dialog is not packed, so the content must
     * fit 350 by 280 pixels.
     */
    private static final Dimension dialogSize = new Dimension(350, 280);
    private final JDialog dialog;
    private final JLabel messageLabel;
    private final JLabel aliasLabel;
    private final JComboBox aliasCombo;
    private final JLabel accessLabel;
    private final JComboBox accessCombo;
    private final JCheckBox enabledCheckBox;
    private final JButton okButton;
    private final JButton cancelButton;
    /**
     * Null until show runs, so onOk or onCancel before show would throw a NullPointerException.
     */
    private KeySelectionListener listener;
    /**
     * Built once when the class loads and used by index as resource keys, BorderLayout positions,
     * MigLayout constraints and key stroke names.
     */
    private static final String[] strings = new String[]{decodeString(stringToChars("")),
            decodeString(stringToChars("")),
            decodeString(stringToChars("")),
            decodeString(stringToChars("")),
            decodeString(stringToChars("")),
            decodeString(stringToChars("")),
            decodeString(stringToChars("")),
            decodeString(stringToChars("")),
            decodeString(stringToChars("")),
            decodeString(stringToChars("")),
            decodeString(stringToChars("")),
            decodeString(stringToChars("")),
            decodeString(stringToChars("")),
            decodeString(stringToChars("")),
            decodeString(stringToChars("")),
            decodeString(stringToChars("")),
            decodeString(stringToChars("")),
            decodeString(stringToChars("")),
            decodeString(stringToChars("")),
            decodeString(stringToChars("")),
            decodeString(stringToChars("")),
            decodeString(stringToChars("")),
            decodeString(stringToChars(""))};

    public KeySelectionDialog(Component parent) {
        this.dialog = UITools.createDialog(parent);
        this.messageLabel = new JLabel();
        this.aliasLabel = new JLabel();
        this.aliasCombo = new JComboBox<>();
        this.accessLabel = new JLabel();
        this.accessCombo = new JComboBox<>();
        this.enabledCheckBox = new JCheckBox();
        this.okButton = new JButton();
        this.cancelButton = new JButton();
        // Runs last because it wires up and lays out every component assigned above.
        this.initialize();
    }

    public JDialog getDialog() {
        return this.dialog;
    }

    /**
     * The listener is stored before setVisible, because the modal setVisible blocks and button
     * clicks during that time already need it.
     */
    public void show(KeySelectionListener l) {
        Assert.notNull(l);
        this.listener = l;
        this.dialog.setVisible(true);
    }

    /**
     * Releasing the window also hides it, which lets a pending show call return.
     */
    public void dispose() {
        this.dialog.dispose();
    }

    public void setAliases(Collection<String> aliases) {
        boolean breakEarly = EntryListPanel.breakEarly;
        // Old items are cleared first, so repeated calls replace the list instead of appending to
        // it; with no aliases the selection becomes null.
        this.aliasCombo.removeAllItems();
        for (String alias : aliases) {
            this.aliasCombo.addItem(alias);
            if (breakEarly) {
                break;
            }
        }
    }

    public String getSelectedAlias() {
        // The cast holds because setAliases adds only strings.
        return (String) this.aliasCombo.getSelectedItem();
    }

    public void setSelectedAlias(String alias) {
        this.aliasCombo.setSelectedItem(alias);
    }

    public void setAccesses(DataLossPrevention.Access[] accesses) {
        boolean breakEarly = EntryListPanel.breakEarly;
        this.accessCombo.removeAllItems();
        // A null array throws a NullPointerException here, after the combo has already been
        // cleared.
        for (DataLossPrevention.Access access : accesses) {
            this.accessCombo.addItem(access);
            if (breakEarly) {
                break;
            }
        }
    }

    public DataLossPrevention.Access getSelectedAccess() {
        // The cast holds because setAccesses adds only Access values, and the result is null when
        // the combo is empty.
        return (DataLossPrevention.Access) this.accessCombo.getSelectedItem();
    }

    public void setSelectedAccess(DataLossPrevention.Access access) {
        this.accessCombo.setSelectedItem(access);
    }

    public boolean isChecked() {
        return this.enabledCheckBox.isSelected();
    }

    public void setChecked(boolean checked) {
        this.enabledCheckBox.setSelected(checked);
    }

    public void check() {
        this.enabledCheckBox.setSelected(true);
    }

    protected void onOk() {
        // Called by OkListener; the listener decides whether to close the dialog.
        this.listener.onAccept(this);
    }

    protected void onCancel() {
        // Called by CancelListener and possibly by the window listener; like onOk, it leaves
        // closing to the listener.
        this.listener.onCancel(this);
    }

    private void initialize() {
        // The renderer is set, the content is built and sized, texts are applied, and listeners
        // are attached last, so no event reaches a half-built dialog.
        this.initRenderer();
        this.configureDialog();
        this.setTexts();
        this.addListeners();
    }

    private void initRenderer() {
        // Only the access combo gets a custom renderer, so aliases show as plain strings.
        this.accessCombo.setRenderer(new ResourceListCellRenderer(this));
    }

    private void configureDialog() {
        this.dialog.setContentPane(this.createContentPane());
        // The close box does not hide the dialog; the window listener added in addListeners gets
        // the closing event instead.
        this.dialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        this.dialog.setModal(true);
        this.dialog.setSize(dialogSize);
        // Runs after setSize, so the position is computed from the final 350 by 280 size.
        this.dialog.setLocationRelativeTo(this.dialog.getParent());
    }

    private void setTexts() {
        this.dialog.setTitle(this.resources.getString(strings[4]));
        this.messageLabel.setText(this.resources.getString(strings[11]));
        this.aliasLabel.setText(this.resources.getString(strings[10]));
        this.accessLabel.setText(this.resources.getString(strings[5]));
        this.enabledCheckBox.setText(this.resources.getString(strings[8]));
        this.okButton.setText(this.resources.getString(strings[7]));
        this.okButton.setMnemonic(this.resources.getChar(strings[6]));
        this.cancelButton.setText(this.resources.getString(strings[9]));
        this.cancelButton.setMnemonic(this.resources.getChar(strings[3]));
        // Called after both button texts are set, so the common width fits the longer label.
        UITools.makeSameWidth(this.okButton, this.cancelButton);
    }

    private void addListeners() {
        // The window listener receives this dialog, which lets window events reach the same
        // handlers as the buttons.
        this.dialog.addWindowListener(new DialogWindowListener(this));
        this.okButton.addActionListener(new OkListener(this));
        this.cancelButton.addActionListener(new CancelListener(this));
        this.setupKeyStrokes();
    }

    private JComponent createContentPane() {
        // Three regions without gaps: header, key fields and buttons, each placed by a constant
        // position string.
        JPanel pnl = new JPanel(new BorderLayout(0, 0));
        pnl.add(this.createHeaderPanel(), strings[1]);
        pnl.add(this.createKeyPanel(), strings[2]);
        pnl.add(this.createButtonPanel(), strings[0]);
        return pnl;
    }

    private JPanel createHeaderPanel() {
        // The white background and the bottom etched border separate the message from the fields
        // below.
        JPanel pnl = new JPanel(new FlowLayout(FlowLayout.LEFT, 12, 12));
        pnl.setBackground(Color.WHITE);
        pnl.add(this.messageLabel);
        pnl.setBorder(new ButtomEtchedBorder());
        return pnl;
    }

    private JPanel createKeyPanel() {
        JPanel pnl = new JPanel(new MigLayout(strings[16], strings[18], strings[21]));
        pnl.add(this.aliasLabel);
        pnl.add(this.aliasCombo, strings[17]);
        pnl.add(this.accessLabel);
        pnl.add(this.accessCombo, strings[20]);
        pnl.add(this.enabledCheckBox, strings[19]);
        pnl.setBorder(UITools.createDataBorder());
        return pnl;
    }

    private JPanel createButtonPanel() {
        JPanel pnl = new JPanel(new MigLayout(strings[16], strings[15], ""));
        pnl.add(this.okButton, strings[14]);
        pnl.add(this.cancelButton);
        pnl.setBorder(UITools.createRecommendedBorder());
        return pnl;
    }

    private void setupKeyStrokes() {
        UITools.setupStroke((JComponent) this.dialog.getContentPane(), KeyEvent.VK_ENTER, strings[13], this.okButton.getAction());
        UITools.setupStroke((JComponent) this.dialog.getContentPane(), KeyEvent.VK_ESCAPE, strings[12], this.cancelButton.getAction());
    }

    // First step of decoding the obfuscated string constants.
    private static char[] stringToChars(String str) {
        char[] result = str.toCharArray();
        if (result.length == 1)
            result[0] ^= 0x3a;
        return result;
    }

    // Second step: XOR each char with a key chosen by its position modulo 5.
    private static String decodeString(char[] strChars) {
        for (int i = 0; i < strChars.length; i++) {
            strChars[i] = (char) (strChars[i] ^ (i % 5 == 0 ? 39 : i % 5 == 1 ? 12 : i % 5 == 2 ? 15 : i % 5 == 3 ? 62 : 58));
        }
        return new String(strChars).intern();
    }
}
