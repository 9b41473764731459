/*
 * A stateless ServiceDescriptor whose only behavior is toString. That method returns a fixed
 * description, computed once in the static block by passing a literal through toXorChars and
 * xorDecrypt.
 */
package com.elrorio.inet.mft.management.descriptors;

public class StatisticsServiceDescriptor implements ServiceDescriptor {
    private static final String description;

    static {
        description = xorDecrypt(toXorChars(""));
    }

    @Override
    public String toString() {
        return description;
    }

    private static char[] toXorChars(String value) {
        char[] chars = value.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 77;
        }
        return chars;
    }

    /**
     * The keys cycle by index modulo 5 as 56, 39, 82, 77, 77, so positions 3 and 4 share a key.
     * Because the result is stored in a static field, every toString call returns the same String
     * instance.
     */
    private static String xorDecrypt(char[] chars) {
        int i = 0;
        for (int length = chars.length; length > i; ++i) {
            switch (i % 5) {
                case 0:
                    chars[i] = (char) (chars[i] ^ 56);
                    break;
                case 1:
                    chars[i] = (char) (chars[i] ^ 39);
                    break;
                case 2:
                    chars[i] = (char) (chars[i] ^ 82);
                    break;
                case 3:
                    chars[i] = (char) (chars[i] ^ 77);
                    break;
                default:
                    chars[i] = (char) (chars[i] ^ 77);
            }
        }
        return new String(chars).intern();
    }
}
