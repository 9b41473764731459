package com.elrorio.inet;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Base of the codecs that read a text field ended by a delimiter.
 */
public abstract class DelimitedReader {

    public static boolean debugging;

    private final byte[] delimiter;

    protected DelimitedReader(String delimiter) {
        // The delimiter is matched as UTF-8 bytes, so a multibyte delimiter works byte by byte.
        this.delimiter = delimiter.getBytes(StandardCharsets.UTF_8);
    }

    /**
     * Read the text up to the delimiter, which is consumed and not returned; the end of the stream also ends
     * the text.
     * @throws EOFException if the stream ends before any byte
     */
    protected String readUntilDelimiter(InputStream in) throws IOException {
        ByteArrayOutputStream text = new ByteArrayOutputStream();
        int matched = 0;
        int c;
        while ((c = in.read()) != -1) {
            text.write(c);
            // An empty delimiter never matches, so the whole stream becomes the text.
            if (delimiter.length > 0 && c == (delimiter[matched] & 0xff)) {
                if (++matched == delimiter.length) {
                    byte[] bytes = text.toByteArray();
                    // Cuts the delimiter bytes off the end of what was collected.
                    return new String(bytes, 0, bytes.length - delimiter.length, StandardCharsets.UTF_8);
                }
            } else {
                // A byte that breaks a partial match may start a new one. With delimiter "ab",
                // input "aab" still ends at the second 'a'.
                matched = delimiter.length > 0 && c == (delimiter[0] & 0xff) ? 1 : 0;
            }
        }
        // Text cut short by end of stream is returned. Only an empty read throws.
        if (text.size() == 0) {
            throw new EOFException();
        }
        return new String(text.toByteArray(), StandardCharsets.UTF_8);
    }
}
