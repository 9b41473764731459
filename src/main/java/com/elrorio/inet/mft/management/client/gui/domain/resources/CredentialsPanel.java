/*
 * A wizard step that collects a user name and a password. The constructor lays out two labelled
 * fields on its StandardPanel, binds both fields to the shared clipboard menu controller, and
 * fills the label and banner texts through StringResource lookups on the event context. isCorrect
 * stops the wizard while the user name field is empty: it shows a notification and moves focus to
 * the offending field. The password is never checked. Callers read the entered values back through
 * getUsername and getPassword.
 */
package com.elrorio.inet.mft.management.client.gui.domain.resources;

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

    // constants ------------------------------------------------------------------------------------------------------

    private static final String titleText;
    private static final String descriptionText = xorDecode(toXorChars(""));
    private static final String usernameLabelText;
    private static final String passwordLabelText;
    private static final String errorTitle;
    private static final String usernameEmptyMessage = xorDecode(toXorChars(""));
    /**
     * Used by both input fields, so they get the same preferred width.
     */
    private static final int TEXT_FIELD_COLUMNS = 20;

    static {
        passwordLabelText = xorDecode(toXorChars(""));
        titleText = xorDecode(toXorChars(""));
        usernameLabelText = xorDecode(toXorChars(""));
        errorTitle = xorDecode(toXorChars(""));
    }

    // components -----------------------------------------------------------------------------------------------------

    private final JLabel usernameLabel = new MarkedLabel();
    private final JTextField usernameField = new JTextField(TEXT_FIELD_COLUMNS);
    private final JLabel passwordLabel = new JLabel();
    private final JPasswordField passwordField = new JPasswordField(TEXT_FIELD_COLUMNS);

    // constructors ---------------------------------------------------------------------------------------------------

    public CredentialsPanel(EventContext context) {
        // layoutFields later casts contentPanel to StandardPanel, so that cast depends on the
        // panel passed to the superclass here.
        super(context, new StandardPanel());
        // Runs after the superclass constructor, so context, banner and contentPanel are available
        // to init.
        init();
    }

    // Verifiable implementation --------------------------------------------------------------------------------------

    public boolean isCorrect() {
        try {
            // Throws a VerificationException that carries both the message and the failing
            // component, and the catch block uses both.
            ComponentVerifier.notEmpty(usernameField, usernameEmptyMessage);
            return true;
        } catch (VerificationException e) {
            new Notification(context, errorTitle, e.getMessage()).show();
            // Puts the cursor back into the field that failed, so the user can correct it at once.
            e.getComponent().requestFocus();
            return false;
        }
    }

    // public api -----------------------------------------------------------------------------------------------------

    public String getUsername() {
        return usernameField.getText();
    }

    public String getPassword() {
        // JPasswordField returns a char array, and it is turned into a String here for callers.
        return new String(passwordField.getPassword());
    }

    // texts ----------------------------------------------------------------------------------------------------------

    private void setTexts() {
        usernameLabel.setText(new StringResource(context, usernameLabelText).toString());
        passwordLabel.setText(new StringResource(context, passwordLabelText).toString());
        banner.showMessage(new StringResource(context, titleText).toString(), new StringResource(context, descriptionText).toString());
    }

    // layout ---------------------------------------------------------------------------------------------------------

    private void init() {
        layoutFields();
        bindClipboard();
        setTexts();
    }

    private void bindClipboard() {
        Registry.getClipboardMenuController().bind(usernameField);
        Registry.getClipboardMenuController().bind(passwordField);
    }

    private void layoutFields() {
        StandardPanel panel = (StandardPanel) contentPanel;
        panel.addTextField(usernameLabel, usernameField);
        panel.addTextField(passwordLabel, passwordField);
        // Called after both fields are added, so it completes the layout with both rows in place.
        panel.finish();
    }
    
    // decoding of the obfuscated string constants

    private static char[] toXorChars(String value) {
        char[] chars = value.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x4d;
        }
        return chars;
    }

    /**
     * Modifies the array in place. Each char is XORed with one of five keys chosen by its index
     * modulo 5; for example, index 7 uses the key for 7 % 5 = 2. The resulting String is interned.
     */
    private static String xorDecode(char[] chars) {
        for (int i = 0, n = chars.length; i < n; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 53;
                    break;
                case 1:
                    key = 49;
                    break;
                case 2:
                    key = 47;
                    break;
                case 3:
                    key = 40;
                    break;
                default:
                    key = 77;
                    break;
            }
            chars[i] ^= key;
        }
        return new String(chars).intern();
    }
}
