/*
 * A MenuEntry for the about item, whose two constructor texts come from a decoded string table,
 * together with the caller's key stroke and selection listener. Selecting the entry calls the
 * given SelectionListener, which for this item can be BrowserLink.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.about;

import com.elrorio.inet.mft.subsystems.gui.MenuEntry;
import com.elrorio.inet.mft.subsystems.gui.SelectionListener;

import javax.swing.KeyStroke;

public class AboutMenuItem
        extends MenuEntry {

    /**
     * Decoded once when the class loads; entry 1 is passed as the first MenuEntry argument and
     * entry 0 as the second.
     */
    private static final String[] STRINGS = {
            decryptString(xor("")),
            decryptString(xor(""))
    };


    public AboutMenuItem(KeyStroke keyStroke, SelectionListener listener) {
        super(STRINGS[1], STRINGS[0], keyStroke, listener);
    }

    /**
     * Only a one-character string is altered, by XOR with 0xb.
     */
    private static char[] xor(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= (byte) 0xb;
        }

        return chars;
    }

    /**
     * XORs each char in place with a key that cycles every five positions; for example, index 5
     * uses 5 % 5 = 0 and so key 'Y'. The result is interned.
     */
    private static String decryptString(char[] chars) {
        for (int i = 0, size = chars.length; i < size; i++) {
            char key;
            switch (i % 5) {
                case 0:
                    key = 'Y';
                    break;
                case 1:
                    key = 0x1c;
                    break;
                case 2:
                    key = 0x13;
                    break;
                case 3:
                    key = 'S';
                    break;
                default:
                    key = 0xb;
                    break;
            }

            chars[i] ^= key;
        }
        return new String(chars).intern();
    }
}
