/*
 * Modal Swing dialog that asks for an account name and reports the user's choice to an
 * AccountSelectionViewListener instead of returning it. The constructor creates every component,
 * lays them out, loads localized texts from a Resources bundle and binds keys; showDialog stores
 * the callback, then blocks in the modal setVisible until the dialog is hidden. The OK button, the
 * Cancel button and the window close button each end in callback.accept or callback.cancel with
 * this view. The view exposes the name field, an accepted flag, an accounts array and two error
 * prompts for the listener to use.
 */
package com.elrorio.inet.mft.subsystems.accounts.gui;

import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.vfs.Account;
import com.elrorio.util.Assert;
import com.elrorio.util.Resources;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.gui.elements.ButtomEtchedBorder;
import com.elrorio.util.gui.tools.UITools;
import com.elrorio.util.gui.windows.MessageDialog;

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

public class AccountSelectionDialog implements AccountSelectionView {

    /**
     * Fixed dialog size, assigned in the static block and applied in configureDialog.
     */
    private static final Dimension DIALOG_SIZE;

    private final Resources resources;
    private final JLabel headerLabel;
    private final JLabel nameLabel;
    private final JTextField nameField;
    private final JButton okButton;
    private final JButton cancelButton;
    private final JDialog dialog;
    /**
     * Set by showDialog and cleared by hideDialog; onOk and onCancel dereference it, so they need
     * showDialog to have run and hideDialog not yet.
     */
    private AccountSelectionViewListener callback;
    /**
     * Changed only through setAccepted; the dialog's own event handling never sets it.
     */
    private boolean accepted;
    private Account[] accounts;

    /**
     * Resource keys, layout constraints and action names used below; RESOURCES_NAME names the
     * bundle loaded in the constructor.
     */
    private static final String
            HEADER_POSITION = decode(unmask("")),
            BUTTONS_POSITION = decode(unmask("")),
            FIELDS_POSITION = decode(unmask("")),
            DIALOG_TITLE = decode(unmask("")),
            CANCEL_MNEMONIC = decode(unmask("")),
            OK_MNEMONIC = decode(unmask("")),
            LABEL_NAME = decode(unmask("")),
            CANCEL_TEXT = decode(unmask("")),
            OK_TEXT = decode(unmask("")),
            TEXT_HEADER = decode(unmask("")),
            NAME_ERROR_MESSAGE = decode(unmask("")),
            NAME_ERROR_TITLE = decode(unmask("")),
            FIELDS_COLUMNS = decode(unmask("")),
            FIELDS_ROWS = decode(unmask("")),
            GRID_FORMAT = decode(unmask("")),
            CANCEL_STROKE_ACTION = decode(unmask("")),
            OK_STROKE_ACTION = decode(unmask("")),
            BUTTONS_COLUMNS = decode(unmask("")),
            OK_BUTTON_CONSTRAINTS = decode(unmask("")),
            NAME_REQUIRED_TITLE = decode(unmask("")),
            NAME_REQUIRED_MESSAGE = decode(unmask("")),
            RESOURCES_NAME = decode(unmask(""));

    static {
        DIALOG_SIZE = new Dimension(480, 200);
    }

    /**
     * Every component is created before initialize, because layout, texts and key bindings all use
     * them. The dialog is made for parent through UITools.createDialog but is not shown yet.
     */
    public AccountSelectionDialog(Component parent) {
        int counter = AccountsGui.counter;
        this.resources = new Resources(RESOURCES_NAME);
        headerLabel = new JLabel();
        nameLabel = new JLabel();
        nameField = new JTextField(20);
        okButton = new JButton();
        cancelButton = new JButton();
        dialog = UITools.createDialog(parent);
        initialize();
        if (AbstractEvent.flipped) {
            counter++;
            AccountsGui.counter = counter;
        }
    }

    /**
     * The callback must be non-null. It is stored before setVisible because the modal call blocks,
     * and the button handlers use the callback while it is blocked.
     */
    public void showDialog(AccountSelectionViewListener callback) {
        Assert.notNull(callback);
        this.callback = callback;
        dialog.setVisible(true);
    }

    /**
     * Hides the dialog, disposes its window and drops the callback; a later showDialog must pass a
     * callback again.
     */
    public void hideDialog() {
        dialog.setVisible(false);
        dialog.dispose();
        callback = null;
    }

    public String getNameField() {
        return nameField.getText();
    }

    public void setNameField(String name) {
        nameField.setText(name);
    }

    public boolean isAccepted() {
        return accepted;
    }

    public void setAccepted(boolean isAccepted) {
        accepted = isAccepted;
    }

    public Account[] getAccounts() {
        return accounts;
    }

    public void setAccounts(Account[] accounts) {
        this.accounts = accounts;
    }

    /**
     * Shows a bundle-worded error over this dialog, then puts focus back in the name field so the
     * user can correct it.
     */
    public void showRequiredError() {
        MessageDialog.showError(dialog, resources.getString(NAME_REQUIRED_TITLE), resources.getString(NAME_REQUIRED_MESSAGE));
        nameField.requestFocus();
    }

    /**
     * The rejected name is passed to getString as the argument for the message text.
     */
    public void showNameError(String name) {
        MessageDialog.showError(dialog, resources.getString(NAME_ERROR_TITLE), resources.getString(NAME_ERROR_MESSAGE, name));
        nameField.requestFocus();
    }

    /**
     * Order matters: configureDialog installs the content pane that setupKeyStrokes later casts
     * and binds keys on.
     */
    private void initialize() {
        configureDialog();
        applyLocalizedText();
        setupBindings();
    }

    private void setupBindings() {
        Registry.getClipboardMenuController().bind(nameField);
        setupKeyStrokes();
    }

    /**
     * DO_NOTHING_ON_CLOSE leaves closing to the window listener, which routes it to onCancel
     * instead of hiding the dialog directly. The size is set before setLocationRelativeTo so that
     * centering uses the final size.
     */
    private void configureDialog() {
        dialog.setContentPane(createContentPanel());
        dialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        dialog.addWindowListener(new AccountDialogCloseListener(this));
        dialog.setModal(true);
        dialog.setSize(DIALOG_SIZE);
        dialog.setLocationRelativeTo(dialog.getParent());
    }

    final void onWindowClosing() {
        onCancel();
    }

    /**
     * Header, fields and buttons go into three BorderLayout regions named by the position
     * constants.
     */
    private JComponent createContentPanel() {
        JPanel panel = new JPanel(new BorderLayout(0, 0));
        panel.add(createHeaderPanel(), HEADER_POSITION);
        panel.add(createFieldPanel(), FIELDS_POSITION);
        panel.add(createButtonPanel(), BUTTONS_POSITION);
        return panel;
    }

    private JPanel createHeaderPanel() {
        // Left-aligned flow with 12-pixel gaps, on a white background with an etched bottom
        // border.
        JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT, 12, 12));
        panel.setBackground(Color.WHITE);
        panel.add(headerLabel);
        panel.setBorder(new ButtomEtchedBorder());
        return panel;
    }

    private JPanel createFieldPanel() {
        JPanel panel = new JPanel(new MigLayout(GRID_FORMAT, FIELDS_COLUMNS, FIELDS_ROWS));
        panel.add(nameLabel);
        panel.add(nameField);
        panel.setBorder(UITools.createDataBorder());
        return panel;
    }

    /**
     * Both listeners call back into this dialog's onOk and onCancel; only the OK button gets extra
     * layout constraints.
     */
    private JPanel createButtonPanel() {
        JPanel panel = new JPanel(new MigLayout(GRID_FORMAT, BUTTONS_COLUMNS, ""));
        okButton.addActionListener(new OkButtonListener(this));
        panel.add(okButton, OK_BUTTON_CONSTRAINTS);
        cancelButton.addActionListener(new CancelButtonListener(this));
        panel.add(cancelButton);
        panel.setBorder(UITools.createRecommendedBorder());
        return panel;
    }

    /**
     * Leaves validation, closing and the accepted flag to the listener.
     */
    final void onOk() {
        callback.accept(this);
    }

    final void onCancel() {
        callback.cancel(this);
    }

    /**
     * Binds Enter and Escape on the content pane, under the named action keys, to the Action
     * objects currently held by the OK and Cancel buttons.
     */
    private void setupKeyStrokes() {
        UITools.setupStroke((JComponent)dialog.getContentPane(), KeyEvent.VK_ENTER, OK_STROKE_ACTION, okButton.getAction());
        UITools.setupStroke((JComponent)dialog.getContentPane(), KeyEvent.VK_ESCAPE, CANCEL_STROKE_ACTION, cancelButton.getAction());
    }

    /**
     * Mnemonics are read as single characters from the bundle; makeSameWidth runs after the texts
     * are set, so the shared width fits both labels.
     */
    private void applyLocalizedText() {
        dialog.setTitle(resources.getString(DIALOG_TITLE));
        headerLabel.setText(resources.getString(TEXT_HEADER));
        nameLabel.setText(resources.getString(LABEL_NAME));
        okButton.setText(resources.getString(OK_TEXT));
        okButton.setMnemonic(resources.getChar(OK_MNEMONIC));
        cancelButton.setText(resources.getString(CANCEL_TEXT));
        cancelButton.setMnemonic(resources.getChar(CANCEL_MNEMONIC));
        UITools.makeSameWidth(okButton, cancelButton);
    }

    // Strings are stored XOR-masked and decoded when the class is loaded.
    private static char[] unmask(String value) {
        // A one-character input gets an extra XOR before decode; longer input passes through
        // unchanged.
        char[] chars = value.toCharArray();
        if (chars.length == 1)
            chars[0] ^= 0x66;
        return chars;
    }

    /**
     * Rewrites the array in place, XOR-ing each character with a key that repeats every five
     * positions, then returns the interned String.
     */
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 102;
                    break;
                case 1:
                    key = 32;
                    break;
                case 2:
                    key = 25;
                    break;
                case 3:
                    key = 60;
                    break;
                default:
                    key = 102;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}
