/*
 * Message that, when handled, passes itself and its connection back to AsyncHandler.handle, and
 * prints as a label fixed at class load.
 */
package com.elrorio.inet;

import com.elrorio.util.net.AsyncMessageConnection;

public class CloseRequest implements ConnectionHandler<AsyncHandler> {

    /**
     * Built once by the two helpers below and interned, so every CloseRequest returns the same
     * String instance.
     */
    private final static String label = deobfuscate(obfuscate(""));

    public void handle(AsyncHandler v, AsyncMessageConnection<Message2> ctx) {
        v.handle(this, ctx);
    }

    public String toString() {
        return label;
    }


    private static char[] obfuscate(String s) {
        char[] name = s.toCharArray();
        // Only one-character input is changed by this step; empty or longer input passes through
        // untouched.
        if (name.length == 1) {
            name[0] = (char) (name[0] ^ 0xB);
        }
        return name;
    }

    private static String deobfuscate(char[] name) {
        for (int i = 0, length = name.length; i < length; i++) {
            int k = name[i];
            int mask = 0;
            // The XOR mask cycles with the index modulo five, and each output character is the
            // input character XOR that mask.
            switch (i % 5) {
                case 0:
                    mask = 123;
                    break;
                case 1:
                    mask = 17;
                    break;
                case 2:
                    mask = 108;
                    break;
                case 3:
                    mask = 15;
                    break;
                default:
                    mask = 11;
                    break;
            }
            char decoded = (char) (k ^ mask);
            name[i] = decoded;
        }
        String string = new String(name);
        return string.intern();
    }

}
