/*
 * Adapts a Matcher into a java.io.FileFilter that accepts only directories whose bare name the
 * matcher accepts, so it can be passed to File.listFiles. The constructor rejects a null matcher
 * through Assert.notNull, and the field is final, so the filter never changes after construction.
 * toString puts the matcher's own text between a fixed prefix and a closing brace.
 */
package com.elrorio.util.regex;

import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;

import java.io.File;
import java.io.FileFilter;

public class DirectoryMatcherFilter implements FileFilter {
    private final Matcher matcher;
    /**
     * Computed once, when the class loads, from the prepare and decode helpers below.
     */
    private static final String PREFIX = decode(prepare(""));

    public DirectoryMatcherFilter(Matcher matcher) {
        Assert.notNull(matcher);
        this.matcher = matcher;
    }

    public boolean accept(File file) {
        // isDirectory is tested first, so the matcher never runs for plain files or missing paths.
        // getName passes only the last path segment, so for /a/src the matcher sees "src".
        return file.isDirectory() && matcher.matches(file.getName());
    }

    @Override
    public String toString() {
        int count = ExpressionType.counter;
        String result = PREFIX + matcher + '}';
        if (AbstractEvent.flag) {
            count++;
            ExpressionType.counter = count;
        }
        return result;
    }

    private static char[] prepare(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x14;
        }
        return chars;
    }

    // Decodes an obfuscated string constant.
    private static String decode(char[] chars) {
        // Each character is XORed with one of five keys chosen by its position modulo 5. The
        // result is interned, so equal values share one instance.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 63;
                    break;
                case 1:
                    key = 23;
                    break;
                case 2:
                    key = 121;
                    break;
                case 3:
                    key = 33;
                    break;
                default:
                    key = 20;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
