/*
 * Carries one non-null SCP warning text. The nested Codec reads that text as a whole line and
 * writes it back encoded and followed by a newline. The Codec's charset and the outer toString
 * prefix are each produced once at class load by a separate toChars and decode pair with different
 * keys.
 */
package com.elrorio.inet.scp.messages;

import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;
import com.elrorio.util.StringTools;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Warning message strategy implementation for SCP protocol.
 */
public class WarningMessage implements Message {

    public final String message;

    public WarningMessage(String message) {
        // Text must be non-null, and read wraps any exception raised by this check along with its
        // other failures.
        Assert.notNull(message);
        this.message = message;
    }

    @Override
    public String toString() {
        // Appends the prefix, the text, then a quote and a closing brace.
        return new StringBuilder().append(prefix).append(message).append('\'').append('}').toString();
    }

    public static class Codec extends CodecBase {

        public Message read(InputStream in) throws IOException {
            try {
                // The whole line becomes the text, spaces included. Unlike the time codec, no
                // splitting is done.
                String message = readLine(in);
                return new WarningMessage(message);
            } catch (Exception e) {
                throw IOTools.ioException(e);
            }
        }

        public void write(Message message, OutputStream out) throws IOException {
            // The cast throws ClassCastException for any other Message type.
            WarningMessage warningMessage = (WarningMessage) message;
            // Text is encoded with the Codec's charset, and the newline follows as a separate
            // single byte.
            out.write(StringTools.encode(warningMessage.message, charset));
            out.write('\n');
        }

        /**
         * Resolved once when Codec loads, from the Codec's own key set.
         */
        private static final String charset = decode(toChars(""));

        /**
         * An extra XOR is applied only when the input has exactly one char.
         */
        private static char[] toChars(final String content) {
            final int length = content.length();
            final char[] chars = content.toCharArray();
            if (1 == length) {
                chars[0] ^= 0x32;
            }
            return chars;
        }

        /**
         * Each char is XORed in place with one of five keys chosen by index mod 5; the interned
         * result is returned.
         */
        private static String decode(final char[] keys) {
            final int length = keys.length;
            for (int index = 0; length > index; index++) {
                int key;
                switch (index % 5) {
                    case 0:
                        key = 9;
                        break;
                    case 1:
                        key = 35;
                        break;
                    case 2:
                        key = 8;
                        break;
                    case 3:
                        key = 119;
                        break;
                    default:
                        key = 50;
                        break;
                }
                keys[index] ^= key;
            }
            return new String(keys).intern();
        }
    }

    /**
     * Outer prefix, used only by toString and built with the outer class's keys.
     */
    private static final String prefix = decode(toChars(""));

    private static char[] toChars(final String content) {
        final int length = content.length();
        final char[] chars = content.toCharArray();
        if (1 == length) {
            chars[0] ^= 0x47;
        }
        return chars;
    }

    /**
     * Outer decode, keyed differently from the Codec's, so the outer prefix and the Codec's
     * charset come from separate tables.
     */
    private static String decode(final char[] keys) {
        final int length = keys.length;
        for (int index = 0; length > index; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 21;
                    break;
                case 1:
                    key = 60;
                    break;
                case 2:
                    key = 78;
                    break;
                case 3:
                    key = 22;
                    break;
                default:
                    key = 71;
                    break;
            }
            keys[index] ^= key;
        }
        return new String(keys).intern();
    }
}
