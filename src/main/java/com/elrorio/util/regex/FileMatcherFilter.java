/*
 * Adapts a Matcher into a java.io.FileFilter that accepts only regular files whose bare name the
 * matcher accepts. It is the file counterpart of the directory filter in the same package, with
 * the same null check in the constructor and the same toString layout.
 */
package com.elrorio.util.regex;

import com.elrorio.util.Assert;

import java.io.File;
import java.io.FileFilter;

public class FileMatcherFilter implements FileFilter {
    private final Matcher matcher;
    private static final String PREFIX = decode(prepare(""));

    public FileMatcherFilter(Matcher matcher) {
        Assert.notNull(matcher);
        this.matcher = matcher;
    }

    public boolean accept(File file) {
        // isFile is false for directories and missing paths, so the matcher is consulted only for
        // existing regular files. It receives the name without its parent path, for example
        // "a.txt" for /tmp/a.txt.
        return file.isFile() && matcher.matches(file.getName());
    }

    @Override
    public String toString() {
        return PREFIX + matcher + '}';
    }

    private static char[] prepare(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x6b;
        }
        return chars;
    }

    // Decodes an obfuscated string constant.
    private static String decode(char[] chars) {
        // Each character is XORed with a key chosen by its position modulo 5, and the result is
        // interned.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 81;
                    break;
                case 1:
                    key = 104;
                    break;
                case 2:
                    key = 117;
                    break;
                case 3:
                    key = 64;
                    break;
                default:
                    key = 107;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
