/*
 * Builds and runs the modal form for entering or editing one connection: name, host, port,
 * timeout, user, and a password typed twice. Callers fill it through the setters, call show with a
 * ConnectionEditorListener, and read the fields back through the getters when that listener is
 * called. OK and Cancel clicks, the Enter and Escape keys, and window close are all routed to
 * listener methods, so the listener alone decides when close disposes the dialog. The layout
 * constraints, the bundle name and the resource keys are all entries of STRINGS.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.settings.connections;

import com.elrorio.inet.mft.Registry;
import com.elrorio.util.Assert;
import com.elrorio.util.Resources;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.gui.elements.ButtomEtchedBorder;
import com.elrorio.util.gui.elements.IntegerSpinner;
import com.elrorio.util.gui.elements.PortSpinner;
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
import javax.swing.JTextField;
import javax.swing.WindowConstants;

import net.miginfocom.swing.MigLayout;

public class ConnectionEditorDialog {

    /**
     * Fixed size of the dialog in pixels, applied once in initDialog.
     */
    private static final Dimension DIALOG_SIZE = new Dimension(400, 420);

    /**
     * Upper bound of the timeout spinner in seconds. The spinner works in seconds, while
     * getTimeout and setTimeout work in milliseconds.
     */
    private static final long MAX_TIMEOUT = 1000;

    /**
     * Values that clearFields restores: port 10880 and a timeout of 30 seconds, which is also the
     * spinner's starting value.
     */
    private static final int DEFAULT_PORT = 10880;
    private static final long DEFAULT_TIMEOUT = 30;

    /**
     * The trailing index comments are the positions used elsewhere in this class, for example
     * STRINGS[19] as the bundle name and STRINGS[22] as the constraint for the wide text fields.
     */
    private static final String[] STRINGS = {
        decodeString(decodeChars("")),// 0
        decodeString(decodeChars("")),// 1
        decodeString(decodeChars("")),// 2
        decodeString(decodeChars("")),// 3
        decodeString(decodeChars("")),// 4
        decodeString(decodeChars("")),// 5
        decodeString(decodeChars("")),// 6
        decodeString(decodeChars("")),// 7
        decodeString(decodeChars("")),// 8
        decodeString(decodeChars("")),// 9
        decodeString(decodeChars("")),// 10
        decodeString(decodeChars("")),// 11
        decodeString(decodeChars("")),// 12
        decodeString(decodeChars("")),// 13
        decodeString(decodeChars("")),// 14
        decodeString(decodeChars("")),// 15
        decodeString(decodeChars("")),// 16
        decodeString(decodeChars("")),// 17
        decodeString(decodeChars("")),// 18
        decodeString(decodeChars("")),// 19
        decodeString(decodeChars("")),// 20
        decodeString(decodeChars("")),// 21
        decodeString(decodeChars("")),// 22
        decodeString(decodeChars("")),// 23
        decodeString(decodeChars("")),// 24
        decodeString(decodeChars("")),// 25
    };

    private final Resources resources;

    private final JDialog dialog;
    private final JLabel headerLabel;

    private final JLabel nameLabel;
    private final JTextField nameField;

    private final JLabel hostLabel;
    private final JTextField hostField;

    private final JLabel portLabel;
    private final PortSpinner portSpinner;

    private final JLabel timeoutLabel;
    private final IntegerSpinner timeoutSpinner;

    private final JLabel userLabel;
    private final JTextField userField;

    private final JLabel passwordLabel;
    private final JPasswordField passwordField;

    private final JLabel confirmLabel;
    private final JPasswordField confirmField;

    private final JButton okButton;
    private final JButton cancelButton;

    /**
     * Set by show and used by onOk and onCancel. It is null until show runs, so a button or key
     * event before that has no listener to reach.
     */
    private ConnectionEditorListener listener;

    /**
     * Every field is created before initialize, because the layout, label and listener steps use
     * all of them.
     */
    public ConnectionEditorDialog(Component component) {
        boolean flag = NewConnectionController.checkFirstOnly;
        resources = new Resources(STRINGS[19]);

        dialog = UITools.createDialog(component);
        headerLabel = new JLabel();

        nameLabel = new JLabel();
        nameField = new JTextField();

        hostLabel = new JLabel();
        hostField = new JTextField();

        portLabel = new JLabel();
        portSpinner = new PortSpinner();

        timeoutLabel = new JLabel();
        // Timeout spinner range is 1 to MAX_TIMEOUT seconds, step 1, starting at DEFAULT_TIMEOUT.
        timeoutSpinner = new IntegerSpinner(1, MAX_TIMEOUT, 1, DEFAULT_TIMEOUT);

        userLabel = new JLabel();
        userField = new JTextField();
        passwordLabel = new JLabel();

        passwordField = new JPasswordField();

        confirmLabel = new JLabel();
        confirmField = new JPasswordField();

        okButton = new JButton();
        cancelButton = new JButton();

        initialize();
        if (flag) {
            AbstractEvent.toggleState = !AbstractEvent.toggleState;
        }
    }

    /**
     * The listener must be stored before setVisible, because the dialog is modal: setVisible(true)
     * does not return until the dialog is hidden or disposed, and clicks during that time already
     * call the listener.
     */
    public void show(ConnectionEditorListener listener) {
        Assert.notNull(listener);

        this.listener = listener;
        dialog.setVisible(true);
    }

    /**
     * Disposing also ends the blocking show call.
     */
    public void close() {
        dialog.dispose();
    }

    public JDialog getDialog() {
        return dialog;
    }

    public String getName() {
        return nameField.getText();
    }

    public void setName(String name) {
        nameField.setText(name);
    }

    public String getHost() {
        return hostField.getText();
    }

    public void setHost(String host) {
        hostField.setText(host);
    }

    public int getPort() {
        return portSpinner.getIntValue();
    }

    public void setPort(int port) {
        portSpinner.setIntValue(port);
    }

    /**
     * Converts spinner seconds to milliseconds; a spinner value of 30 yields 30000.
     */
    public long getTimeout() {
        return timeoutSpinner.getLongValue() * 1000;
    }

    /**
     * Integer division drops sub-second parts: 45500 ms shows as 45 and reads back as 45000.
     */
    public void setTimeout(long timeout) {
        timeoutSpinner.setLongValue(timeout / 1000);
    }

    public String getUser() {
        return userField.getText();
    }

    public void setUser(String user) {
        userField.setText(user);
    }

    public String getPassword() {
        return new String(passwordField.getPassword());
    }

    /**
     * Filling both password fields makes a stored password match its confirmation until the user
     * edits one of them.
     */
    public void setPassword(String password) {
        passwordField.setText(password);
        confirmField.setText(password);
    }

    public String getConfirmPassword() {
        return new String(confirmField.getPassword());
    }

    /**
     * Prepares the form for a new entry. It empties name, user and both password fields and resets
     * port to DEFAULT_PORT and timeout to DEFAULT_TIMEOUT seconds.
     */
    public void clearFields() {
        nameField.setText("");
        userField.setText("");
        portSpinner.setIntValue(DEFAULT_PORT);
        timeoutSpinner.setLongValue(DEFAULT_TIMEOUT);
        passwordField.setText("");
        confirmField.setText("");
    }

    /**
     * Called by OkButtonListener; the listener reads the values and chooses whether to close.
     */
    protected void onOk() {
        listener.onOk(this);
    }

    protected void onCancel() {
        listener.onCancel(this);
    }

    /**
     * Order matters: the content pane must exist before setupStrokes binds keys on it, and the
     * labels must hold their texts before makeSameWidth compares button sizes.
     */
    private void initialize() {
        initDialog();
        setLabels();
        addListeners();
    }

    private void initDialog() {
        dialog.setContentPane(createContentPane());
        // The default close action is disabled so that the window close button reaches
        // WindowCloseListener, which is added in addListeners.
        dialog.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        dialog.setModal(true);
        dialog.setSize(DIALOG_SIZE);
        // Centring runs after setSize so it uses the final dialog size.
        dialog.setLocationRelativeTo(dialog.getParent());
    }

    /**
     * The header, data and button panels go into a BorderLayout; their positions come from
     * STRINGS[0], STRINGS[1] and STRINGS[2].
     */
    private JComponent createContentPane() {
        JPanel panel = new JPanel(new BorderLayout(0, 0));

        panel.add(createHeaderPanel(), STRINGS[0]);
        panel.add(createDataPanel(), STRINGS[1]);
        panel.add(createButtonPanel(), STRINGS[2]);

        return panel;
    }

    private JPanel createHeaderPanel() {
        JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT, 12, 12));
        panel.setBackground(Color.WHITE);
        panel.add(headerLabel);
        panel.setBorder(new ButtomEtchedBorder());

        return panel;
    }

    private JPanel createDataPanel() {
        // MigLayout takes layout, column and row constraints, in that order. Each label is
        // followed by its field, with the wide constraint for text fields and STRINGS[25] for the
        // two spinners.
        JPanel panel = new JPanel(new MigLayout(STRINGS[16], STRINGS[24], STRINGS[23]));

        panel.add(nameLabel);
        panel.add(nameField, STRINGS[22]);

        panel.add(hostLabel);
        panel.add(hostField, STRINGS[22]);

        panel.add(portLabel);
        panel.add(portSpinner, STRINGS[25]);

        panel.add(timeoutLabel);
        panel.add(timeoutSpinner, STRINGS[25]);

        panel.add(userLabel);
        panel.add(userField, STRINGS[22]);

        panel.add(passwordLabel);
        panel.add(passwordField, STRINGS[22]);

        panel.add(confirmLabel);
        panel.add(confirmField, STRINGS[22]);

        panel.setBorder(UITools.createDataBorder());

        return panel;
    }

    private JPanel createButtonPanel() {
        // Uses the same layout constraint as the data panel; STRINGS[17] on the OK button sets its
        // placement relative to Cancel.
        JPanel panel = new JPanel(new MigLayout(STRINGS[16], STRINGS[18], ""));

        panel.add(okButton, STRINGS[17]);
        panel.add(cancelButton);

        panel.setBorder(UITools.createRecommendedBorder());

        return panel;
    }

    private void addListeners() {
        dialog.addWindowListener(new WindowCloseListener(this));

        okButton.addActionListener(new OkButtonListener(this));
        cancelButton.addActionListener(new CancelButtonListener(this));

        setupStrokes();

        // Binds the application-wide clipboard menu to each text and password field; the spinners
        // are not bound.
        Registry.getClipboardMenuController().bind(nameField);
        Registry.getClipboardMenuController().bind(hostField);
        Registry.getClipboardMenuController().bind(userField);
        Registry.getClipboardMenuController().bind(passwordField);
        Registry.getClipboardMenuController().bind(confirmField);
    }

    private void setupStrokes() {
        // Binds Enter and Escape on the content pane to the actions taken from the OK and Cancel
        // buttons.
        UITools.setupStroke((JComponent) dialog.getContentPane(), KeyEvent.VK_ENTER, STRINGS[21], okButton.getAction());
        UITools.setupStroke((JComponent) dialog.getContentPane(), KeyEvent.VK_ESCAPE, STRINGS[20], cancelButton.getAction());
    }

    private void setLabels() {
        // Every visible text, and both button mnemonics, are looked up in the bundle by STRINGS
        // keys.
        dialog.setTitle(resources.getString(STRINGS[6]));
        headerLabel.setText(resources.getString(STRINGS[15]));
        nameLabel.setText(resources.getString(STRINGS[11]));
        hostLabel.setText(resources.getString(STRINGS[12]));
        portLabel.setText(resources.getString(STRINGS[14]));
        timeoutLabel.setText(resources.getString(STRINGS[4]));
        userLabel.setText(resources.getString(STRINGS[5]));
        passwordLabel.setText(resources.getString(STRINGS[8]));
        confirmLabel.setText(resources.getString(STRINGS[9]));

        okButton.setText(resources.getString(STRINGS[7]));
        okButton.setMnemonic(resources.getChar(STRINGS[3]));
        cancelButton.setText(resources.getString(STRINGS[13]));
        cancelButton.setMnemonic(resources.getChar(STRINGS[10]));
        UITools.makeSameWidth(okButton, cancelButton);
    }

    private static char[] decodeChars(String s) {
        // A one-character input is first XORed with 0x1b; longer inputs are left unchanged for
        // decodeString.
        char chars[] = s.toCharArray();
        if(chars.length == 1)
            chars[0] ^= 0x1b;
        return chars;
    }

    // XOR-decodes an obfuscated string constant
    private static String decodeString(char chars[]) {
        // Each char is XORed with a key chosen by i % 5, cycling through five constants, and the
        // result is interned.
        int i = 0;
        for(int _ix = (chars).length; i < _ix; i++)
            chars[i] ^= i % 5 != 0 ? i % 5 != 1 ? i % 5 != 2 ? i % 5 != 3 ? 27 : 48 : 20 : 98 : 39;

        return (new String(chars)).intern();
    }
}
