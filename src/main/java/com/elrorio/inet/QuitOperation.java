/*
 * Message returned by EmptyPayloadCodec.read that, when handled, calls
 * ConnectionClosedHandler.onCloseRequested with itself and the connection, and prints as a label
 * fixed at class load.
 */
package com.elrorio.inet;

import com.elrorio.util.net.AsyncMessageConnection;

public class QuitOperation implements ConnectionHandler<ConnectionClosedHandler> {

    /**
     * Computed once by the two helpers below and interned, so every instance returns the same
     * String.
     */
    private final static String label = deobfuscate(obfuscate(""));

    public void handle(ConnectionClosedHandler v, AsyncMessageConnection<Message2> ctx) {
        v.onCloseRequested(this, ctx);
    }

    public String toString() {
        return label;
    }

    private static char[] obfuscate(String s) {
        char[] name = s.toCharArray();
        if (name.length == 1) {
            // Applies only to one-character input; empty or longer input passes through unchanged.
            name[0] = (char) (name[0] ^ 0x54);
        }
        return name;
    }

    private static String deobfuscate(char[] name) {
        for (int i = 0, length = name.length; i < length; i++) {
            int k = name[i];
            int mask = 0;
            // The mask repeats every five characters, chosen by index modulo five, and each output
            // character is the input character XOR that mask.
            switch (i % 5) {
                case 0:
                    mask = 80;
                    break;
                case 1:
                    mask = 64;
                    break;
                case 2:
                    mask = 84;
                    break;
                case 3:
                    mask = 41;
                    break;
                default:
                    mask = 84;
                    break;
            }
            char decoded = (char) (k ^ mask);
            name[i] = decoded;
        }
        String string = new String(name);
        return string.intern();
    }

}
