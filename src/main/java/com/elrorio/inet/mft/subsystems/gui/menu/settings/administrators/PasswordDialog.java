/*
 * Builds a modal dialog that asks for a current and a new password and reports OK or Cancel to a
 * PasswordDialogListener. The constructor creates the widgets, then initialize builds the layout,
 * sets the texts and wires events. show stores the listener and blocks while the dialog is
 * visible. Button clicks and the close box reach onOk or onCancel through the companion listener
 * classes, and the listener decides when to call hide.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.settings.administrators;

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
import javax.swing.JPasswordField;
import javax.swing.WindowConstants;

import net.miginfocom.swing.MigLayout;

public class PasswordDialog {

    /**
     * Fixed size of 350 by 250 pixels, applied in setupDialog.
     */
    private static final Dimension DIALOG_SIZE = new Dimension(350, 250);

    /**
     * Field initializers run before the constructor body, and the static key table is ready at
     * class load, so the bundle exists before initialize reads texts from it.
     */
    private final Resources resources = new Resources(PasswordDialog.resourceKeys[6]);

    private final JDialog           dialog;
    private final JLabel            headerLabel;
    private final JLabel            oldPasswordLabel;
    private final JPasswordField    oldPasswordField;
    private final JLabel            newPasswordLabel;
    private final JPasswordField    newPasswordField;
    private final JButton           okButton;
    private final JButton           cancelButton;

    /**
     * Assigned by show; it must be set before any OK, Cancel or close event arrives.
     */
    private PasswordDialogListener listener;

    /**
     * Entry 6 names the bundle; the others are layout constraints, keystroke action names and
     * resource keys, matched to their uses by index.
     */
    private static final String resourceKeys[] = new String[]{
        decodeString(decodeChars(""))/* 0 */,
        decodeString(decodeChars(""))/* 1 */,
        decodeString(decodeChars(""))/* 2 */,
        decodeString(decodeChars(""))/* 3 */,
        decodeString(decodeChars(""))/* 4 */,
        decodeString(decodeChars(""))/* 5 */,
        decodeString(decodeChars(""))/* 6 */,
        decodeString(decodeChars(""))/* 7 */,
        decodeString(decodeChars(""))/* 8 */,
        decodeString(decodeChars(""))/* 9 */,
        decodeString(decodeChars(""))/* 10 */,
        decodeString(decodeChars(""))/* 11 */,
        decodeString(decodeChars(""))/* 12 */,
        decodeString(decodeChars(""))/* 13 */,
        decodeString(decodeChars(""))/* 14 */,
        decodeString(decodeChars(""))/* 15 */,
        decodeString(decodeChars(""))/* 16 */,
        decodeString(decodeChars(""))/* 17 */,
        decodeString(decodeChars(""))/* 18 */,
        decodeString(decodeChars(""))/* 19 */
    };

    public PasswordDialog(Component parent) {
        dialog = UITools.createDialog(parent);
        headerLabel = new JLabel();
        oldPasswordLabel = new JLabel();
        oldPasswordField = new JPasswordField();
        newPasswordLabel = new JLabel();
        newPasswordField = new JPasswordField();
        okButton = new JButton();
        cancelButton = new JButton();
        initialize();
    }

    /**
     * Rejects a null listener, then blocks on the modal setVisible until the dialog is hidden.
     */
    public void show(PasswordDialogListener listener) {
        Assert.notNull(listener);
        this.listener = listener;
        dialog.setVisible(true);
    }

    public void hide() {
        dialog.dispose();
    }

    /**
     * Returns the old-password field's text, as a new String built on each call.
     */
    public String getPassword() {
        return new String(oldPasswordField.getPassword());
    }

    public String getNewPassword() {
        return new String(newPasswordField.getPassword());
    }

    /**
     * Clears both password fields.
     */
    public void clearFields() {
        oldPasswordField.setText("");
        newPasswordField.setText("");
    }

    /**
     * The close box is treated as Cancel.
     */
    void onWindowClosing() {
        onCancel();
    }

    void onOk() {
        listener.onConfirm(this);
    }

    void onCancel() {
        listener.onCancel(this);
    }

    /**
     * Setup order: build the content, then set texts so that makeSameWidth can measure both
     * buttons, then bind events to the finished content pane.
     */
    private void initialize() {
        setupDialog();
        setupText();
        setupListeners();
    }

    private void setupDialog() {
        dialog.setContentPane(createContentPanel());
        // The close box only fires windowClosing; the listener decides whether the dialog closes.
        dialog.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        dialog.setModal(true);
        dialog.setSize(DIALOG_SIZE);
        dialog.setLocationRelativeTo(dialog.getParent());
    }

    private void setupListeners() {
        dialog.addWindowListener(new PasswordDialogWindowListener(this));
        okButton.addActionListener(new PasswordDialogOkListener(this));
        cancelButton.addActionListener(new PasswordDialogCancelListener(this));
        // Binds Enter and Escape on the content pane to the OK and Cancel button actions.
        UITools.setupStroke((JComponent) dialog.getContentPane(), KeyEvent.VK_ENTER, PasswordDialog.resourceKeys[19], okButton.getAction());
        UITools.setupStroke((JComponent) dialog.getContentPane(), KeyEvent.VK_ESCAPE, PasswordDialog.resourceKeys[18], cancelButton.getAction());
        Registry.getClipboardMenuController().bind(oldPasswordField);
        Registry.getClipboardMenuController().bind(newPasswordField);
    }

    private void setupText() {
        dialog.setTitle(resources.getString(PasswordDialog.resourceKeys[7]));
        headerLabel.setText(resources.getString(PasswordDialog.resourceKeys[8]));
        oldPasswordLabel.setText(resources.getString(PasswordDialog.resourceKeys[14]));
        newPasswordLabel.setText(resources.getString(PasswordDialog.resourceKeys[9]));
        okButton.setText(resources.getString(PasswordDialog.resourceKeys[13]));
        okButton.setMnemonic(resources.getChar(PasswordDialog.resourceKeys[12]));
        cancelButton.setText(resources.getString(PasswordDialog.resourceKeys[11]));
        cancelButton.setMnemonic(resources.getChar(PasswordDialog.resourceKeys[10]));
        UITools.makeSameWidth(okButton, cancelButton);
    }

    private JComponent createContentPanel() {
        JPanel contentPanel = new JPanel(new BorderLayout(0, 0));
        contentPanel.add(createHeaderPanel(), PasswordDialog.resourceKeys[17]);
        contentPanel.add(createFieldsPanel(), PasswordDialog.resourceKeys[15]);
        contentPanel.add(createButtonPanel(), PasswordDialog.resourceKeys[16]);
        return contentPanel;
    }

    private JPanel createHeaderPanel() {
        JPanel dataPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 12, 12));
        dataPanel.setBackground(Color.WHITE);
        dataPanel.add(headerLabel);
        dataPanel.setBorder(new ButtomEtchedBorder());
        return dataPanel;
    }

    private JPanel createFieldsPanel() {
        // The two password fields get constraint [5] and their labels get none.
        JPanel dataPanel = new JPanel(new MigLayout(PasswordDialog.resourceKeys[2], PasswordDialog.resourceKeys[4], PasswordDialog.resourceKeys[3]));
        dataPanel.add(oldPasswordLabel);
        dataPanel.add(oldPasswordField, PasswordDialog.resourceKeys[5]);
        dataPanel.add(newPasswordLabel);
        dataPanel.add(newPasswordField, PasswordDialog.resourceKeys[5]);
        dataPanel.setBorder(UITools.createDataBorder());
        return dataPanel;
    }

    private JPanel createButtonPanel() {
        JPanel buttonPanel = new JPanel(new MigLayout(PasswordDialog.resourceKeys[2], PasswordDialog.resourceKeys[1], ""));
        buttonPanel.add(okButton, PasswordDialog.resourceKeys[0]);
        buttonPanel.add(cancelButton);
        buttonPanel.setBorder(UITools.createRecommendedBorder());
        return buttonPanel;
    }

    // First stage of the string table decoding
    private static char[] decodeChars(String s)
    {
        // Only a one-character input is altered, by XOR with a constant.
        char ac[] = s.toCharArray();
        if(ac.length == 1)
            ac[0] = (char)(ac[0] ^ 0x2a);
        return ac;
    }

    // Second stage: XOR with a five-value key cycle
    private static String decodeString(char ac[])
    {
        // Same array as ac, so decoding overwrites the input in place.
        char ac1[] = ac;
        int i = ac1.length;
        for(int j = 0; j < i; j++)
        {
            int k;
            // The position modulo 5 selects the XOR value; for example, j = 8 gives 8 % 5 = 3 and
            // uses case 3.
            switch(j % 5)
            {
            case 0:
                k = 109;
                break;

            case 1:
                k = 54;
                break;

            case 2:
                k = 26;
                break;

            case 3:
                k = 103;
                break;

            default:
                k = 42;
                break;
            }
            ac[j] = (char)(ac1[j] ^ k);
        }

        // Interned so that equal results share one instance.
        return (new String(ac)).intern();
    }
}
