/*
 * Shows modal error notices and a yes/no confirmation over a parent component, then reports the
 * outcome to a DriverDialogListener2. Each JOptionPane call blocks until the user closes its
 * dialog, so every listener callback runs afterwards on the calling thread. Message and title keys
 * come from a six-entry string table decoded in the static initializer. They are resolved through
 * a Resources bundle named by the table's last entry.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.settings.dbdrivers;

import com.elrorio.util.Resources;

import java.awt.Component;

import javax.swing.JOptionPane;

public class DriverDialogs {

    private final Component parent;
    private final Resources resources;



    public DriverDialogs(Component parent) {
        this.parent = parent;
        // Runs after the static initializer, so the bundle name in the table is already decoded.
        resources = new Resources(strings[5]);
    }

    /**
     * Shows a fixed error message, then calls onDismissed however the dialog was closed.
     */
    public void showNotice(DriverDialogListener2 listener) {
        JOptionPane.showMessageDialog(parent, resources.getString(strings[2]), resources.getString(strings[0]), JOptionPane.ERROR_MESSAGE);
        listener.onDismissed();
    }

    /**
     * Works like showNotice, except that the name is passed to getString along with the message
     * key.
     */
    public void showNoticeFor(DriverDialogListener2 listener, String name) {
        JOptionPane.showMessageDialog(parent, resources.getString(strings[1], name), resources.getString(strings[0]), JOptionPane.ERROR_MESSAGE);
        listener.onDismissed();
    }

    /**
     * A yes answer calls onConfirmed with the same name. A no answer, or closing the window,
     * returns a value other than YES_OPTION and leads to onDeclined.
     */
    public void confirmAction(DriverDialogListener2 listener, String name) {
        int option = JOptionPane.showConfirmDialog(parent, resources.getString(strings[3], name), resources.getString(strings[4]), JOptionPane.YES_NO_OPTION);
        if (option == JOptionPane.YES_OPTION) {
            listener.onConfirmed(name);
            if (!DriverListPanel.skipFlag) {
                return;
            }
        }
        listener.onDeclined();
    }

    private static final String[] strings;
    static{

        char[][] chars = {

                /* 0 */ decodeChars(""),
                /* 1 */
                decodeChars(""),
                /* 2 */
                decodeChars(""),
                /* 3 */
                decodeChars(""),
                /* 4 */
                decodeChars(""),
                /* 5 */
                decodeChars(""),

        };

        strings = new String[chars.length];

        for(int i = 0; i < chars.length; i ++){

            strings[i] = decodeString(chars[i]);

        }


    }
    /**
     * Changes the input only when it is a single character, by XOR with 0x47; longer input passes
     * through unchanged.
     */
    private static char[] decodeChars(String str) {

        char[] chars = str.toCharArray();

        if (chars.length == 1) {

            char c = chars[0];
            c ^= 0x47;
            chars[0] = c;

        }

        return chars;


    }
    /**
     * XORs each char with the five keys in turn, chosen by index modulo 5, so index 6 uses
     * keys[1]. The array is modified in place and the result interned.
     */
    private static String decodeString(char[] chars) {

        char[] keys = {

                /* 0 */ 0x11,
                /* 1 */ 0x64,
                /* 2 */ 0x37,
                /* 3 */ 0x69,
                /* 4 */ 0x47

        };

        for (int i = 0, k = chars.length; i < k; i++) {

            char c = chars[i];
            c ^= keys[i % keys.length];

            chars[i] = c;

        }

        return new String(chars).intern();

    }
}
