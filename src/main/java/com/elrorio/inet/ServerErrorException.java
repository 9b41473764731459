/*
 * IOException thrown for an error reported by the peer, with the reported text kept in a public
 * field.
 */
package com.elrorio.inet;

import java.io.IOException;

/**
 * @exclude
 */
public class ServerErrorException extends IOException {

    /**
     * Kept only here; the no-argument IOException constructor leaves getMessage() returning null.
     */
    public final String message;

    public ServerErrorException(String message) {
        this.message = message;
    }

    public String toString() {
        // Puts the message between label text and a quote, then appends the inherited toString.
        return labels[1] + message + '\'' + labels[0] + super.toString();
    }

    private static final String[] labels = {
            decodeString(encodeChars("")),
            decodeString(encodeChars("")),
    };

    private static char[] encodeChars(String s) {
        char[] ca = s.toCharArray();
        if (ca.length == 1) {
            ca[0] ^= 0x41;
        }
        return ca;
    }

    private static String decodeString(char[] ca) {
        for (int i = 0, len = ca.length; i < len; i++) {
            ca[i] ^= (i % 5 == 0) ? 'V' : (i % 5 == 1) ? '*' : (i % 5 == 2) ? 'Y' : (i % 5 == 3) ? 0x06 : 'A';
        }
        return new String(ca).intern();
    }
}
