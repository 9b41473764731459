/*
 * A menu entry whose two texts come from a static table built when the class loads. It hands them
 * to MenuEntry in reverse table order, together with the key stroke and the listener that handles
 * selection.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.settings;

import com.elrorio.inet.mft.subsystems.gui.MenuEntry;
import com.elrorio.inet.mft.subsystems.gui.SelectionListener;

import javax.swing.KeyStroke;

public class SettingsAction
        extends MenuEntry
{
    /**
     * Both entries are decoded once during class initialization; the constructor reads index 1
     * before index 0.
     */
    private static final String[] strings = new String[]{decryptString(xorChars("")), decryptString(xorChars(""))};

    public SettingsAction(KeyStroke keystroke, SelectionListener selectionlistener)
    {
        super(strings[1], strings[0], keystroke, selectionlistener);
    }

    /**
     * A one-character input has that character XORed with 126, the same key decryptString uses at
     * index 4. Empty or longer input is returned untouched.
     */
    private static char[] xorChars(final String in) {
        final char[] src = in.toCharArray();
        if (src.length == 1) src[0] ^= 126;
        return src;
    }

    // XOR-decodes the characters in place with a repeating five-value key
    private static String decryptString(final char[] in) {
        char[] c = in;
        int len = in.length;
        for (int i = 0; len > i; ++i) {
            final char c2 = c[i];
            // The key cycles on i % 5, so index 6 takes key 24 and index 8 takes key 3.
            final int n = i % 5;
            int n2 = 0;
            switch (n) {
                case 0: {
                    n2 = 95;
                    break;
                }
                case 1: {
                    n2 = 24;
                    break;
                }
                case 2: {
                    n2 = 60;
                    break;
                }
                case 3: {
                    n2 = 3;
                    break;
                }
                default: {
                    n2 = 126;
                    break;
                }
            }
            c[i] = (char)(c2 ^ n2);
        }
        // Interning lets equal decoded texts share one String instance.
        return new String(c).intern();
    }
}
