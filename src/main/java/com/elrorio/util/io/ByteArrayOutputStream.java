/*
 * Implements a growable in-memory OutputStream. It writes into a caller-supplied or internally
 * allocated byte array, starting at a current position, and at least doubles the array when a
 * write would overflow. position is both the write cursor and the count of valid bytes, so size,
 * writeTo, toByteArray and toString(charset) all cover indices 0 to position. getBuffer returns
 * the current backing array, which is replaced whenever it grows. close does nothing, so the
 * stream stays usable afterwards.
 */
package com.elrorio.util.io;

import com.elrorio.util.ArrayTools;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Arrays;

public class ByteArrayOutputStream extends OutputStream {
    /**
     * Starts as the array given to the constructor. adjustBuffer replaces it with a larger array
     * when a write needs more room.
     */
    private byte[] buffer;
    /**
     * Index of the next byte to write, and also the number of valid bytes.
     */
    private int position;
    private static final String[] streamStrings;

    static {
        String[] strings = {decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars(""))};
        streamStrings = strings;
    }

    /**
     * Writing starts at position, which must lie between 0 and buffer.length inclusive. A position
     * equal to the length means the array is full, and the next write grows it.
     */
    public ByteArrayOutputStream(byte[] buffer, int position) {
        Assert.notNull(buffer);
        this.buffer = buffer;
        Assert.inRangeInclusive(position, 0L, (long) buffer.length, streamStrings[0]);
        this.position = position;
    }

    public ByteArrayOutputStream(byte[] buffer) {
        this(buffer, 0);
    }

    public ByteArrayOutputStream(int initialCapacity) {
        this(new byte[initialCapacity]);
    }

    public ByteArrayOutputStream() {
        this(32);
    }

    @Override
    public void write(int value) {
        // Grows the array first so one more byte fits. For example, at position 32 in a 32-byte
        // array, adjustBuffer(33) grows it to 64 bytes.
        int np = this.position + 1;
        adjustBuffer(np);
        this.buffer[this.position] = (byte) value;
        this.position = np;
    }

    @Override
    public void write(byte[] buffer, int offset, int length) {
        // Ensures room for position plus length bytes before copying. For example, 10 bytes at
        // position 30 of a 32-byte array need 40, so the array grows to max(64, 40) = 64.
        // System.arraycopy throws if offset or length fall outside the source array.
        int np = this.position + length;
        adjustBuffer(np);
        System.arraycopy(buffer, offset, this.buffer, this.position, length);
        this.position = np;
    }

    @Override
    public void close() {
    }

    public byte[] getBuffer() {
        return this.buffer;
    }

    public int getPosition() {
        return this.position;
    }

    public void setPosition(int position) {
        // Unlike the constructor, this accepts only 0 up to buffer.length - 1.
        Assert.inRangeInclusive(position, 0L, this.buffer.length - 1, streamStrings[0]);
        this.position = position;
    }

    public int size() {
        return this.position;
    }

    public void reset() {
        // Rewinds without clearing or shrinking the array; later writes overwrite the old bytes.
        this.position = 0;
    }

    public void writeTo(OutputStream out) throws IOException {
        out.write(this.buffer, 0, this.position);
    }

    public byte[] toByteArray() {
        // Returns only the first position bytes, via ArrayTools.copy.
        return ArrayTools.copy(this.buffer, 0, this.position);
    }

    public boolean isEmpty() {
        return size() == 0;
    }

    public String toString() {
        // Prints the whole backing array, including bytes past position.
        return streamStrings[1] + Arrays.toString(this.buffer) + streamStrings[2] + this.position + streamStrings[3] + super.toString();
    }

    public String toString(String charset) throws UnsupportedEncodingException {
        return new String(this.buffer, 0, this.position, charset);
    }

    private void adjustBuffer(int length) {
        // The new length is the larger of double the current length and the needed length. For
        // example, a 32-byte array needing 100 grows to 100, not 64. Only the first position bytes
        // are carried over.
        if (length > this.buffer.length) {
            int nl = Math.max(this.buffer.length << 1, length);
            this.buffer = ArrayTools.copy(this.buffer, 0, new byte[nl], 0, this.position);
        }
    }

    private static char[] toXorChars(String string) {
        // Returns a new array. A one-character string is first XORed with the key decodeString
        // uses at index 4.
        char[] temp = string.toCharArray();
        if (temp.length == 1) {
            temp[0] = (char) (temp[0] ^ 'Y');
        }
        return temp;
    }

    private static String decodeString(char[] chars) {
        int xorKey;
        int length = chars.length;
        char[] xorChars = chars;
        // XORs each character in place with one of five keys chosen by index mod 5, then interns
        // the resulting string.
        for (int xorIndex = 0; length > xorIndex; xorIndex++) {
            switch (xorIndex % 5) {
                case 0:
                    xorKey = 51;
                    break;
                case 1:
                    xorKey = 95;
                    break;
                case 2:
                    xorKey = 72;
                    break;
                case 3:
                    xorKey = 26;
                    break;
                default:
                    xorKey = 89;
                    break;
            }
            xorChars[xorIndex] = (char) (xorChars[xorIndex] ^ xorKey);
        }
        return new String(xorChars).intern();
    }
}
