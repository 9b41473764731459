/*
 * A class-name cell renderer that only fixes the key handed to ClassNameCellRenderer. The key is
 * built once at class load by XORing each char with a key picked by its index mod 5.
 */
package com.elrorio.inet.mft.management.client.gui.domain.triggers;

public class TriggerClassNameCellRenderer extends ClassNameCellRenderer {
    private static final String nameKey = toString(toChars(""));

    public TriggerClassNameCellRenderer() {
        super(nameKey);
    }

    /**
     * A one-char string gets one extra XOR with 0x2a before toString.
     */
    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x2a;
        }
        return chars;
    }

    private static String toString(char[] chars) {
        for (int i = 0, n = chars.length; i < n; i++) {
            chars[i] ^= (i % 5) == 0
                    ? 40
                    : (i % 5) == 1
                    ? 79
                    : (i % 5) == 2
                    ? 103
                    : (i % 5) == 3
                    ? 97
                    : 42;
        }
        return new String(chars).intern();
    }
}
