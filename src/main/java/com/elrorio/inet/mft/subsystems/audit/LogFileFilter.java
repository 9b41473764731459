/*
 * Filename filter that accepts names ending with a fixed suffix built at class load, ignoring the
 * directory argument.
 */
package com.elrorio.inet.mft.subsystems.audit;

import java.io.File;
import java.io.FilenameFilter;

final class LogFileFilter implements FilenameFilter {

    private static final String suffix = xorDecode(toXorChars(""));

    /**
     * Private, so instances come only through the ConstructorMarker overload within the package.
     */
    private LogFileFilter() {
    }

    public boolean accept(File dir, String name) {
        // Case-sensitive suffix test on the bare name; the directory is never consulted.
        return name.endsWith(suffix);
    }

    private static char[] toXorChars(String s) {
        char[] bytes = s.toCharArray();
        if (bytes.length == 1) {
            bytes[0] = (char) (bytes[0] ^ 13);
        }

        return bytes;
    }

    /**
     * XORs each character in place with a key picked by index modulo 5 and interns the result.
     */
    private static String xorDecode(char[] chars) {
        for (int i = 0; chars.length > i; ++i) {
            char[] target = chars;
            int index = i;
            char original = chars[i];
            char key;
            switch (i % 5) {
                case 0:
                    key = 108;
                    break;
                case 1:
                    key = 110;
                    break;
                case 2:
                    key = 15;
                    break;
                case 3:
                    key = 113;
                    break;
                default:
                    key = 13;
            }

            target[index] = (char) (original ^ key);
        }

        return (new String(chars)).intern();
    }

    /**
     * Package-visible route to the private constructor; the marker argument is unused.
     */
    LogFileFilter(ConstructorMarker marker) {
        this();
    }
}
