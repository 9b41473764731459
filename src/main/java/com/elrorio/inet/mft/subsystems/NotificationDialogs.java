/*
 * Shows modal Swing dialogs over the parent component, with titles and messages looked up in a
 * Resources bundle. Each method blocks until the user closes its dialog, then reports the outcome
 * through a distinct SubsystemListener callback with this object as the source. The error notices
 * share one title. confirmAction is the only method that asks a question, and its callback depends
 * on the user's answer.
 */
package com.elrorio.inet.mft.subsystems;

import com.elrorio.util.Resources;

import java.awt.Component;

import javax.swing.JOptionPane;

/**
 * Helper for standard gui dialogs / alerts.
 */
public class NotificationDialogs {

    private final Component parent;
    private final Resources resources;

    public NotificationDialogs(Component parent) {
        this.parent = parent;
        // The bundle name comes from the first entry of the string table.
        this.resources = new Resources(strings[0]);
    }

    public void notifyEmptyNameError(SubsystemListener listener) {
        JOptionPane.showMessageDialog(parent, resources.getString(strings[5]), resources.getString(strings[1]), JOptionPane.ERROR_MESSAGE);
        listener.onEmptyNameErrorDismissed(this);
    }

    public void notifyDuplicateNameError(SubsystemListener listener, String newName) {
        // The new name is passed to getString, which fills it into the duplicate-name message.
        JOptionPane.showMessageDialog(parent, resources.getString(strings[6], newName), resources.getString(strings[1]), JOptionPane.ERROR_MESSAGE);
        listener.onDuplicateNameErrorDismissed(this);
    }

    public void notifyEmptyHostError(SubsystemListener listener) {
        JOptionPane.showMessageDialog(parent, resources.getString(strings[7]), resources.getString(strings[1]), JOptionPane.ERROR_MESSAGE);
        listener.onEmptyHostErrorDismissed(this);
    }

    public void confirmAction(SubsystemListener listener, String name) {
        // Closing the dialog without choosing returns CLOSED_OPTION, which counts the same as No.
        int response = JOptionPane.showConfirmDialog(parent, resources.getString(strings[9], name), resources.getString(strings[8]), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
        if (response == JOptionPane.YES_OPTION) {
            listener.onConfirmed(this, name);
            if (!TradingPartnerPanel.readOnly) {
                return;
            }
        }
        listener.onDeclined(this);
    }

    public void notifyWarning(SubsystemListener listener, String oldName) {
        // The old name is filled into the message, and the dialog uses the error style with the
        // shared error title.
        JOptionPane.showMessageDialog(parent, resources.getString(strings[2], oldName), resources.getString(strings[1]), JOptionPane.ERROR_MESSAGE);
        listener.onDisabled(this);
    }

    public void notifyTestSucceeded(SubsystemListener listener) {
        // This is the only dialog in the information style, and it has its own title.
        JOptionPane.showMessageDialog(parent, resources.getString(strings[3]), resources.getString(strings[4]), JOptionPane.INFORMATION_MESSAGE);
        listener.onTestSuccessDismissed(this);
    }

    /**
     * Resource keys used by this class. Index 0 names the bundle, index 1 is the shared error
     * title, and index 8 is the confirmation title.
     */
    private static final String[] strings = {
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
    };

    private static char[] prepare(String s) {
        // The array is changed in place. A single character is XORed with 0x4e before decode
        // applies its position-0 key.
        char[] c = s.toCharArray();
        if (c.length == 1) {
            c[0] ^= 0x4e;
        }
        return c;
    }

    // XOR-decodes an obfuscated string constant.
    private static String decode(final char[] c) {
        // The key cycles through five values by index modulo 5, and the result is interned.
        for (int i = 0, l = c.length; i < l; i++) {
            int t;
            switch (i % 5) {
                case 0:
                    t = 0x57;
                    break;
                case 1:
                    t = 0x51;
                    break;
                case 2:
                    t = 0x01;
                    break;
                case 3:
                    t = 0x19;
                    break;
                default:
                    t = 0x4e;
                    break;
            }
            c[i] ^= t;
        }
        return new String(c).intern();
    }
}
