/*
 * Wraps a non-null byte array as a Message2, and toString renders it as a fixed prefix followed by
 * the hex form from HexFormat.formatData.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.HexFormat;

public class BytesResponse implements Message2 {

    /**
     * Kept by reference from the constructor, so later changes to the caller's array show up here
     * and in toString.
     */
    public final byte[] data;
    /**
     * Computed once at class load by running a literal through the two character helpers below,
     * then interned.
     */
    private final static String prefix = deobfuscate(obfuscate(""));


    public BytesResponse(byte[] data) {
        Assert.notNull(data);

        this.data = data;
    }


    public String toString() {
        return prefix + HexFormat.formatData(data) + "'" + '}';
    }


    private static char[] obfuscate(String s) {
        char[] name = s.toCharArray();
        if (name.length == 1) {
            name[0] = (char) (name[0] ^ 0x55);
        }
        return name;
    }

    private static String deobfuscate(char[] name) {
        // Each character is XORed with a mask picked by its index modulo five, so indexes 0, 5 and
        // 10 share one mask; the helper above alters only single-character input.
        for (int i = 0, length = name.length; i < length; i++) {
            int k = name[i];
            int mask = 0;
            switch (i % 5) {
                case 0:
                    mask = 43;
                    break;
                case 1:
                    mask = 66;
                    break;
                case 2:
                    mask = 108;
                    break;
                case 3:
                    mask = 18;
                    break;
                default:
                    mask = 85;
                    break;
            }
            char decoded = (char) (k ^ mask);
            name[i] = decoded;
        }
        String string = new String(name);
        return string.intern();
    }

}
