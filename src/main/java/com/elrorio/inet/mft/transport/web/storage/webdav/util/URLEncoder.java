package com.elrorio.inet.mft.transport.web.storage.webdav.util;

import java.nio.charset.StandardCharsets;
import java.util.BitSet;

/**
 * Percent-encodes the UTF-8 bytes of a path, but for letters, digits and the characters added
 * as safe.
 */
public class URLEncoder {

    private static final char[] HEX = "0123456789ABCDEF".toCharArray();

    /**
     * Only ASCII code points are ever looked up here.
     */
    private final BitSet safeCharacters = new BitSet(128);

    public URLEncoder() {
        for (char c = 'a'; c <= 'z'; c++) {
            addSafeCharacter(c);
        }
        for (char c = 'A'; c <= 'Z'; c++) {
            addSafeCharacter(c);
        }
        for (char c = '0'; c <= '9'; c++) {
            addSafeCharacter(c);
        }
    }

    public void addSafeCharacter(char c) {
        safeCharacters.set(c);
    }

    public String encode(String path) {
        StringBuilder encoded = new StringBuilder(path.length());
        for (byte b : path.getBytes(StandardCharsets.UTF_8)) {
            int c = b & 0xff;
            // A byte of 128 or more is always escaped, so "é" becomes "%C3%A9". A safe character
            // above 127 therefore has no effect.
            if (c < 128 && safeCharacters.get(c)) {
                encoded.append((char) c);
            } else {
                // A space becomes "%20", never '+'. The hex digits are uppercase.
                encoded.append('%').append(HEX[c >> 4]).append(HEX[c & 0xf]);
            }
        }
        return encoded.toString();
    }
}
