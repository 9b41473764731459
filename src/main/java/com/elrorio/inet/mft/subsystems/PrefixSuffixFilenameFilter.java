/*
 * Accepts file names that start with decoded entry 0 and end with decoded entry 1. The directory
 * argument is ignored.
 */
package com.elrorio.inet.mft.subsystems;

import java.io.File;
import java.io.FilenameFilter;

public final class PrefixSuffixFilenameFilter implements FilenameFilter {

    private static final String[] strings = new String[] { xorDecode(toXorChars("")), xorDecode(toXorChars("")) };

    public boolean accept(File dir, String name) {
        return name.startsWith(strings[0]) && name.endsWith(strings[1]);
    }

    /**
     * Same decoding scheme as elsewhere: a one-character input is pre-XORed with 0x66, then each
     * char is XORed with a five-entry key cycled by i % 5.
     */
    private static char[] toXorChars(final String s) {
        final char[] value = s.toCharArray();
        if(value.length==1) {
            value[0] ^= 0x66;
        }
        return value;
    }

    private static String xorDecode(final char[] value) {
        for (int length = value.length, i = 0; length > i; ++i) {
            value[i] ^= (char)(new int[] { 120, 84, 27, 56, 102 }[i % 5]);
        }
        return new String(value).intern();
    }
}
