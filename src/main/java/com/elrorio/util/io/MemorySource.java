/*
 * Holds a data source's content as a byte array in memory. Reads stream from whatever array is
 * current, and a write replaces that array only when its output stream is closed. Reading and
 * writing are both always reported as allowed.
 */
package com.elrorio.util.io;

import com.elrorio.util.Assert;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

/**
 * A data source kept in memory as a byte array
 *
 * @see com.elrorio.util.io.FileSource
 * @see com.elrorio.util.io.DataSource
 */
public class MemorySource implements DataSource {

    /**
     * Not final because closing a stream from getOutputStream assigns a new array here; the
     * constructor stores the caller's array without copying it.
     */
    private byte[] buffer;
    private static final String TEXT = decode(toChars(""));

    public MemorySource(byte[] buffer) {
        super();
        Assert.notNull(buffer);
        this.buffer = buffer;
    }

    public MemorySource() {
        // Starts with an empty array, so a read before any write sees end of stream at once.
        this(new byte[0]);
    }

    public boolean writeAllowed() {
        return true;
    }

    public boolean readAllowed() {
        return true;
    }

    public InputStream getInputStream() throws IOException {
        // Each call opens a new stream over the array held at that moment; a later write that
        // replaces the field does not change streams already opened.
        return new ByteArrayInputStream(buffer);
    }

    public OutputStream getOutputStream() throws IOException {
        return new ByteArrayOutputStream() {
            // The field is assigned only here, so bytes written to a stream that is never closed
            // do not reach getInputStream or getBuffer.
            public void close() {
                MemorySource.this.buffer = toByteArray();
            }
        };
    }

    public byte[] getBuffer() {
        // Returns the held array itself, not a copy.
        return buffer;
    }

    public String toString() {
        return TEXT + Arrays.toString(buffer) + '}';
    }

    private static char[] toChars(String s) {
        char[] cs = s.toCharArray();
        if (cs.length == 1) {
            cs[0] ^= 3;
        }
        return cs;
    }

    private static String decode(char[] cs) {
        int length = cs.length;
        char[] cs1 = cs;
        for (int i = 0; (length = length) > i; i++) {
            char[] cs2 = cs1;
            int i1 = i;
            char c = cs2[i1];
            int i2;
            switch (i % 5) {
                case 0:
                    i2 = 17;
                    break;
                case 1:
                    i2 = 12;
                    break;
                case 2:
                    i2 = 105;
                    break;
                case 3:
                    i2 = 86;
                    break;
                default:
                    i2 = 3;
                    break;
            }
            cs2[i1] = (char) (c ^ i2);
        }
        return new String(cs1).intern();
    }
}
