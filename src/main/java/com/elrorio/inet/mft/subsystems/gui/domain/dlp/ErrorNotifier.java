/*
 * Shows a single modal error box over the owner component and then calls a DismissCallback. The
 * title and the message are read from a Resources bundle that the last entry of the strings table
 * names. The first two entries are the title key and the message key. The box blocks until the
 * user closes it, so the callback always runs after the box is gone.
 */
package com.elrorio.inet.mft.subsystems.gui.domain.dlp;

import com.elrorio.util.Resources;

import java.awt.Component;

import javax.swing.JOptionPane;

public class ErrorNotifier {

    private final Component owner;
    private final Resources resources;

    /**
     * Index 0 is the title key, index 1 is the message key and index 2 is the bundle name used by
     * the constructor.
     */
    private static final String[] strings = {
        decode(unmask("")),
        decode(unmask("")),
        decode(unmask(""))
    };

    public ErrorNotifier(Component owner) {
        this.owner = owner;
        this.resources = new Resources(strings[2]);
    }

    public void reportAndDismiss(DismissCallback dismissCallback) {
        JOptionPane.showMessageDialog(owner,
                resources.getString(strings[1]),
                resources.getString(strings[0]), 
                JOptionPane.ERROR_MESSAGE);
        // Reached only after showMessageDialog returns, that is after the user has closed the box.
        dismissCallback.dismiss();
    }

    /**
     * A one-character input is XORed with 79 first. Input of any other length reaches decode
     * unchanged.
     */
    private static char[] unmask(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 79);
        }
        return chars;
    }

    // XORs each character with a five-value rolling key.
    private static String decode(char[] chars) {
        for (int i = 0, len = chars.length; i < len; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 58;
                    break;
                case 1:
                    key = 47;
                    break;
                case 2:
                    key = 81;
                    break;
                case 3:
                    key = 117;
                    break;
                default:
                    key = 79;
                    break;
            }
            chars[i] ^= key;
        }
        // Returns the pooled instance, so repeated keys share one String object.
        return new String(chars).intern();
    }
}
