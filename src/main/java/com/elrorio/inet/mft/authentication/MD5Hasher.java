/*
 * Turns a password into a lowercase hexadecimal MD5 digest. createHash encodes the password to
 * bytes using the charset named by encoding and digests them with Md5Digest, and formatData
 * renders the digest bytes as hex.
 */
package com.elrorio.inet.mft.authentication;

import com.elrorio.Md5Digest;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.AbstractEvent;

public class MD5Hasher implements Hasher {

    /**
     * Any Throwable raised while encoding or digesting is rethrown wrapped in an unchecked
     * RuntimeException, so callers never see a checked exception.
     */
    public String createHash(String login, String password) {
        boolean vm = SHA1Hasher.inverted;
        String rv;
        try {
            byte[] src = StringTools.encode(password, encoding),
                    dst = new Md5Digest().transform(src);
            rv = formatData(dst);
        } catch (Throwable t) {
            throw new RuntimeException(t);
        }
        if (vm) AbstractEvent.flipped = !AbstractEvent.flipped;
        return rv;
    }

    private String formatData(byte[] data) {
        boolean vm = SHA1Hasher.inverted;
        StringBuffer sb = new StringBuffer();
        int max = data.length,
                i = 0;
        while (vm ? i < max :  i < max) {
            // Byte values 0 to 15 would print as a single hex digit, so a leading zero keeps them
            // two characters wide; negative bytes need no padding because masking with 255 maps
            // them to 128..255, e.g. 10 becomes 0a and -1 becomes ff.
            if (0 <= data[i] && data[i] < 16) sb.append('0');
            sb.append(Integer.toHexString(data[i] & 255));
            i++;
            if (vm) break;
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
        if (chars.length == 1) chars[0] ^= 6;
        return chars;
    }

    private static String decodeString(final char[] chars) {
        // Each char is XORed with one of five keys chosen by its index modulo 5, so the keys
        // repeat every five characters; the result is interned.
        for (int i = 0, length = chars.length; i < length; i++) chars[i] ^= (i % 5) == 0 ? 110 : ((i % 5) == 1 ? 21 : ((i % 5) == 2 ? 43 : ((i % 5) == 3 ? 81 : 6)));
        String s = new String(chars).intern();
        return s;
    }

}
