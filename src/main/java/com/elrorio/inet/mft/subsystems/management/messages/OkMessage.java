/*
 * A management message with no payload. accept passes the message and its connection to the
 * Handler's handle method. toString returns one fixed label, which toChars and decrypt build once
 * when the class initializes.
 */
package com.elrorio.inet.mft.subsystems.management.messages;

import com.elrorio.inet.mft.subsystems.management.ManagementConnection;
import com.elrorio.inet.mft.subsystems.management.Message;

public class OkMessage implements Message<OkMessage.Handler> {

    public OkMessage() {
    }

    public void accept(Handler handler, ManagementConnection connection) {
        // The handler gets both the message and the connection, so any reply can go back on the
        // connection the message came on.
        handler.handle(this, connection);
    }

    @Override
    public String toString() {
        return label;
    }

    /**
     * This static field is set during class initialization, so it is ready before any instance can
     * call toString.
     */
    private static final String label =
            decrypt(toChars(""));

    public interface Handler extends HandlerBase {
        public void handle(OkMessage message, ManagementConnection connection);
    }

    /*
     * XOR decoding of the obfuscated string constant above.
     */
    private static char[] toChars(String s) {
        char[] dst = s.toCharArray();
        // An extra XOR is applied only when the input is exactly one character long; longer inputs
        // pass through unchanged.
        if (dst.length == 1) {
            dst[0] ^= 'O';
        }
        return dst;
    }

    private static String decrypt(char[] dst) {
        for (int i = 0, len = dst.length; i < len; i++) {
            int c = dst[i];
            // The five keys repeat by position; for example, index 5 wraps to case 0 and is XORed
            // with 91.
            switch (i % 5) {
                case 0:
                    c ^= 91;
                    break;
                case 1:
                    c ^= 109;
                    break;
                case 2:
                    c ^= 22;
                    break;
                case 3:
                    c ^= 123;
                    break;
                default:
                    c ^= 79;
            }

            dst[i] = (char) c;
        }
        return new String(dst).intern();
    }

}
