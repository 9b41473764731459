package com.elrorio.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads lines that end with a delimiter (CR LF unless another is given) from a stream, byte by byte, so
 * that nothing after a line is read from the stream; the text is decoded with the platform's charset.
 */
public class LineReader {

    private final InputStream in;
    private final byte[] delimiter;
    private boolean hasDelimiter;

    public LineReader(InputStream in, char[] delimiter) {
        Assert.notNull(in);
        Assert.isTrue(delimiter != null && delimiter.length > 0, "");
        this.in = in;
        this.delimiter = new byte[delimiter.length];
        for (int i = 0; i < delimiter.length; i++) {
            // Only the low 8 bits of each char are kept, so delimiter chars must be below 256.
            this.delimiter[i] = (byte) delimiter[i];
        }
    }

    public LineReader(InputStream in) {
        this(in, new char[]{'\r', '\n'});
    }

    /** The next line without its delimiter, or null at the end of the stream. */
    public String readLine() throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        hasDelimiter = false;
        int c;
        while ((c = in.read()) != -1) {
            line.write(c);
            // The whole line is copied at every byte to test its end, so time grows with the
            // square of the line length.
            byte[] bytes = line.toByteArray();
            if (ArrayTools.ends(bytes, delimiter)) {
                hasDelimiter = true;
                return new String(bytes, 0, bytes.length - delimiter.length);
            }
        }
        // Bytes left at the end of the stream make a last line, and hasDelimiter stays false.
        return line.size() == 0 ? null : line.toString();
    }

    /** Whether the last line read ended with the delimiter (and not with the end of the stream). */
    public boolean hasDelimiter() {
        return hasDelimiter;
    }
}
