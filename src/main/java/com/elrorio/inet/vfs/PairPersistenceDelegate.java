/*
 * A java.beans persistence delegate that passes two property names to DefaultPersistenceDelegate
 * as its constructor property names, in array order. The names come from a static array filled
 * when the class loads.
 */
package com.elrorio.inet.vfs;

import java.beans.DefaultPersistenceDelegate;

public final class PairPersistenceDelegate extends DefaultPersistenceDelegate {

    private static final String[] strings = {decode(toXorChars("")), decode(toXorChars(""))};

    public PairPersistenceDelegate() {
        super(new String[]{strings[0], strings[1]});
    }

    /**
     * Returns a fresh copy of the input. Only a one-character input has that char XORed; other
     * lengths pass through unchanged.
     */
    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x65;
        }
        return chars;
    }

    // Decodes an obfuscated string constant
    private static String decode(char[] chars) {
        // The key repeats every five chars: index i uses the case for i % 5.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 92;
                    break;
                case 1:
                    key = 55;
                    break;
                case 2:
                    key = 100;
                    break;
                case 3:
                    key = 68;
                    break;
                default:
                    key = 101;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
