/*
 * Wraps a base InputStream and forwards every call to it. Along the way it keeps a running long
 * count of bytes consumed through read and skip. available, mark, reset, markSupported and close
 * pass straight through to the base stream and do not touch the count.
 */
package com.elrorio.util.io;

import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;

public class CountingInputStream extends InputStream {
    private final InputStream base;
    /**
     * Total of bytes returned by the read methods plus bytes reported as skipped. It is a long, so
     * it can exceed the range of an int.
     */
    private long readBytes;
    private static final String[] countingStrings;

    static {
        String[] strings = {decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars(""))};
        countingStrings = strings;
    }

    public CountingInputStream(InputStream base) {
        Assert.notNull(base);
        this.base = base;
    }

    @Override
    public int read() throws IOException {
        // The -1 returned at end of stream is not counted, so only real bytes increase the total.
        int bt = this.base.read();
        if (bt != -1) {
            this.readBytes++;
        }
        return bt;
    }

    @Override
    public int read(byte[] buffer, int offset, int length) throws IOException {
        // Adds the number the base stream reports. For example, a read returning 512 adds 512, a
        // return of 0 adds nothing, and -1 at end of stream is ignored.
        int read = this.base.read(buffer, offset, length);
        if (read != -1) {
            this.readBytes += read;
        }
        return read;
    }

    @Override
    public long skip(long length) throws IOException {
        // Adds the number of bytes actually skipped, which may be less than requested.
        long skipped = this.base.skip(length);
        this.readBytes += skipped;
        return skipped;
    }

    @Override
    public int available() throws IOException {
        return this.base.available();
    }

    @Override
    public void close() throws IOException {
        this.base.close();
    }

    @Override
    public void mark(int readLimit) {
        this.base.mark(readLimit);
    }

    @Override
    public void reset() throws IOException {
        // Only the base stream is rewound; the count stays. Bytes read again after reset are
        // therefore counted a second time.
        this.base.reset();
    }

    @Override
    public boolean markSupported() {
        return this.base.markSupported();
    }

    public long getReadBytes() {
        return this.readBytes;
    }

    public String toString() {
        // Includes the base stream, the current count and Object's default toString.
        return countingStrings[2] + this.base + countingStrings[1] + this.readBytes + countingStrings[0] + super.toString();
    }

    private static char[] toXorChars(String string) {
        // Returns a new array. A one-character string is first XORed with the key decodeString
        // uses at index 4.
        char[] temp = string.toCharArray();
        if (temp.length == 1) {
            temp[0] = (char) (temp[0] ^ 26);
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
                    xorKey = 11;
                    break;
                case 1:
                    xorKey = 5;
                    break;
                case 2:
                    xorKey = 28;
                    break;
                case 3:
                    xorKey = 44;
                    break;
                default:
                    xorKey = 26;
                    break;
            }
            xorChars[xorIndex] = (char) (xorChars[xorIndex] ^ xorKey);
        }
        return new String(xorChars).intern();
    }
}
