/*
 * A menu entry whose two text values come from a static array filled once when the class loads.
 * The constructor passes the second element before the first to MenuEntry, together with the
 * accelerator and listener.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.stopdomains;

import com.elrorio.inet.mft.subsystems.gui.MenuEntry;
import com.elrorio.inet.mft.subsystems.gui.SelectionListener;

import javax.swing.KeyStroke;

public class StopDomainsShortcut extends MenuEntry {

    private static final String[] keys = new String[] {
            decryptString(xorChars("")),
            decryptString(xorChars("")) };


    /**
     * An int flag that StopDomainsAction.create reads, where any nonzero value triggers the
     * toggle.
     */
    public static int reversed;


    public StopDomainsShortcut(KeyStroke accelerator, SelectionListener listener) {
        super(keys[1], keys[0], accelerator, listener);
    }

    private static char[] xorChars(String s) {
        char[] chars = s.toCharArray();
        // Only a one-character input is XORed with a constant. Inputs of any other length pass
        // through unchanged.
        if (chars.length == 1)
            chars[0] ^= '8';
        return chars;
    }

    private static String decryptString(char[] enc) {
        for (int i = 0, enc_length = enc.length; i < enc_length; i++) {
            // Each character is XORed in place with one of five values, picked by its index modulo
            // 5, and the result is interned.
            enc[i] ^= (i % 5 == 0 ? '(' : (i % 5 == 1 ? 'I' : (i % 5 == 2 ? 'P' : (i % 5 == 3 ? '<' : '8'))));
        }
        return new String(enc).intern();
    }
}
