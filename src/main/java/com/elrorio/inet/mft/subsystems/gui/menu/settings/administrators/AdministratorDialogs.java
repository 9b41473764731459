/*
 * Shows the modal error and confirmation messages of the administrators settings and reports each
 * outcome to an AdministratorDialogCallback. Texts come from a Resources bundle whose name and
 * keys are held in a table of encoded constants decoded once when the class loads. Each method
 * blocks on JOptionPane until the user closes the dialog, and only then calls the callback.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.settings.administrators;

import com.elrorio.inet.mft.Administrator;
import com.elrorio.util.Resources;

import java.awt.Component;

import javax.swing.JOptionPane;

public class AdministratorDialogs {
    private final Component parentComponent;
    private final Resources resources;
    /**
     * Decoded at class load. Index 2 names the resource bundle, index 1 is the shared error title
     * key, and the others are message keys for the individual dialogs.
     */
    private static final String[] messageKeys = {
        decodeString(toKeyChars("")),
        decodeString(toKeyChars("")),
        decodeString(toKeyChars("")),
        decodeString(toKeyChars("")),
        decodeString(toKeyChars("")),
        decodeString(toKeyChars("")),
        decodeString(toKeyChars("")),
        decodeString(toKeyChars(""))
    };


    public AdministratorDialogs(Component parentComponent) {
        this.parentComponent = parentComponent;
        this.resources = new Resources(messageKeys[2]);
    }

    /**
     * The callback runs only after the blocking dialog is closed, so a caller can rely on the
     * message having been seen.
     */
    public void showEmptyUsernameError(AdministratorDialogCallback callback) {
        JOptionPane.showMessageDialog(
                parentComponent,
                resources.getString(messageKeys[7]),
                resources.getString(messageKeys[1]),
                JOptionPane.ERROR_MESSAGE);
        callback.onDismissed();
    }

    public void showEmptyPasswordError(AdministratorDialogCallback callback) {
        JOptionPane.showMessageDialog(
                parentComponent,
                resources.getString(messageKeys[3]),
                resources.getString(messageKeys[1]),
                JOptionPane.ERROR_MESSAGE);
        callback.onDismissed();
    }

    public void showPasswordMismatchError(AdministratorDialogCallback callback) {
        JOptionPane.showMessageDialog(
                parentComponent,
                resources.getString(messageKeys[4]),
                resources.getString(messageKeys[1]),
                JOptionPane.ERROR_MESSAGE);
        callback.onDismissed();
    }

    /**
     * The username is passed as an extra argument to the resource lookup so the message can name
     * the clashing entry.
     */
    public void showDuplicateError(AdministratorDialogCallback callback, String username) {
        JOptionPane.showMessageDialog(
                parentComponent,
                resources.getString(messageKeys[0], username),
                resources.getString(messageKeys[1]),
                JOptionPane.ERROR_MESSAGE);
        callback.onDismissed();
    }

    /**
     * Only YES_OPTION confirms. No, or closing the window with CLOSED_OPTION, both go to
     * onDeleteCancelled.
     */
    public void confirmDeleteAdministrator(AdministratorDialogCallback callback, Administrator administrator) {
        int buttonIndex = JOptionPane.showConfirmDialog(
                parentComponent,
                resources.getString(messageKeys[5], administrator.getUsername()),
                resources.getString(messageKeys[6]),
                JOptionPane.YES_NO_OPTION,
                JOptionPane.QUESTION_MESSAGE);
        if (buttonIndex == JOptionPane.YES_OPTION) {
            callback.onDeleteConfirmed(administrator);
        } else {
            callback.onDeleteCancelled();
        }
    }

    // Prepares an encoded string constant for decoding
    private static char[] toKeyChars(String value) {
        char[] chars = value.toCharArray();
        if (chars.length == 1)
            chars[0] ^= 0x5b;
        return chars;
    }

    // Decodes an encoded string constant with a repeating five-value XOR key
    private static String decodeString(char[] chars) {
        char[] buffer = chars;
        for (int i = 0, c, l = buffer.length; i < l; i++) {
            int k;
            switch (i % 5) {
                case 0: k = 56; break;
                case 1: k = 37; break;
                case 2: k = 84; break;
                case 3: k = 52; break;
                default: k = 91;
            }
            c = buffer[i];
            c ^= k;
            buffer[i] = (char)c;
        }
        return new String(buffer).intern();
    }
}
