/*
 * Connection handler that passes itself back to an AsyncMessageHandler2 together with the
 * connection, so the handler decides what happens; MessageCodec3 also registers this class under
 * type id 5.
 */
package com.elrorio.inet;

import com.elrorio.util.net.AsyncMessageConnection;

/**
 * @exclude
 */
public class DispatchHandler implements ConnectionHandler<AsyncMessageHandler2> {

    /**
     * Computed once at class load by the XOR helpers below and interned; toString returns it.
     */
    private static final String label = decodeString(encodeChars(""));

    public void handle(AsyncMessageHandler2 handler, AsyncMessageConnection<Message2> connection) {
        // Double dispatch: the handler gets this instance as its first argument.
        handler.handle(this, connection);
    }

    public String toString() {
        return label;
    }

    private static char[] encodeChars(String s) {
        char[] ca = s.toCharArray();
        if (ca.length == 1) {
            ca[0] ^= 0x17;
        }
        return ca;
    }

    private static String decodeString(char[] ca) {
        for (int i = 0, len = ca.length; i < len; i++) {
            ca[i] ^= (i % 5 == 0) ? 'R' : (i % 5 == 1) ? 'n' : (i % 5 == 2) ? 0x08 : (i % 5 == 3) ? 'w' : 0x17;
        }
        return new String(ca).intern();
    }
}
