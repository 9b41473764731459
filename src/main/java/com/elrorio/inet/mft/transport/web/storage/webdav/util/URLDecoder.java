package com.elrorio.inet.mft.transport.web.storage.webdav.util;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Decodes the percent-encoded UTF-8 bytes of a path; a '+' stays a '+'.
 */
public class URLDecoder {

    /** @throws IllegalArgumentException where a '%' is not followed by two hex digits */
    public String decode(String path) {
        // The decoded bytes are never more than the input's characters, so this capacity is never
        // exceeded for pure-ASCII input.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream(path.length());
        for (int i = 0; i < path.length(); i++) {
            char c = path.charAt(i);
            if (c == '%') {
                // A '%' needs two characters after it. "ab%4" throws, while "%41" decodes to "A".
                if (i + 2 >= path.length()) {
                    throw new IllegalArgumentException(path);
                }
                int high = Character.digit(path.charAt(i + 1), 16);
                int low = Character.digit(path.charAt(i + 2), 16);
                // Character.digit gives -1 for anything that is not a hex digit. Both cases are
                // accepted.
                if (high < 0 || low < 0) {
                    throw new IllegalArgumentException(path);
                }
                // For "%C3", high is 12 and low is 3, which gives the byte 0xC3.
                bytes.write((high << 4) | low);
                // This skips the two digits; the loop's own increment then moves past them.
                i += 2;
            } else {
                // A run of plain characters is encoded as one piece up to the next '%', so a
                // surrogate pair stays whole and becomes one four-byte UTF-8 sequence.
                int end = path.indexOf('%', i);
                byte[] utf8 = path.substring(i, end < 0 ? path.length() : end).getBytes(StandardCharsets.UTF_8);
                bytes.write(utf8, 0, utf8.length);
                // This is one less than the stop point, because the loop's i++ lands on the '%' or
                // ends the loop.
                i = (end < 0 ? path.length() : end) - 1;
            }
        }
        // Bytes are turned into text only at the end, so "%C3%A9" joins into "é". A malformed
        // sequence becomes U+FFFD rather than throwing.
        return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
    }
}
