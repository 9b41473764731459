/*
 * A ShellCommand whose createSession ignores its parameter and returns a new
 * StartAllDomainsCommandRequest on each call. getTitle reads strings[0] and getPrompt reads
 * strings[1]. Both entries are computed once in the static initializer through the same two-step
 * XOR routine used by the other shell factories.
 */
package com.elrorio.inet.mft.application.shell;

public class ThirdShellFactory implements ShellCommand {

    private final static String[] strings = {decodeXorString(toXorChars("")),
                                             decodeXorString(toXorChars(""))};

    public String getPrompt() {
        return strings[1];
    }

    public String getTitle() {
        return strings[0];
    }

    public ShellRequest createSession(String param) {
        return new StartAllDomainsCommandRequest();
    }

    private static char[] toXorChars(String str) {
        char[] xorChars = str.toCharArray();
        // Only a string of length one receives this preliminary XOR; every other length skips it.
        if (xorChars.length == 1)
            xorChars[0] = (char)(xorChars[0] ^ 0x11);
        return xorChars;
    }

    private static String decodeXorString(char[] xorChars) {
        int len = xorChars.length;
        for (int i=0; i<len; i++) {
            // The key is picked from five constants by i % 5; index 9 gives 4 and uses the last
            // key.
            xorChars[i] = (char)(xorChars[i] ^ (i % 5 == 0 ? 0x1E :
                                                (i % 5 == 1 ? 0x1D :
                                                 (i % 5 == 2 ? 0x4E :
                                                  (i % 5 == 3 ? 0x1A :
                                                            0x11)))));
        }
        // The rebuilt characters become a new String that is then interned into the shared pool.
        return (new String(xorChars)).intern();
    }

}
