/*
 * A ShellCommand whose createSession ignores its parameter and returns a fresh DefaultShellSession
 * on each call. getTitle and getPrompt return strings[0] and strings[1]. Both strings are built
 * once in the static initializer by passing each literal through toXorChars and then
 * decodeXorString.
 */
package com.elrorio.inet.mft.application.shell;

public class NoArgShellFactory implements ShellCommand {

    private final static String[] strings = {decodeXorString(toXorChars("")),
                                             decodeXorString(toXorChars(""))};

    public String getPrompt() {
        return strings[1];
    }

    public String getTitle() {
        return strings[0];
    }

    public ShellRequest createSession(String param) {
        return new DefaultShellSession();
    }

    private static char[] toXorChars(String str) {
        char[] xorChars = str.toCharArray();
        // Single-character inputs are XORed here first and then XORed again at index 0 in
        // decodeXorString; inputs of any other length reach decodeXorString unchanged.
        if (xorChars.length == 1)
            xorChars[0] = (char)(xorChars[0] ^ 0x68);
        return xorChars;
    }

    private static String decodeXorString(char[] xorChars) {
        int len = xorChars.length;
        for (int i=0; i<len; i++) {
            // The fourth and fifth positions of each group of five share the same key, so indexes
            // 3 and 4 are transformed alike.
            xorChars[i] = (char)(xorChars[i] ^ (i % 5 == 0 ? 0x3A :
                                                (i % 5 == 1 ? 0x2B :
                                                 (i % 5 == 2 ? 0x7C :
                                                  (i % 5 == 3 ? 0x68 :
                                                            0x68)))));
        }
        // intern returns the pooled instance, so equal results share one String object.
        return (new String(xorChars)).intern();
    }
}
