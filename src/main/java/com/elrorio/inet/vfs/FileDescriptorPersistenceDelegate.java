/*
 * A java.beans persistence delegate that gives DefaultPersistenceDelegate five property names. The
 * encoder uses those names as constructor arguments, in the order they are passed. The names sit
 * in a static array built once when the class loads.
 */
package com.elrorio.inet.vfs;

import java.beans.DefaultPersistenceDelegate;

public final class FileDescriptorPersistenceDelegate extends DefaultPersistenceDelegate {

    private static final String[] strings = {decode(toXorChars("")),
            decode(toXorChars("")), decode(toXorChars("")), decode(toXorChars("")),
            decode(toXorChars(""))};

    public FileDescriptorPersistenceDelegate() {
        // Passes the entries in index order 2, 3, 1, 4, 0. Changing this order changes which
        // constructor argument each property feeds.
        super(new String[]{strings[2], strings[3], strings[1], strings[4], strings[0]});
    }

    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x76;
        }
        return chars;
    }

    // Decodes an obfuscated string constant
    private static String decode(char[] chars) {
        // XORs each char with a key picked by its index modulo 5, so index 7 uses the case 2 key.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 90;
                    break;
                case 1:
                    key = 117;
                    break;
                case 2:
                    key = 40;
                    break;
                case 3:
                    key = 32;
                    break;
                default:
                    key = 118;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
