/*
 * Immutable value naming a folder and a file-name pattern, used for double dispatch: visit hands
 * the locator to a FileLocatorVisitor, which turns the pair into a concrete File. IndexDirectory
 * is one such visitor and places the pattern under its cache subdirectory. Both values are checked
 * non-null on construction and never change afterwards.
 */
package com.elrorio.inet.mft.subsystems.searching;

import com.elrorio.util.Assert;

import java.io.File;

public class FileLocator implements SearchVisitor<FileLocatorVisitor> {
    private final String folder;
    private final String pattern;
    private static final String[] strings;

    public FileLocator(String folder, String pattern) {
        Assert.notNull(folder);
        this.folder = folder;
        Assert.notNull(pattern);
        this.pattern = pattern;
    }

    /**
     * Returns whatever File the handler builds from this locator; exceptions thrown by the handler
     * propagate unchanged.
     */
    public File visit(FileLocatorVisitor handler) throws Exception {
        return handler.visit(this);
    }

    public String getFolder() {
        return this.folder;
    }

    public String getPattern() {
        return this.pattern;
    }

    /**
     * Joins two prefix constants with the folder and the pattern, each value followed by a single
     * quote, then closes with a brace.
     */
    public String toString() {
        return strings[0] + this.folder + '\'' + strings[1] + this.pattern + '\'' + '}';
    }

    // Helpers that XOR-decode the string constants.
    private static char[] decodeChars(String chars) {
        // A one-character input is XORed with a single key here and again per position in
        // decodeString; longer inputs pass through this step unchanged.
        char[] ret = chars.toCharArray();

        if (ret.length == 1) {
            ret[0] = ((char) (ret[0] ^ '+'));
        }

        return ret;
    }

    /**
     * Each character is XORed in place with one of five keys chosen by its index modulo 5, so
     * index 7 uses the key for remainder 2; the result is interned.
     */
    private static String decodeString(char[] chars) {
        for (int i = 0; i < chars.length; ++i) {
            char c = chars[i];
            int key;
            switch (i % 5) {
                case 0:
                    key = 97;
                    break;
                case 1:
                    key = 24;
                    break;
                case 2:
                    key = 91;
                    break;
                case 3:
                    key = 82;
                    break;
                default:
                    key = 43;
            }

            chars[i] = ((char) (c ^ key));
        }

        return (new String(chars)).intern();
    }

    static {
        // Runs once when the class loads, so toString can read the array without any setup.
        strings = new String[]{decodeString(decodeChars("")), decodeString(decodeChars(""))};
    }
}
