/*
 * Implements DataCodec from a separate DataReader and DataWriter. Either may be null, which makes
 * the codec read-only or write-only. Each call delegates to the matching half and throws
 * IOException when that half is missing.
 */
package com.elrorio.util.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ComponentCodec<T> implements DataCodec<T> {
    private final DataReader<T> reader;
    private final DataWriter<T> writer;
    private static final String[] codecStrings;

    static {
        String[] strings = {decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars(""))};
        codecStrings = strings;
    }

    /**
     * Neither argument is checked for null; a null disables that direction.
     */
    public ComponentCodec(DataReader<T> reader, DataWriter<T> writer) {
        this.reader = reader;
        this.writer = writer;
    }

    @Override
    public void write(T t, OutputStream out) throws IOException {
        // Fails with IOException before touching the stream. The stream is not closed here;
        // ComponentFile, for example, closes it itself after the call.
        if (this.writer == null) {
            throw new IOException(codecStrings[2]);
        }
        this.writer.write(t, out);
    }

    @Override
    public T read(InputStream in) throws IOException {
        // Same rule for reading: a missing reader gives an IOException, otherwise the result comes
        // straight from the reader.
        if (this.reader == null) {
            throw new IOException(codecStrings[2]);
        }
        return this.reader.read(in);
    }

    public String toString() {
        // Lists both halves, so a null reader or writer appears as null.
        return codecStrings[0] + this.reader + codecStrings[1] + this.writer + '}';
    }

    private static char[] toXorChars(String string) {
        // Returns a new array. A one-character string is first XORed with the key decodeString
        // uses at index 4.
        char[] temp = string.toCharArray();
        if (temp.length == 1) {
            temp[0] = (char) (temp[0] ^ 28);
        }
        return temp;
    }

    private static String decodeString(char[] chars) {
        int xorKey;
        int length = chars.length;
        char[] xorChars = chars;
        // Per-character XOR with keys cycling by index mod 5; the result is interned.
        for (int xorIndex = 0; length > xorIndex; xorIndex++) {
            switch (xorIndex % 5) {
                case 0:
                    xorKey = 54;
                    break;
                case 1:
                    xorKey = 91;
                    break;
                case 2:
                    xorKey = 11;
                    break;
                case 3:
                    xorKey = 5;
                    break;
                default:
                    xorKey = 28;
                    break;
            }
            xorChars[xorIndex] = (char) (xorChars[xorIndex] ^ xorKey);
        }
        return new String(xorChars).intern();
    }
}
