/*
 * Implements DataFile by joining a DataSource with a DataCodec. Each read or write asks the source
 * for a stream, runs the codec over it, and closes the stream in a finally block, so the stream is
 * released even when encoding or decoding throws. writeAllowed and readAllowed simply report the
 * source's answer.
 */
package com.elrorio.util.io;

import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ComponentFile<T> implements DataFile<T> {
    private final DataSource source;
    private final DataCodec<T> codec;
    private static final String[] fileStrings;

    static {
        String[] strings = {decodeString(toXorChars("")), decodeString(toXorChars(""))};
        fileStrings = strings;
    }

    /**
     * Both the source and the codec are required to be non-null, so no later call needs to check
     * them.
     */
    public ComponentFile(DataSource source, DataCodec<T> codec) {
        Assert.notNull(source);
        this.source = source;
        Assert.notNull(codec);
        this.codec = codec;
    }

    @Override
    public boolean writeAllowed() {
        return this.source.writeAllowed();
    }

    @Override
    public boolean readAllowed() {
        return this.source.readAllowed();
    }

    @Override
    public void write(T t) throws IOException {
        // The stream is obtained outside the try block, so if getOutputStream throws there is
        // nothing to close. Once it is obtained, IOTools.close runs whether or not the codec
        // succeeds.
        OutputStream out = this.source.getOutputStream();
        try {
            this.codec.write(t, out);
        } finally {
            IOTools.close(out);
        }
    }

    @Override
    public T read() throws IOException {
        // Same pattern as write. The value is returned only after the finally block has closed the
        // input stream.
        InputStream in = this.source.getInputStream();
        try {
            return this.codec.read(in);
        } finally {
            IOTools.close(in);
        }
    }

    public DataSource getSource() {
        return this.source;
    }

    public DataCodec<T> getCodec() {
        return this.codec;
    }

    public String toString() {
        // Shows the source and codec using their own toString output.
        return fileStrings[0] + this.source + fileStrings[1] + this.codec + '}';
    }

    private static char[] toXorChars(String string) {
        // Returns a new array. A one-character string is first XORed with the key decodeString
        // uses at index 4.
        char[] temp = string.toCharArray();
        if (temp.length == 1) {
            temp[0] = (char) (temp[0] ^ '\n');
        }
        return temp;
    }

    private static String decodeString(char[] chars) {
        int xorKey;
        int length = chars.length;
        char[] xorChars = chars;
        // XORs each character in place with one of five keys chosen by index mod 5, then interns
        // the result.
        for (int xorIndex = 0; length > xorIndex; xorIndex++) {
            switch (xorIndex % 5) {
                case 0:
                    xorKey = 82;
                    break;
                case 1:
                    xorKey = 107;
                    break;
                case 2:
                    xorKey = 9;
                    break;
                case 3:
                    xorKey = 27;
                    break;
                default:
                    xorKey = 10;
                    break;
            }
            xorChars[xorIndex] = (char) (xorChars[xorIndex] ^ xorKey);
        }
        return new String(xorChars).intern();
    }
}
