/*
 * Immutable message that wraps one string value. accept performs double dispatch by calling the
 * visitor's visit with this instance, and toString places the value between a class-load-time
 * prefix and a closing quote and brace.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;

public class NamedMessage2 implements VisitableMessage<MessageVisitor2> {

    public final String value;

    private static final int[] KEYS = {
            0x3a, 0x24,
            0x2a, 0x66,
            0x15
    };

    private static final String PREFIX = decrypt(toXorChars(""));

    public NamedMessage2(String value) {
        // The value is checked with Assert.notNull before it is stored.
        Assert.notNull(value);
        this.value = value;
    }

    public void accept(MessageVisitor2 visitor) {
        visitor.visit(this);
    }

    public String toString() {
        return PREFIX + value + '\'' + '}';
    }

    private static char[] toXorChars(String encryptedString) {
        char[] chars = encryptedString.toCharArray();
        // Only a one-character input is XORed here with the last KEYS value, 0x15. Other lengths
        // are untouched.
        if (chars.length == 1) chars[0] = (char) (chars[0] ^ 0x15);
        return chars;
    }

    // XOR-decodes an obfuscated string constant with the repeating KEYS sequence
    private static String decrypt(char[] enc) {
        for (int i = 0, n = enc.length; i < n; i++) {
            // The index wraps modulo five. For example, index 7 uses KEYS[2].
            enc[i] ^= (char) KEYS[i % KEYS.length];
        }
        return new String(enc).intern();
    }

}
