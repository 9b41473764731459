/*
 * Defines the transport layer's base IOException, which can also wrap another exception. The
 * wrapping constructor builds a message by joining two fixed strings with the wrapped exception's
 * class name and message, then records that exception as the cause. The fixed strings are built
 * once, when the class loads: toCharBuffer prepares each one and Transcoder.decode turns it into
 * an interned String.
 */
package com.elrorio.inet.ssh.transport;

import java.io.IOException;

/**
 * Base exception class for the transport layer.
 *
 */
public class TransportException extends IOException {

    private static final String[] messages = new String[]{
            Transcoder.decode(toCharBuffer("")),
            Transcoder.decode(toCharBuffer("")),
    };

    public TransportException() {
    }

    public TransportException(String s) {
        super(s);
    }

    public TransportException(Exception e) {
        // The message is messages[0], then the wrapped class's name, then messages[1], then
        // e.getMessage(); a null message is appended as "null".
        this(messages[0] + e.getClass().getName() + messages[1] + e.getMessage());
        initCause(e);
    }

    /**
     * Only a one-character input has its character XORed with 0x63; any other length, including
     * zero, is returned unchanged.
     */
    private static char[] toCharBuffer(String s) {
        char[] encoded = s.toCharArray();
        if (1 != encoded.length) {
            return encoded;
        }
        encoded[0] ^= 0x63;
        return encoded;
    }

    private static class Transcoder {

        public static String decode(char[] c) {
            for (int offset = 0, length = c.length; offset < length; offset++) {
                // Each character is XORed with one of five keys, chosen by its index modulo 5, so
                // the keys repeat every five characters.
                c[offset] ^= offset % 5 == 0 ? 0x27 : offset % 5 == 1 ? 0x0b : offset % 5 == 2 ? 0x02 : offset % 5 == 3 ? 0x3e : 0x63;
            }
            return new String(c).intern();
        }
    }
}
