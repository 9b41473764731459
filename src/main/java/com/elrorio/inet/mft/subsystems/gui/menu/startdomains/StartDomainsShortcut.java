/*
 * A menu entry whose two text values come from a static array filled once when the class loads.
 * The constructor passes the second element before the first to MenuEntry, together with the given
 * accelerator and listener.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.startdomains;

import com.elrorio.inet.mft.subsystems.gui.MenuEntry;
import com.elrorio.inet.mft.subsystems.gui.SelectionListener;

import javax.swing.KeyStroke;

public class StartDomainsShortcut extends MenuEntry {

    private static final String[] keys = new String[] {
            decryptString(xorChars("")),
            decryptString(xorChars("")) };


    /**
     * A public, mutable flag that StartDomainsAction.create reads to decide whether to invert
     * AbstractEvent.toggled.
     */
    public static boolean reversed;

    public StartDomainsShortcut(KeyStroke accelerator, SelectionListener listener) {
        super(keys[1], keys[0], accelerator, listener);
    }

    private static char[] xorChars(String s) {
        char[] chars = s.toCharArray();
        // A single-character input has its character XORed with a constant. Any other input is
        // returned as is.
        if (chars.length == 1)
            chars[0] ^= '$';
        return chars;
    }

    private static String decryptString(char[] enc) {
        for (int i = 0, enc_length = enc.length; i < enc_length; i++) {
            // Each character is XORed in place with one of five values, chosen by its index modulo
            // 5. The pattern repeats every five characters, and the result is interned.
            enc[i] ^= (i % 5 == 0 ? 7 : (i % 5 == 1 ? 7 : (i % 5 == 2 ? '\\' : (i % 5 == 3 ? '>' : '$'))));
        }
        return new String(enc).intern();
    }
}
