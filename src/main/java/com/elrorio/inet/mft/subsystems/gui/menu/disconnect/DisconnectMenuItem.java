/*
 * Defines the disconnect menu entry by passing two table strings, a key stroke and a selection
 * listener to MenuEntry. It also holds the public static counter that DisconnectAction reads and
 * updates. The string table is unmasked when the class loads, through the same toChars and
 * unscramble pair used in the other menu classes, but with this class's own key.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.disconnect;

import com.elrorio.inet.mft.subsystems.gui.MenuEntry;
import com.elrorio.inet.mft.subsystems.gui.SelectionListener;

import javax.swing.KeyStroke;

public class DisconnectMenuItem extends MenuEntry
{
    /**
     * Shared with DisconnectAction, which increments it in its constructor and tests it in handle
     * and notifyListeners.
     */
    public static int counter;
    // Masked string table, unmasked once on class load
    private static final String strings[] = {
        unscramble(toChars("")), unscramble(toChars(""))
    };

    public DisconnectMenuItem(KeyStroke keyStroke, SelectionListener selectionListener)
    {
        // The table entries are passed in reverse order, second before first.
        super(strings[1], strings[0], keyStroke, selectionListener);
    }

    /**
     * A one-character input is XORed with 'b' here and then again with 'Z' at position 0 in
     * unscramble.
     */
    private static char[] toChars(String s)
    {
        char ac[] = s.toCharArray();
        if(ac.length == 1)
            ac[0] ^= 'b';
        return ac;
    }

    /**
     * Position j is XORed with a key chosen by j % 5: 'Z', '\007', ')', '\020', 'b'. Any length
     * works, and empty input returns an interned empty string.
     */
    private static String unscramble(char ac[])
    {
        int i = ac.length;
        for(int j = 0; i > j; j++)
        {
            char c = ac[j];
            char c1;
            switch(j % 5)
            {
            case 0:
                c1 = 'Z';
                break;

            case 1:
                c1 = '\007';
                break;

            case 2:
                c1 = ')';
                break;

            case 3:
                c1 = '\020';
                break;

            default:
                c1 = 'b';
                break;
            }
            ac[j] = (char)(c ^ c1);
        }

        return (new String(ac)).intern();
    }
}
