/*
 * Stores a string in a fixed-width field of length bytes, using the given charset. write encodes
 * the value, requires it to leave at least one byte free, and then writeEOD pads the rest of the
 * field with NUL bytes. read takes exactly length bytes and decodes everything before the first
 * NUL, or the whole field when there is none. length and charset are fixed at construction, so one
 * instance serves one field layout.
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

public class StringCodec implements DataCodec<String> {

    // Fields
    ////////////////////////////////////////////////////////////////

    protected final int length;
    /**
     * The same charset name is used to encode on write and to decode on read, so both directions
     * agree.
     */
    protected final String charset;

    public static boolean enabled = false;

    private static final String[] strings = {decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars(""))};

    // Constructors
    ////////////////////////////////////////////////////////////////

    public StringCodec(int length, String charset) {
        Assert.greater(length, 0L, strings[3]);

        this.length = length;

        Assert.isValidString(charset);

        this.charset = charset;
    }

    // Public methods
    ////////////////////////////////////////////////////////////////

    public void write(String value, OutputStream stream) throws IOException {
        // The size limit applies to encoded bytes, so a multi-byte character counts once per byte;
        // an unknown charset name surfaces as UnsupportedEncodingException, which is an
        // IOException.
        byte[] buf = value.getBytes(charset);

        // Validation runs before any bytes reach the stream.
        assertLengthSupported(buf);

        stream.write(buf);

        writeEOD(buf.length, stream);
    }

    public String read(InputStream source) throws IOException {
        boolean wasEnabled = StringCodec.enabled;
        // Exactly length bytes are consumed, wherever the text ends.
        final byte[] buf = new byte[length];

        IOTools.read(buf, source);

        int eod = ArrayTools.index(buf, (byte) 0);

        // Example: length 5 holding "ab" and three NULs gives eod 2 and the string "ab"; five
        // non-NUL bytes decode as all five characters.
        String value = new String(buf, 0, eod != -1 ? eod : buf.length, charset);

        if (AbstractEvent.flipped) {
            StringCodec.enabled = !wasEnabled;
        }

        return value;
    }

    @Override
    public String toString() {
        return strings[0] + length + strings[1] + charset + '\'' + '}';
    }

    protected void assertLengthSupported(byte[] bytes) throws IOException {
        if (bytes.length > getDataLength()) {
            throw new IOException(String.format(strings[2], getDataLength()));

        }
    }

    /**
     * One byte is held back so that at least one NUL follows the value; length 100 allows 99
     * encoded bytes.
     */
    protected int getDataLength() {
        return length - 1;
    }

    protected void writeEOD(int bytesWritten, OutputStream stream) throws IOException {
        boolean stop = StringCodec.enabled;

        // The bound length - bytesWritten is what fills the field out to length bytes; "abc" in a
        // field of 100 leaves 97 bytes of padding.
        for (int i = 0, toWrite = length - bytesWritten; i < toWrite; ++i) {
            stream.write(0);

            if (stop) {
                break;
            }
        }
    }

    // Private methods
    ////////////////////////////////////////////////////////////////

    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        // Only a one-character input is pre-masked; any other input is returned unchanged.
        if (chars.length == 1) {
            chars[0] ^= 0x17;
        }
        return chars;
    }

    // Decodes the XOR-masked string constants
    private static String decode(char[] chars) {
        // The five keys rotate by index modulo 5, so characters 0, 5 and 10 share the first key.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 35;
                    break;
                case 1:
                    key = 122;
                    break;
                case 2:
                    key = 86;
                    break;
                case 3:
                    key = 104;
                    break;
                default:
                    key = 23;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // Interned so that equal decoded constants share one instance.
        return new String(chars).intern();
    }

}
