/*
 * Signals a permission failure on a named resource, with a prefix decoded once at class load
 * placed before it in the message and the resource kept for getResource.
 */
package com.elrorio.inet.sftp;

public class SftpPermissionDeniedException extends SftpException {

    private String resource;

    private static final String prefix = decodeXor(toXorChars(""));

    public SftpPermissionDeniedException(String resource) {
        // A null resource becomes "null" in the message through string concatenation, while
        // getResource still returns null.
        super(prefix + resource);
        this.resource = resource;
    }

    public String getResource() {
        return this.resource;
    }

    private static char[] toXorChars(final String xorDecoded) {
        final char[] xorChars = xorDecoded.toCharArray();
        // Only a one-character input gets the extra 0x69 XOR before the positional pass.
        if (xorChars.length == 1) xorChars[0] ^= 0x69;
        return xorChars;
    }

    // XORs each character with a key chosen by its position to recover the plain string
    private static String decodeXor(final char[] xorEncoded) {
        char[] decoded = xorEncoded;
        for (int i = 0, length = decoded.length; i < length; i++) {
            int key;
            // Keys repeat every five characters as 88, 54, 73, 9, 105, and the default branch
            // cannot run.
            switch (i % 5) {
                case 2:
                    key = 73;
                    break;
                case 3:
                    key = 9;
                    break;
                case 4:
                    key = 105;
                    break;
                case 1:
                    key = 54;
                    break;
                case 0:
                    key = 88;
                    break;
                default:
                    key = 105;
                    break;
            }
            decoded[i] ^= key;
        }
        return new String(decoded).intern();
    }
}
