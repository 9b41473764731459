/*
 * Encodes strings as byte lines in a given charset: writeValue writes the encoded text followed by
 * a caller-supplied terminator, and the first readValue reads one byte at a time until the
 * collected bytes end with that terminator, strips it and decodes the rest. The second readValue
 * instead accepts CR, LF or CR LF as the terminator and peeks one byte past a CR with mark/reset,
 * so it needs a stream with mark support. Both readers return null only when the stream is already
 * exhausted with nothing read. Instances bind one terminator and charset to the terminator-based
 * read and write.
 */
package com.elrorio.util.io.primitive;

import com.elrorio.util.ArrayTools;
import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;
import com.elrorio.util.io.ByteArrayOutputStream;
import com.elrorio.util.io.DataCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class LineCodec implements DataCodec<String> {

    private final byte[] eol;
    private final String charset;
    /**
     * Message of the IOException thrown by the CR/LF reader when the stream cannot mark.
     */
    private static final String errorMessage = decode(toChars(""));

    public static void writeValue(String value, byte[] eol, String charset, OutputStream out) throws IOException {
        out.write(StringTools.encode(value, charset));
        out.write(eol);
    }

    /**
     * Reading stops right after the terminator, so bytes of the next line stay unread in the
     * stream.
     */
    public static String readValue(byte[] eol, String charset, InputStream in) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        int c;
        for (c = in.read(); !eof(c); c = in.read()) {
            buffer.write(c);
            // Tested after every byte, so a multi-byte terminator such as CR LF is matched as soon
            // as its last byte arrives.
            if (eolReached(buffer, eol)) {
                break;
            }
        }

        // c is not -1 only when the loop broke on a terminator, so only then is the terminator's
        // length cut off; at end of stream the bytes are kept as they are, including any partial
        // terminator.
        if (!eof(c)) {
            buffer.setPosition(buffer.getPosition() - eol.length);
        }

        // Example with terminator CR LF: "ab" then end gives "ab", "\r\n" gives an empty string,
        // and an empty stream gives null.
        return eof(c) && buffer.isEmpty()
                ? null
                : StringTools.decode(buffer.getBuffer(), 0, buffer.getPosition(), charset);
    }

    public static String readValue(String charset, InputStream in) throws IOException {
        // Checked up front because skipPossibleLineFeed must push back the byte after a lone CR.
        if (!in.markSupported()) {
            throw new IOException(errorMessage);
        }

        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        int c;
        for (c = in.read(); !eof(c); c = in.read()) {
            buffer.write(c);
            if (eolReached(buffer)) {
                // The LF of a CR LF pair is consumed here and never written to the buffer.
                skipPossibleLineFeed(buffer, in);
                break;
            }
        }

        // Drops the single CR or LF that ended the line.
        if (!eof(c)) {
            buffer.setPosition(buffer.getPosition() - 1);
        }

        return eof(c) && buffer.isEmpty()
                ? null
                : StringTools.decode(buffer.getBuffer(), 0, buffer.getPosition(), charset);
    }

    private static boolean eof(int c) {
        return c == -1;
    }

    private static boolean eolReached(ByteArrayOutputStream buffer, byte[] eol) {
        return ArrayTools.ends(buffer.toByteArray(), eol);
    }

    private static boolean eolReached(ByteArrayOutputStream buffer) {
        // Only called right after a write, so the position is at least 1.
        byte b = buffer.getBuffer()[buffer.getPosition() - 1];
        return b == '\r' || b == '\n';
    }

    private static void skipPossibleLineFeed(ByteArrayOutputStream buffer, InputStream in) throws IOException {
        if (buffer.getBuffer()[buffer.getPosition() - 1] != '\r') {
            return;
        }

        // Marks one byte so a non-LF byte after a CR can be returned to the stream and start the
        // next line; at end of stream there is nothing to put back.
        in.mark(1);
        int c = in.read();
        if (!eof(c) && c != '\n') {
            in.reset();
        }
    }

    /**
     * Both arguments must be non-null.
     */
    public LineCodec(byte[] eol, String charset) {
        Assert.notNull(eol);
        this.eol = eol;
        Assert.notNull(charset);
        this.charset = charset;
    }

    public String read(InputStream in) throws IOException {
        return readValue(eol, charset, in);
    }

    public void write(String value, OutputStream out) throws IOException {
        writeValue(value, eol, charset, out);
    }

    private static char[] toChars(String value) {
        char[] chars = value.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 5;
        }
        return chars;
    }

    // XOR-decodes an embedded string with a rotating five-value key
    private static String decode(char[] encoded) {
        int processed = encoded.length;
        char[] decoded = encoded;
        for (int i = 0; i < processed; i++) {
            int ch = decoded[i];
            switch (i % 5) {
                case 0:
                    ch ^= 125;
                    break;
                case 1:
                    ch ^= 57;
                    break;
                case 2:
                    ch ^= 116;
                    break;
                case 3:
                    ch ^= 26;
                    break;
                default:
                    ch ^= 5;
                    break;
            }
            decoded[i] = (char) ch;
        }
        return new String(decoded).intern();
    }

}
