/*
 * Defines the exit menu entry by passing two strings from its static table, a key stroke and a
 * listener to MenuEntry. The table is unmasked at class load by toChars and unscramble, which use
 * this class's own five-character key. The class also exposes a public static boolean flag.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.exit;

import com.elrorio.inet.mft.subsystems.gui.MenuEntry;
import com.elrorio.inet.mft.subsystems.gui.SelectionListener;

import javax.swing.KeyStroke;

public class ExitMenuItem extends MenuEntry
{
    public static boolean exiting;
    // Masked string table, unmasked once on class load
    private static final String strings[] = {
        unscramble(toChars("")), unscramble(toChars(""))
    };

    public ExitMenuItem(KeyStroke keyStroke, SelectionListener selectionListener)
    {
        // Unlike the disconnect and help items, the table entries are passed in their stored
        // order.
        super(strings[0], strings[1], keyStroke, selectionListener);
    }

    /**
     * Only inputs of length one are changed here, by an XOR with '\036'.
     */
    private static char[] toChars(String s)
    {
        char ac[] = s.toCharArray();
        if(ac.length == 1)
            ac[0] ^= '\036';
        return ac;
    }

    /**
     * Each character is XORed with the key at position j % 5 ('5', '\t', 'B', '!', '\036'). For a
     * six-character input, index 5 reuses '5'.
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
                c1 = '5';
                break;

            case 1:
                c1 = '\t';
                break;

            case 2:
                c1 = 'B';
                break;

            case 3:
                c1 = '!';
                break;

            default:
                c1 = '\036';
                break;
            }
            ac[j] = (char)(c ^ c1);
        }

        return (new String(ac)).intern();
    }
}
