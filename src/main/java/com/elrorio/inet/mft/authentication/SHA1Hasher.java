/*
 * Turns a password into a lowercase hexadecimal SHA-1 digest. createHash encodes the password to
 * bytes using the charset named by encoding and digests them with Sha1Hash, and formatData renders
 * the digest bytes as hex.
 */
package com.elrorio.inet.mft.authentication;

import com.elrorio.Sha1Hash;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.AbstractEvent;

public class SHA1Hasher implements Hasher {

    public static boolean inverted;

    /**
     * Any Throwable raised while encoding or digesting is rethrown wrapped in an unchecked
     * RuntimeException, so callers never see a checked exception.
     */
    public String createHash(String login, String password) {
        boolean vm = inverted;
        String rv;
        try {
            byte[] src = StringTools.encode(password, encoding),
                    dst = (new Sha1Hash()).digest(src);
            rv = formatData(dst);
        } catch (Throwable t) {
            throw new RuntimeException(t);
        }
        if (AbstractEvent.flipped) SHA1Hasher.inverted = !vm;
        return rv;
    }

    private String formatData(byte[] data) {
        boolean vm = inverted;
        StringBuffer sb = new StringBuffer();
        int max = data.length,
                i = 0;
        while (true) {
            if (vm ? i < max :  i < max) {
                // Byte values 0 to 15 would print as one hex digit, so a zero is prepended;
                // masking with 255 turns negative bytes into 128..255, e.g. 15 becomes 0f and -128
                // becomes 80.
                if (0 <= data[i] && data[i] < 16) sb.append('0');
                sb.append(Integer.toHexString(data[i] & 255));
                i++;
                if (vm) break;
            } else break;
        }
        String formatted = sb.toString().
                toLowerCase();
        return formatted;
    }

    /**
     * Charset name, computed once at class load by the two XOR helpers below.
     */
    private static final String encoding = decodeString(toXorChars(""));

    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) chars[0] ^= 30;
        return chars;
    }

    private static String decodeString(final char[] chars) {
        // Each char is XORed with one of five keys picked by its index modulo 5, repeating every
        // five characters, and the result is interned.
        for (int i = 0, length = chars.length; i < length; i++) chars[i] ^= (i % 5) == 0 ? 60 : ((i % 5) == 1 ? 40 : ((i % 5) == 2 ? 49 : ((i % 5) == 3 ? 53 : 30)));
        String s = new String(chars).intern();
        return s;
    }

}
