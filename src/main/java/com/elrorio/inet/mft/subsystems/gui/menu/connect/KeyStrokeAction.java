/*
 * A MenuEntry built from a given key stroke and selection listener. Its first two constructor
 * arguments are fixed entries from a static string table that is built when the class loads.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.connect;

import com.elrorio.inet.mft.subsystems.gui.MenuEntry;
import com.elrorio.inet.mft.subsystems.gui.SelectionListener;

import javax.swing.KeyStroke;

public class KeyStrokeAction extends MenuEntry {

    private static final String[] strings = {
            decryptString(xorChars("")),

            decryptString(xorChars(""))
    };

    public KeyStrokeAction(KeyStroke keyStroke, SelectionListener listener) {
        super(strings[0], strings[1], keyStroke, listener);
    }

    /**
     * Changes only a one-character input, by XOR with a fixed value; input of any other length
     * passes through unchanged.
     */
    private static char[] xorChars(String text) {
        char[] arr = text.toCharArray();
        if (arr.length == 1) {
            arr[0] ^= 0x17;
        }
        return arr;
    }

    /**
     * Changes the array in place and interns the result, so equal decoded values share one
     * instance.
     */
    private static String decryptString(char[] data) {
        for (int i = 0, len = data.length; i < len; i++) {
            // XOR each character with a key cycling over five values
            data[i] ^= (i % 5 == 0 ? 0x7d : (i % 5 == 1 ? 0x6b : (i % 5 == 2 ? 0x44 : (i % 5 == 3 ? 0x2f : 0x17))));
        }
        return new String(data).intern();
    }
}
