/*
 * Defines the help menu entry by passing two strings from its static table, a key stroke and a
 * listener to MenuEntry. It also holds the public static counter that HelpAction reads in its
 * constructor. The table is unmasked when the class loads, by XOR with a five-character cycling
 * key.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.help;

import com.elrorio.inet.mft.subsystems.gui.MenuEntry;
import com.elrorio.inet.mft.subsystems.gui.SelectionListener;

import javax.swing.KeyStroke;

public class HelpMenuItem extends MenuEntry
{
    public static int counter;
    // Masked string table, unmasked once on class load
    private static final String strings[] = {
        unscramble(toChars("")), unscramble(toChars(""))
    };

    public HelpMenuItem(KeyStroke keyStroke, SelectionListener selectionListener)
    {
        // The table entries are passed in reverse order, second before first.
        super(strings[1], strings[0], keyStroke, selectionListener);
    }

    /**
     * A single-character input gets an extra XOR with 'L', which is also the key at position 4.
     */
    private static char[] toChars(String s)
    {
        char ac[] = s.toCharArray();
        if(ac.length == 1)
            ac[0] ^= 'L';
        return ac;
    }

    /**
     * Keys cycle by j % 5 through 'f', '~', '=', 't', 'L'. XOR is its own inverse, so applying the
     * same key again restores the input.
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
                c1 = 'f';
                break;

            case 1:
                c1 = '~';
                break;

            case 2:
                c1 = '=';
                break;

            case 3:
                c1 = 't';
                break;

            default:
                c1 = 'L';
                break;
            }
            ac[j] = (char)(c ^ c1);
        }

        return (new String(ac)).intern();
    }
}
