/*
 * Shows modal Swing dialogs for an empty name, a duplicate name, a missing logo, an exception and
 * a failure, plus one yes/no confirmation. Texts come from the Resources set named by
 * messageKeys[7]. Each method blocks until the dialog is closed, then calls one callback on the
 * given FileEventListener. It passes this object so the listener knows which dialogs instance
 * finished. All error dialogs share the title key messageKeys[1].
 */
package com.elrorio.inet.mft.subsystems;

import com.elrorio.util.Resources;

import java.awt.Component;

import javax.swing.JOptionPane;

public class MessageDialogs {

    private final Component parent;
    private final Resources resources;
    private static final String messageKeys[] = {
        unmaskString(unmaskChars("")), unmaskString(unmaskChars("")), unmaskString(unmaskChars("")), unmaskString(unmaskChars("")), unmaskString(unmaskChars("")), unmaskString(unmaskChars("")), unmaskString(unmaskChars("")), unmaskString(unmaskChars("")), unmaskString(unmaskChars(""))
    };

    public MessageDialogs(Component parent) {
        this.parent = parent;
        // Loaded once per instance; every later text lookup goes through this Resources object.
        resources = new Resources(messageKeys[7]);
    }

    public void showEmptyNameError(FileEventListener listener) {
        JOptionPane.showMessageDialog(parent, resources.getString(messageKeys[8]), resources.getString(messageKeys[1]), JOptionPane.ERROR_MESSAGE);
        listener.onEmptyNameErrorDismissed(this);
    }

    /**
     * The duplicate file name is passed as an argument into the message text.
     */
    public void showDuplicateNameError(FileEventListener listener, String file) {
        JOptionPane.showMessageDialog(parent, resources.getString(messageKeys[5], file), resources.getString(messageKeys[1]), JOptionPane.ERROR_MESSAGE);
        listener.onDuplicateNameErrorDismissed(this);
    }

    public void showMissingLogoError(FileEventListener listener) {
        JOptionPane.showMessageDialog(parent, resources.getString(messageKeys[2]), resources.getString(messageKeys[1]), JOptionPane.ERROR_MESSAGE);
        listener.onMissingLogoErrorDismissed(this);
    }

    /**
     * The exception itself is passed as the argument to the message text.
     */
    public void showException(FileEventListener listener, Exception e) {
        JOptionPane.showMessageDialog(parent, resources.getString(messageKeys[0], e), resources.getString(messageKeys[1]), JOptionPane.ERROR_MESSAGE);
        listener.onExceptionDismissed(this);
    }

    public void confirmAction(FileEventListener listener, String fileName) {
        // Any answer other than Yes counts as declined, including closing the dialog without
        // choosing.
        if (JOptionPane.showConfirmDialog(parent, resources.getString(messageKeys[3], fileName), resources.getString(messageKeys[4]), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) == JOptionPane.YES_OPTION) {
            listener.onConfirmed(this, fileName);
        } else {
            listener.onDeclined(this);
        }
    }

    /**
     * Shows the failed path in the message, then reports onStopped rather than an error-dismissed
     * callback.
     */
    public void showFailure(FileEventListener listener, String filePath) {
        JOptionPane.showMessageDialog(parent, resources.getString(messageKeys[6], filePath), resources.getString(messageKeys[1]), JOptionPane.ERROR_MESSAGE);
        listener.onStopped(this);
    }
    private static char[] unmaskChars(String input) {
        char result[] = input.toCharArray();
        if (result.length == 1) {
            result[0] ^= 118;
        }
        return result;
    }
    // Reverses the XOR masking applied to string constants.
    private static String unmaskString(char input[]) {
        for(int i = 0, len = input.length; i < len; i++) {
            char currentChar = input[i];
            int paramChar;
            switch (i % 5) {
                case 0:
                    paramChar = 58;
                    break;

                case 1:
                    paramChar = 96;
                    break;

                case 2:
                    paramChar = 95;
                    break;

                case 3:
                    paramChar = 28;
                    break;

                default:
                    paramChar = 118;
                    break;
            };
            input[i] = (char) (currentChar ^ paramChar);
        }
        return (new String(input)).intern();
    }
}
