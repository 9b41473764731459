/*
 * Accepts regular files whose names end with SUFFIX and rejects directories and other non-regular
 * entries regardless of name. The suffix is built once, at class load, by toChars and decode.
 */
package com.elrorio.util.jar;

import java.io.File;
import java.io.FileFilter;

public class JarFileFilter implements FileFilter {
    //~ Static fields/initializers ---------------------------------------------

    private static final String SUFFIX = decode(toChars(""));

    //~ Methods ----------------------------------------------------------------

    public boolean accept(File file) {
        // isFile is checked first, so names of directories are never tested; endsWith is
        // case-sensitive.
        return file.isFile() && file.getName().endsWith(SUFFIX);
    }

    // decoding of the encoded string constant
    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x12;
        }
        return chars;
    }

    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 96;
                    break;
                case 1:
                    key = 14;
                    break;
                case 2:
                    key = 28;
                    break;
                case 3:
                    key = 100;
                    break;
                default:
                    key = 18;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
