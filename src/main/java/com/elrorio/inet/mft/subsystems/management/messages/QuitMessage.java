/*
 * A management message with no payload. accept passes the message and its connection to the
 * Handler's handle method. toString returns one fixed label, which toChars and decrypt build once
 * when the class initializes.
 */
package com.elrorio.inet.mft.subsystems.management.messages;

import com.elrorio.inet.mft.subsystems.management.ManagementConnection;
import com.elrorio.inet.mft.subsystems.management.Message;

public class QuitMessage implements Message<QuitMessage.Handler> {

    public QuitMessage() {
    }

    /**
     * The handler is chosen by the caller; this method only forwards the message and the
     * connection to it.
     */
    public void accept(Handler handler, ManagementConnection connection) {
        handler.handle(this, connection);
    }

    @Override
    public String toString() {
        return label;
    }

    /**
     * Built once during class initialization; every toString call returns this same interned
     * string.
     */
    private static final String label =
            decrypt(toChars(""));

    public interface Handler extends HandlerBase {
        public void handle(QuitMessage message, ManagementConnection connection);
    }

    /*
     * XOR decoding of the obfuscated string constant above.
     */
    private static char[] toChars(String s) {
        char[] dst = s.toCharArray();
        if (dst.length == 1) {
            // A one-character input is XORed with the character code 0x17 before decrypt; longer
            // inputs are returned as plain char arrays.
            dst[0] ^= '\u0017';
        }
        return dst;
    }

    private static String decrypt(char[] dst) {
        for (int i = 0, len = dst.length; i < len; i++) {
            int c = dst[i];
            // Keys repeat every five positions; for example, index 6 (6 % 5 = 1) is XORed with 92.
            switch (i % 5) {
                case 0:
                    c ^= 20;
                    break;
                case 1:
                    c ^= 92;
                    break;
                case 2:
                    c ^= 8;
                    break;
                case 3:
                    c ^= 126;
                    break;
                default:
                    c ^= 23;
            }

            dst[i] = (char) c;
        }
        return new String(dst).intern();
    }

}
