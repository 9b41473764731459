package com.elrorio.inet.ftp;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PushbackInputStream;
import java.nio.charset.StandardCharsets;

/**
 * Reads and writes the tokens of one command or reply line. A reader gets the line alone, without
 * its line end, so the end of the stream ends the line; an empty separator never matches.
 */
public final class CommandIo {
    private static final int QUOTE = '"';

    private CommandIo() {
    }

    /**
     * Reads the next token: up to the separator (consumed), or, with <code>toLineEnd</code>, the
     * rest of the line. Returns null where the line has no more characters.
     */
    public static String readToken(InputStream in, boolean toLineEnd, String separator) throws IOException {
        // Matching is on the UTF-8 bytes, checked after every byte, so the token ends at the first
        // full separator, e.g. "a b" with " " gives "a", then "b".
        byte[] sep = separator.getBytes(StandardCharsets.UTF_8);
        ByteArrayOutputStream token = new ByteArrayOutputStream();
        int b = in.read();
        // null only where no byte is left; a line that starts with the separator gives "".
        if (b == -1) {
            return null;
        }
        for (; b != -1; b = in.read()) {
            token.write(b);
            // With an empty separator endsWith never matches, so the rest of the line is read.
            if (!toLineEnd && endsWith(token, sep)) {
                return text(token, sep.length);
            }
        }
        return text(token, 0);
    }

    /**
     * Reads the next token, which may be quoted ("..." with "" for a quote inside); returns null
     * where the line has no more characters.
     */
    public static String readToken(InputStream in, String separator) throws IOException {
        // Each call wraps the stream anew, so the pushed-back byte must be consumed before
        // returning; both branches do so.
        PushbackInputStream pin = new PushbackInputStream(in, 1);
        int first = pin.read();
        if (first == -1) {
            return null;
        }
        if (first != QUOTE) {
            pin.unread(first);
            return readToken(pin, false, separator);
        }
        ByteArrayOutputStream token = new ByteArrayOutputStream();
        for (int b = pin.read(); b != -1; b = pin.read()) {
            if (b == QUOTE) {
                // A doubled quote stands for one quote inside the token; the second quote is
                // written, e.g. "a""b" gives a"b.
                int next = pin.read();
                if (next != QUOTE) {
                    // Otherwise this is the closing quote. The next byte is put back, and
                    // everything up to the separator is skipped and dropped.
                    if (next != -1) {
                        pin.unread(next);
                    }
                    readToken(pin, false, separator); // the separator after the closing quote
                    break;
                }
            }
            token.write(b);
        }
        // Without a closing quote the token runs to the end of the line.
        return text(token, 0);
    }

    /**
     * Writes a token, after the separator where <code>leadingSeparator</code> is set, and quoted
     * where <code>quote</code> is set.
     */
    public static void writeToken(String token, String separator, boolean quote, boolean leadingSeparator,
                                  OutputStream out) throws IOException {
        if (leadingSeparator) {
            out.write(separator.getBytes(StandardCharsets.UTF_8));
        }
        if (quote) {
            // Doubling inner quotes lets the quoted readToken return the same text.
            token = "\"" + token.replace("\"", "\"\"") + "\"";
        }
        out.write(token.getBytes(StandardCharsets.UTF_8));
    }

    private static boolean endsWith(ByteArrayOutputStream token, byte[] suffix) {
        // An empty suffix never matches. This is what makes an empty separator read to the line
        // end.
        if (suffix.length == 0 || token.size() < suffix.length) {
            return false;
        }
        byte[] bytes = token.toByteArray();
        for (int i = 0; i < suffix.length; i++) {
            if (bytes[bytes.length - suffix.length + i] != suffix[i]) {
                return false;
            }
        }
        return true;
    }

    private static String text(ByteArrayOutputStream token, int trim) {
        byte[] bytes = token.toByteArray();
        // trim drops the separator bytes. Decoding the whole token at once keeps multi-byte
        // characters whole.
        return new String(bytes, 0, bytes.length - trim, StandardCharsets.UTF_8);
    }
}
