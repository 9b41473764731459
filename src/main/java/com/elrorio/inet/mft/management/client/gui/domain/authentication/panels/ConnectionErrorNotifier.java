/*
 * Shows a modal error box over a parent component and then reports back to a listener. The
 * constructor loads a Resources bundle whose name comes from string table entry 0.
 * showErrorAndNotify looks up the message and title under keys 1 and 2, shows them, and then calls
 * the listener's onErrorShown.
 */
package com.elrorio.inet.mft.management.client.gui.domain.authentication.panels;

import com.elrorio.util.Resources;

import java.awt.Component;

import javax.swing.JOptionPane;

/**
 * Notifies of an error.
 *
 */
public class ConnectionErrorNotifier {
    private final Component parent;
    private final Resources resources;
    private static final String[] encodedStrings = {
        xorToString(toXorChars("")),//0
        xorToString(toXorChars("")),//1
        xorToString(toXorChars("")),//2
    };

    public ConnectionErrorNotifier(Component parent) {
        this.parent = parent;
        // The bundle is loaded once per notifier and reused for every message shown.
        resources = new Resources(encodedStrings[0]);
    }

    public void showErrorAndNotify(ErrorNotificationListener listener) {
        // showMessageDialog blocks until the user dismisses the box, so the listener is notified
        // only after that.
        JOptionPane.showMessageDialog(parent, resources.getString(encodedStrings[1]), resources.getString(encodedStrings[2]), JOptionPane.ERROR_MESSAGE);
        listener.onErrorShown(this);
    }

    private static char[] toXorChars(String s) {
        char[] retChars = s.toCharArray();
        if (retChars.length == 1) {
            retChars[0] ^= 0x7a;
        }
        return retChars;
    }
    /**
     * Changes the array in place, XORing each character with a key selected by its index modulo 5,
     * and interns the result.
     */
    private static String xorToString(char[] s) {
        final int L = s.length;
        int key;
        for (int i = 0; i < L; ++i) {
            switch (i%5) {
            default: key=122; break;
            case 0: key=10; break;
            case 1: key=1; break;
            case 2: key=67; break;
            case 3: key=57; break;
            }
            s[i] ^= key;
        }
        return new String(s).intern();
    }
}
