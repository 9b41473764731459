/*
 * Converts a Number to and from a fixed-width field of length bytes. write formats the value into
 * at most length - 2 characters and rejects longer text before anything is written, then writeEOD
 * appends a space and a NUL. read consumes exactly length bytes, cuts them at the first space or
 * NUL found by findEOD, and parses the rest as an octal long. The static strings array supplies
 * the format prefix, the charset name and the message texts, and toChars and decode build it once
 * when the class loads.
 */
package com.elrorio.util.tar.codec;

import com.elrorio.util.ArrayTools;
import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.io.DataCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class NumberCodec implements DataCodec<Number> {

    // Fields
    ////////////////////////////////////////////////////////////////

    protected final int length;

    private static final String[] strings = {decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")), decode(toChars("")),
            decode(toChars(""))};

    // Constructors
    ////////////////////////////////////////////////////////////////

    public NumberCodec(int length) {
        Assert.greater(length, 0L, strings[2]);

        this.length = length;
    }

    // Public methods    
    ////////////////////////////////////////////////////////////////

    /**
     * {@inheritDoc}
     */
    public void write(Number number, OutputStream stream) throws IOException {
        boolean enabled = StringCodec.enabled;
        String data = String.format(strings[3] + getDataLength() + "", number);

        // Checked before the stream is touched, so an oversized value writes no partial field.
        assertLengthSupported(data);

        stream.write(data.getBytes(strings[0]));
        writeEOD(stream);
        if (enabled) {
            AbstractEvent.flipped = !AbstractEvent.flipped;
        }
    }

    /**
     * {@inheritDoc}
     */
    public Number read(InputStream stream) throws IOException {
        // A whole field is read even when the number ends early, so the stream is left at the
        // start of the next field.
        byte[] buf = new byte[length];

        IOTools.read(buf, stream);

        int eod = findEOD(buf);

        try {
            // A field whose terminator is at index 0, or that has no terminator at all, reads as
            // 0. Example: length 8 holding "000644 " and a NUL gives eod 6, and "000644" in base 8
            // is 420.
            return (eod == -1 || eod == 0) ? 0L : Long.parseLong(new String(buf, 0, eod, strings[0]), 8);
        } catch (Exception e) {
            // Parse failures, such as a non-octal digit or a value beyond long range, are
            // converted through IOTools.ioException and thrown.
            throw IOTools.ioException(e);
        }
    }

    @Override
    public String toString() {
        return strings[4] + length + '}';
    }

    // Protected methods
    ////////////////////////////////////////////////////////////////

    protected void writeEOD(OutputStream stream) throws IOException {
        stream.write(' ');
        stream.write(0);
    }

    /**
     * Returns the earlier of the first space and the first NUL, or -1 when neither occurs; a space
     * at 6 and a NUL at 7 give 6.
     */
    protected int findEOD(byte[] buf) {
        int i = ArrayTools.index(buf, (byte) ' ');
        int j = ArrayTools.index(buf, (byte) 0);

        return i == -1 ? j : (j == -1 ? i : Math.min(i, j));
    }

    /**
     * Two bytes of each field are reserved for the space and NUL that writeEOD appends.
     */
    protected long getDataLength() {
        return length - 2;
    }

    protected void assertLengthSupported(String data) throws IOException {
        // Compares characters, not encoded bytes; with length 8, up to 6 characters pass.
        if (data.length() > getDataLength()) {
            throw new IOException(String.format(strings[1], getDataLength()));

        }
    }

    // Private methods
    ////////////////////////////////////////////////////////////////

    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        // Only a one-character input is pre-masked; any other input is returned unchanged.
        if (chars.length == 1) {
            chars[0] ^= 0x68;
        }
        return chars;
    }

    // Decodes the XOR-masked string constants
    private static String decode(char[] chars) {
        // Each character is XORed with one of five keys picked by its index modulo 5, so the key
        // sequence repeats every five characters.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 116;
                    break;
                case 1:
                    key = 41;
                    break;
                case 2:
                    key = 63;
                    break;
                case 3:
                    key = 101;
                    break;
                default:
                    key = 104;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // Interning makes equal decoded strings share one instance.
        return new String(chars).intern();
    }

}
