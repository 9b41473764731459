/*
 * Request for the key list, with no fields; accept passes it and the connection to the Handler.
 */
package com.elrorio.inet.mft.subsystems.management.messages;

import com.elrorio.inet.mft.subsystems.management.ManagementConnection;
import com.elrorio.inet.mft.subsystems.management.Message;

public class GetKeysMessage implements Message<GetKeysMessage.Handler> {

    public void accept(Handler handler, ManagementConnection connection) {
        handler.handle(this, connection);
    }

    @Override
    public String toString() {
        // Returns the label built once at class load.
        return label;
    }

    public interface Handler extends Message.HandlerBase {
        void handle(GetKeysMessage message, ManagementConnection connection);
    }

    /**
     * Computed by the static initializer, so every instance shares one interned String.
     */
    private static final String label =
            decodeString(toXorChars(""));

    /**
     * Returns the string's chars, XOR-ing a sole char with a fixed key.
     */
    private static char[] toXorChars(String s) {
        char[] c = s.toCharArray();
        if (c.length == 1) {
            c[0] ^= 6;
        }
        return c;
    }

    /**
     * Rewrites the array in place using an XOR key chosen by index modulo 5, then interns the
     * result.
     */
    private static String decodeString(char[] c) {
        for(int i=0, l=c.length;i<l;i++) {
            c[i] = (char)(c[i] ^ (int)(i%5 == 0?9:(i%5 == 4?6:(i%5 == 1?16:(i%5 == 3?45:(i%5 == 2?34:i%2))))));
        }
        return new String(c).intern();
    }

}
