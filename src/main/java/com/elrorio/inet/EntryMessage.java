/*
 * Message that carries one non-null FileEntry2, built either from an existing entry or from its
 * six attributes. toString prints a label computed at class load, then the entry's own text, then
 * a closing brace.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;

public class EntryMessage  implements Message2 {

    public final FileEntry2 entry;
    /**
     * Computed once at class load through the two helpers below and interned.
     */
    private static final String label = xorDecode(toXorChars(""));

    public EntryMessage(FileEntry2 entry) {
        Assert.notNull(entry);
        this.entry = entry;
    }

    public EntryMessage(String name, EntryType entryType, boolean readable, boolean writeable, long size, long modified) {
        this(new FileEntry2(name, entryType, readable, writeable, size, modified));
    }

    public String toString() {
        return label +
                entry +
                '}';
    }

    /**
     * The character is changed only when the input has exactly one character; empty or longer
     * input comes back unchanged.
     */
    private static char[] toXorChars(String text) {
        char[] chars = text.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x41;
        }
        return chars;
    }

    /**
     * XORs each character in place with a key chosen by its index modulo 5, so the key repeats
     * every five characters, then interns the result so equal labels share one instance.
     */
    private static String xorDecode(char[] chars) {
        for(int i = 0, len = chars.length; i < len; ++i) {
            chars[i] ^= switch (i % 5) {
                case 0 -> 0x36;
                case 1 -> 0x1B;
                case 2 -> 0x4C;
                case 3 -> 0x30;
                default -> 0x41;
            };
        }

        return (new String(chars)).intern();
    }
}
