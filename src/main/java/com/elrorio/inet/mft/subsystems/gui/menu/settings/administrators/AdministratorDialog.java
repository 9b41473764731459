/*
 * Builds a modal form for one administrator's name, username, password, password confirmation and
 * enabled flag, and reports the user's choice to a caller-supplied listener. The constructor
 * creates every widget, then initialize lays them out, wires events and fills texts from
 * Resources. show stores the listener and opens the dialog, and that call blocks while the modal
 * dialog is visible. OK, Cancel and the window close box reach onOk or onCancel through the small
 * listener classes. Those pass this dialog back, so the listener can read the getters and call
 * hide to close it.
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
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.WindowConstants;

import net.miginfocom.swing.MigLayout;

public class AdministratorDialog {

    /**
     * Fixed size of 400 by 330 pixels applied in setupDialog; the dialog is not packed to its
     * content.
     */
    private static final Dimension DIALOG_SIZE = new Dimension(400, 330);
    /**
     * Bundle named by resourceKeys[0]; every label, title and mnemonic in setupText is read from
     * it.
     */
    private final Resources resources;

    private final JDialog           dialog;
    private final JLabel            headerLabel;
    private final JLabel            nameLabel;
    private final JTextField        nameField;
    private final JLabel            usernameLabel;
    private final JTextField        usernameField;
    private final JLabel            passwordLabel;
    private final JPasswordField    passwordField;
    private final JLabel            confirmPasswordLabel;
    private final JPasswordField    confirmPasswordField;
    private final JCheckBox         enabledCheckBox;
    private final JButton           okButton;
    private final JButton           cancelButton;

    /**
     * Set only by show, so show must be called before any button or window event reaches onOk or
     * onCancel.
     */
    private AdministratorDialogListener listener;

    /**
     * Built once at class load, with each literal passed through decodeChars and then
     * decodeString. Entries serve as the bundle name, layout constraints, keystroke action names
     * and resource keys, so each index must stay matched to its use below.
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
        decodeString(decodeChars(""))/* 19 */,
        decodeString(decodeChars(""))/* 20 */,
        decodeString(decodeChars(""))/* 21 */,
        decodeString(decodeChars(""))/* 22 */
    };

    /**
     * All components are assigned before initialize, because initialize adds them to panels and
     * sets their texts; calling it earlier would hand null components to the layout.
     */
    public AdministratorDialog(Component parent) {
        resources = new Resources(AdministratorDialog.resourceKeys[0]);
        dialog = UITools.createDialog(parent);
        headerLabel = new JLabel();
        nameLabel = new JLabel();
        nameField = new JTextField();
        usernameLabel = new JLabel();
        usernameField = new JTextField();
        passwordLabel = new JLabel();
        passwordField = new JPasswordField();
        confirmPasswordLabel = new JLabel();
        confirmPasswordField = new JPasswordField();
        enabledCheckBox = new JCheckBox();
        okButton = new JButton();
        cancelButton = new JButton();
        initialize();
    }

    /**
     * Assert.notNull rejects a missing listener before anything is shown. Because the dialog is
     * modal, setVisible(true) returns only after the dialog is hidden or disposed, which the
     * listener does through hide.
     */
    public void show(AdministratorDialogListener listener) {
        Assert.notNull(listener);
        this.listener = listener;
        dialog.setVisible(true);
    }

    /**
     * Disposing the window ends the blocking show call.
     */
    public void hide() {
        dialog.dispose();
    }

    public JDialog getDialog() {
        return dialog;
    }

    public String getName() {
        return nameField.getText();
    }

    public String getUsername() {
        return usernameField.getText();
    }

    public String getPassword() {
        // Builds a new String from the field's characters on each call.
        return new String(passwordField.getPassword());
    }

    public String getConfirmPassword() {
        return new String(confirmPasswordField.getPassword());
    }

    public boolean isEnabled() {
        return enabledCheckBox.isSelected();
    }

    public void setEnabled(boolean enabled) {
        enabledCheckBox.setSelected(enabled);
    }

    /**
     * Resets the form to a blank new entry, with the enabled box checked rather than cleared.
     */
    public void clearFields() {
        nameField.setText("");
        usernameField.setText("");
        passwordField.setText("");
        confirmPasswordField.setText("");
        enabledCheckBox.setSelected(true);
    }

    /**
     * Reached from the window listener, so the close box behaves like Cancel and the dialog stays
     * open until the listener hides it.
     */
    protected void onWindowClosing() {
        onCancel();
    }

    protected void onOk() {
        listener.onConfirm(this);
    }

    protected void onCancel() {
        listener.onCancel(this);
    }

    /**
     * Runs in this order so that the content panel exists before keystrokes are bound to its pane,
     * and so that button texts are set before makeSameWidth equalises the buttons.
     */
    private void initialize() {
        setupDialog();
        setupListeners();
        setupText();
    }

    private void setupDialog() {
        dialog.setContentPane(createContentPanel());
        // The close box does not close the window by itself; it only fires windowClosing, which
        // leaves the decision to the listener.
        dialog.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        dialog.setModal(true);
        dialog.setSize(DIALOG_SIZE);
        // Centres the dialog over its owner; with no owner, Swing centres it on the screen.
        dialog.setLocationRelativeTo(dialog.getParent());
    }

    private void setupListeners() {
        dialog.addWindowListener(new AdministratorDialogWindowListener(this));
        okButton.addActionListener(new AdministratorDialogOkListener(this));
        cancelButton.addActionListener(new AdministratorDialogCancelListener(this));
        // Binds Enter and Escape on the content pane to the OK and Cancel buttons' actions, under
        // action names taken from the key table.
        UITools.setupStroke((JComponent) dialog.getContentPane(), KeyEvent.VK_ENTER, AdministratorDialog.resourceKeys[9], okButton.getAction());
        UITools.setupStroke((JComponent) dialog.getContentPane(), KeyEvent.VK_ESCAPE, AdministratorDialog.resourceKeys[8], cancelButton.getAction());
        // Adds the shared clipboard menu to the four text fields; the checkbox gets none.
        Registry.getClipboardMenuController().bind(nameField);
        Registry.getClipboardMenuController().bind(usernameField);
        Registry.getClipboardMenuController().bind(passwordField);
        Registry.getClipboardMenuController().bind(confirmPasswordField);
    }

    private void setupText() {
        dialog.setTitle(resources.getString(AdministratorDialog.resourceKeys[15]));
        headerLabel.setText(resources.getString(AdministratorDialog.resourceKeys[18]));
        nameLabel.setText(resources.getString(AdministratorDialog.resourceKeys[13]));
        usernameLabel.setText(resources.getString(AdministratorDialog.resourceKeys[19]));
        passwordLabel.setText(resources.getString(AdministratorDialog.resourceKeys[16]));
        confirmPasswordLabel.setText(resources.getString(AdministratorDialog.resourceKeys[20]));
        enabledCheckBox.setText(resources.getString(AdministratorDialog.resourceKeys[21]));
        okButton.setText(resources.getString(AdministratorDialog.resourceKeys[22]));
        okButton.setMnemonic(resources.getChar(AdministratorDialog.resourceKeys[17]));
        cancelButton.setText(resources.getString(AdministratorDialog.resourceKeys[14]));
        cancelButton.setMnemonic(resources.getChar(AdministratorDialog.resourceKeys[12]));
        UITools.makeSameWidth(okButton, cancelButton);
    }

    private JComponent createContentPanel() {
        JPanel contentPanel = new JPanel(new BorderLayout(0, 0));
        // The header, fields and button panels go into the BorderLayout with constraint strings
        // from the table.
        contentPanel.add(createHeaderPanel(), AdministratorDialog.resourceKeys[3]);
        contentPanel.add(createFieldsPanel(), AdministratorDialog.resourceKeys[2]);
        contentPanel.add(createButtonPanel(), AdministratorDialog.resourceKeys[1]);
        return contentPanel;
    }

    private JPanel createHeaderPanel() {
        // Left-aligned flow with 12-pixel gaps on a white background, separated from the form by
        // an etched border.
        JPanel dataPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 12, 12));
        dataPanel.setBackground(Color.WHITE);
        dataPanel.add(headerLabel);
        dataPanel.setBorder(new ButtomEtchedBorder());
        return dataPanel;
    }

    private JPanel createFieldsPanel() {
        // MigLayout takes layout, column and row constraints in that order. Each field and the
        // checkbox get constraint [4], while labels get none, so placement of label and field
        // pairs follows those strings.
        JPanel dataPanel = new JPanel(new MigLayout(AdministratorDialog.resourceKeys[5], AdministratorDialog.resourceKeys[6], AdministratorDialog.resourceKeys[7]));
        dataPanel.add(nameLabel);
        dataPanel.add(nameField, AdministratorDialog.resourceKeys[4]);
        dataPanel.add(usernameLabel);
        dataPanel.add(usernameField, AdministratorDialog.resourceKeys[4]);
        dataPanel.add(passwordLabel);
        dataPanel.add(passwordField, AdministratorDialog.resourceKeys[4]);
        dataPanel.add(confirmPasswordLabel);
        dataPanel.add(confirmPasswordField, AdministratorDialog.resourceKeys[4]);
        dataPanel.add(enabledCheckBox, AdministratorDialog.resourceKeys[4]);
        dataPanel.setBorder(UITools.createDataBorder());
        return dataPanel;
    }

    private JPanel createButtonPanel() {
        // Reuses layout constraint [5], with column constraint [11] and no row constraint; only
        // the OK button gets a component constraint.
        JPanel buttonPanel = new JPanel(new MigLayout(AdministratorDialog.resourceKeys[5], AdministratorDialog.resourceKeys[11], ""));
        buttonPanel.add(okButton, AdministratorDialog.resourceKeys[10]);
        buttonPanel.add(cancelButton);
        buttonPanel.setBorder(UITools.createRecommendedBorder());
        return buttonPanel;
    }

    // First stage of the string table decoding
    private static char[] decodeChars(String s)
    {
        // Changes the input only when it is exactly one character long, XORing that character with
        // a fixed constant; longer strings pass through unchanged.
        char ac[] = s.toCharArray();
        if(ac.length == 1)
            ac[0] = (char)(ac[0] ^ 0x52);
        return ac;
    }

    // Second stage: XOR with a five-value key cycle
    private static String decodeString(char ac[])
    {
        // ac1 is the same array as ac, so the loop overwrites the input in place.
        char ac1[] = ac;
        int i = ac1.length;
        for(int j = 0; j < i; j++)
        {
            int k;
            // The XOR value depends on the position modulo 5; for example, j = 7 gives 7 % 5 = 2
            // and uses the case 2 value, while positions 0, 5 and 10 all use case 0.
            switch(j % 5)
            {
            case 0:
                k = 94;
                break;

            case 1:
                k = 125;
                break;

            case 2:
                k = 32;
                break;

            case 3:
                k = 3;
                break;

            default:
                k = 82;
                break;
            }
            ac[j] = (char)(ac1[j] ^ k);
        }

        // Interning makes equal results share one String instance.
        return (new String(ac)).intern();
    }
}
