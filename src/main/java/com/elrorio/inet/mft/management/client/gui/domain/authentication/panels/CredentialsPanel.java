/*
 * A wizard page that collects a username and a password, with a warning banner above the two
 * fields. The constructor creates the labels and fields, and then initComponents lays them out in
 * the StandardPanel content area, attaches the clipboard menu and fills in the texts from string
 * resources looked up through the event context. Callers read the entered values with getUsername
 * and getPassword. isCorrect decides whether the page is accepted, and only the username has to be
 * non-empty.
 */
package com.elrorio.inet.mft.management.client.gui.domain.authentication.panels;

import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.management.client.gui.common.AbstractWizardPanel;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.StandardPanel;
import com.elrorio.util.gui.elements.MarkedLabel;
import com.elrorio.util.gui.tools.ComponentVerifier;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.VerificationException;

import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

class CredentialsPanel extends AbstractWizardPanel {

    /**
     * Each resource key is built once at class load by passing a literal through toXorChars and
     * then xorDecode. The next five keys follow the same pattern.
     */
    private static final String warningTitleKey = xorDecode(toXorChars(""));
    private static final String warningMessageKey = xorDecode(toXorChars(""));
    private static final String usernameLabelKey = xorDecode(toXorChars(""));
    private static final String passwordLabelKey = xorDecode(toXorChars(""));
    private static final String errorTitleKey = xorDecode(toXorChars(""));
    private static final String emptyFieldMessageKey = xorDecode(toXorChars(""));
    /**
     * Preferred width, in columns, shared by both text fields.
     */
    private static final int COLUMNS = 20;
    private final JLabel usernameLabel;
    private final JTextField usernameField;
    private final JLabel passwordLabel;
    private final JPasswordField passwordField;

    public CredentialsPanel(EventContext context) {
        super(context, new StandardPanel());
        this.usernameLabel = new MarkedLabel();
        this.usernameField = new JTextField(COLUMNS);
        this.passwordLabel = new JLabel();
        this.passwordField = new JPasswordField(COLUMNS);
        // This must run after all four component fields are assigned, because the helpers lay out,
        // bind and label those components.
        initComponents();
    }

    public String getUsername() {
        return usernameField.getText();
    }

    /**
     * Copies the password characters into a new String, so an empty field gives an empty string
     * and not null.
     */
    public String getPassword() {
        return new String(passwordField.getPassword());
    }

    /**
     * Only the username is checked, so an empty password passes. On failure the verifier's message
     * is shown under the errorTitleKey title, focus moves to the component carried by the
     * exception, and the method returns false.
     */
    public boolean isCorrect() {
        try {
            ComponentVerifier.notEmpty(usernameField, new StringResource(context, emptyFieldMessageKey).toString());
            return true;
        } catch (VerificationException e) {
            new Notification(context, errorTitleKey, e.getMessage()).show();
            e.getComponent().requestFocus();
            return false;
        }
    }

    private void initComponents() {
        layoutFields();
        bindClipboard();
        applyLabels();
    }

    private void layoutFields() {
        // The cast requires contentPanel to be a StandardPanel, which is the type handed to super
        // in the constructor.
        StandardPanel panel = (StandardPanel) contentPanel;
        panel.addTextField(usernameLabel, usernameField);
        panel.addTextField(passwordLabel, passwordField);
        // finish is called once, after both label and field rows have been added.
        panel.finish();
    }

    private void bindClipboard() {
        Registry.getClipboardMenuController().bind(usernameField);
        Registry.getClipboardMenuController().bind(passwordField);
    }

    private void applyLabels() {
        usernameLabel.setText(new StringResource(context, usernameLabelKey).toString());
        passwordLabel.setText(new StringResource(context, passwordLabelKey).toString());
        // The banner title and the banner message are each resolved from their own resource key.
        banner.showMessage(new StringResource(context, warningTitleKey).toString(), new StringResource(context, warningMessageKey).toString());
    }

    /**
     * Only a one-character literal is changed here, XORed with 22, the same value as the last key
     * step in xorDecode. Empty and longer literals pass through unchanged. Example: 'a' (97)
     * becomes 97^22 = 119, and xorDecode then XORs position 0 with 87, giving 119^87 = 32.
     */
    private static char[] toXorChars(String literal) {
        char[] data = literal.toCharArray();
        if (data.length == 1) {
            data[0] = (char) (data[0] ^ 22);
        }
        return data;
    }

    // XORs each character with a five-step repeating key
    private static String xorDecode(char[] data) {
        // i % 5 picks the key, so positions 0 to 4 use 87, 73, 2, 9 and 22 and then repeat. For
        // example, position 6 gives 6 % 5 = 1 and uses 73. The array is changed in place.
        for (int i = 0, len = data.length; i < len; i++) {
            char key;
            switch (i % 5) {
                case 0:
                    key = 87;
                    break;
                case 1:
                    key = 73;
                    break;
                case 2:
                    key = 2;
                    break;
                case 3:
                    key = 9;
                    break;
                default:
                    key = 22;
                    break;
            }
            data[i] = (char) (data[i] ^ key);
        }
        // intern returns the pooled instance, so equal results share one String.
        return new String(data).intern();
    }
}
