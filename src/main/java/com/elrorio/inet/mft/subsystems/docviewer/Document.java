/*
 * A value object that pairs a logical name with the canonical path of an existing local file, plus
 * a virtual path that is set afterwards. Equality and hashing rest on the logical name alone, so
 * two documents with the same name but different files are equal. The constructor checks through
 * Assert that the name is a valid string and that the file is a regular file.
 */
package com.elrorio.inet.mft.subsystems.docviewer;

import com.elrorio.util.Assert;

import java.io.File;
import java.io.IOException;

/**
 * Represents virtual document.
 */
public class Document {

    private final String logicalName;
    private final String localPath;
    /**
     * Stays null until setVirtualPath is called, and toString then prints null for it.
     */
    private String virtualPath;

    public Document(String logicalName, File file) throws IOException {
        Assert.isValidString(logicalName);
        this.logicalName = logicalName;
        // The regular-file check runs before canonicalisation, which resolves relative and ".."
        // segments and can throw IOException.
        Assert.isTrue(file.isFile(), stringTable[0]);
        localPath = file.getCanonicalPath();
    }

    public String getLogicalName() {
        return logicalName;
    }

    public String getLocalPath() {
        return localPath;
    }

    public String getVirtualPath() {
        return virtualPath;
    }

    public void setVirtualPath(String virtualPath) {
        Assert.isValidString(virtualPath);
        this.virtualPath = virtualPath;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }

        // Because the classes are compared with getClass, an instance of a subclass is never equal
        // to a plain Document.
        if (other == null || getClass() != other.getClass()) {
            return false;
        }

        Document document = (Document) other;
        // Only the name is compared, which matches hashCode, so documents with the same name
        // collide in sets and maps whatever their paths.
        return logicalName.equals(document.logicalName);
    }

    @Override
    public int hashCode() {
        return logicalName.hashCode();
    }

    @Override
    public String toString() {
        return new StringBuilder(50).append(stringTable[2]).append(logicalName).append('\'')
                .append(stringTable[1]).append(localPath).append('\'').append(stringTable[3])
                .append(virtualPath).append('\'').append('}').toString();
    }

    public static boolean toggleState;

    /**
     * Returns the input's characters, and first XORs the character with 113 when the input is
     * exactly one character long.
     */
    private static char[] decodeChars(String input) {
        char[] chars = input.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 113;
        }
        return chars;
    }

    /**
     * XORs each character in place with a value chosen by its index modulo 5 (125, 103, 87, 23,
     * 113) and returns the interned result.
     */
    private static String decodeString(char[] input) {
        for (int mutatorIndex = 0, l = input.length; l > mutatorIndex; mutatorIndex++) {
            int c;
            switch (mutatorIndex % 5) {
            case 0:
                c = 125;
                break;
            case 1:
                c = 103;
                break;
            case 2:
                c = 87;
                break;
            case 3:
                c = 23;
                break;
            default:
                c = 113;
                break;
            }
            input[mutatorIndex] = (char) (input[mutatorIndex] ^ c);
        }
        return new String(input).intern();
    }

    private static final String[] stringTable;

    static {
        String[] strings = new String[4];
        strings[0] = decodeString(decodeChars(""));
        strings[1] = decodeString(decodeChars(""));
        strings[2] = decodeString(decodeChars(""));
        strings[3] = decodeString(decodeChars(""));
        stringTable = strings;
    }

}
