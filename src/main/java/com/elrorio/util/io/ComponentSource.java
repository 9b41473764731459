/*
 * Implements DataSource over a fixed pair of existing streams, either of which may be null. The
 * permission checks report which streams are present. The stream getters throw IOException for a
 * missing stream and otherwise return the same stored object on every call.
 */
package com.elrorio.util.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ComponentSource implements DataSource {
    private final InputStream in;
    private final OutputStream out;
    private static final String[] sourceStrings;

    static {
        String[] strings = {decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars(""))};
        sourceStrings = strings;
    }

    /**
     * Nulls are accepted without checks; a null stream turns that direction off.
     */
    public ComponentSource(InputStream in, OutputStream out) {
        this.in = in;
        this.out = out;
    }

    @Override
    public boolean writeAllowed() {
        // Writing is allowed exactly when an output stream was supplied.
        return this.out != null;
    }

    @Override
    public boolean readAllowed() {
        return this.in != null;
    }

    @Override
    public InputStream getInputStream() throws IOException {
        if (this.in == null) {
            throw new IOException(sourceStrings[2]);
        }
        return this.in;
    }

    @Override
    public OutputStream getOutputStream() throws IOException {
        if (this.out == null) {
            throw new IOException(sourceStrings[2]);
        }
        return this.out;
    }

    public String toString() {
        // Reports both streams, including a null one.
        return sourceStrings[1] + this.in + sourceStrings[0] + this.out + '}';
    }

    private static char[] toXorChars(String string) {
        // Returns a new array. A one-character string is first XORed with the key decodeString
        // uses at index 4.
        char[] temp = string.toCharArray();
        if (temp.length == 1) {
            temp[0] = (char) (temp[0] ^ 24);
        }
        return temp;
    }

    private static String decodeString(char[] chars) {
        int xorKey;
        int length = chars.length;
        char[] xorChars = chars;
        // Per-character XOR with a five-key cycle chosen by index mod 5; the result is interned.
        for (int xorIndex = 0; length > xorIndex; xorIndex++) {
            switch (xorIndex % 5) {
                case 0:
                    xorKey = 96;
                    break;
                case 1:
                    xorKey = 83;
                    break;
                case 2:
                    xorKey = 91;
                    break;
                case 3:
                    xorKey = 43;
                    break;
                default:
                    xorKey = 24;
                    break;
            }
            xorChars[xorIndex] = (char) (xorChars[xorIndex] ^ xorKey);
        }
        return new String(xorChars).intern();
    }
}
