/*
 * Reads Contact records from a stream, one delimited line per call to read. Each line is split
 * with StringTools.splitQuoted into name, email, phone and company. An empty phone or company
 * becomes null. A line that fails is printed and skipped in debug mode unless
 * AbstractCommand.stopAfterFirst is set; otherwise it is rethrown as an IOException. Null from
 * read means the stream has ended.
 */
package com.elrorio.inet.mft.application.commands;

import com.elrorio.inet.mft.Contact;
import com.elrorio.util.IOTools;
import com.elrorio.util.StringTools;
import com.elrorio.util.io.DataReader;
import com.elrorio.util.io.primitive.LineCodec;

import java.io.IOException;
import java.io.InputStream;

public class ContactReader implements DataReader<Contact> {
    /**
     * Must stay first, since the decoded fields below read it during static initialisation.
     */
    private static final int[] XOR_KEYS = {0x1C, 0x04, 0x50, 0x3A, 0x46};

    private static final String lineDelimiter = xorDecode(toXorChars(""));
    private static final char QUOTE = '"';
    private static final String EMPTY = "";
    private static final String debugFormat = xorDecode(toXorChars(""));

    private final boolean debug;

    public ContactReader(boolean debug) {
        this.debug = debug;
    }

    @Override
    public Contact read(InputStream in) throws IOException {
        // Loops past bad lines that handleReadError lets through. A line with fewer than four
        // fields throws ArrayIndexOutOfBoundsException and is handled like any other bad line.
        while (true) {
            String line = LineCodec.readValue(lineDelimiter, in);
            if (isEndOfInput(line)) {
                return null;
            }
            try {
                String[] parts = StringTools.splitQuoted(line, EMPTY, QUOTE, QUOTE, true);
                String name = parts[0].trim();
                String email = parts[1].trim();
                // The phone is not trimmed, so a phone of a single space has length 1 and is kept
                // as " " rather than null.
                String phone = parts[2];
                // The company is trimmed first, so "  " becomes "" and is stored as null.
                String company = parts[3].trim();
                return new Contact(name,
                        email,
                        phone.length() > 0 ? phone : null,
                        company.length() > 0 ? company : null);
            } catch (Exception e) {
                handleReadError(e, line);
            }
        }
    }

    private boolean isEndOfInput(String line) {
        return line == null;
    }

    private void handleReadError(Exception e, String line)
            throws IOException {
        // In debug mode it prints debugFormat with the line and the stack trace, then returns so
        // read continues. With stopAfterFirst set, or debug off, it wraps the error with
        // IOTools.ioException and throws.
        if (debug) {
            System.out.printf(debugFormat, line);
            e.printStackTrace(System.out);
            if (!AbstractCommand.stopAfterFirst) {
                return;
            }
        }
        throw IOTools.ioException(e);
    }

    private static char[] toXorChars(String encoded) {
        // Fresh array for xorDecode; a one-character literal is XORed with 0x46 first.
        char[] chars = encoded.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x46;
        }
        return chars;
    }

    // Decodes the class's obfuscated string constants.
    private static String xorDecode(char[] chars) {
        // Character i is XORed with XOR_KEYS[i % 5] in place, and the result is interned.
        for (int i = 0, len = chars.length; i < len; i++) {
            chars[i] ^= XOR_KEYS[i % 5];
        }
        return new String(chars).intern();
    }
}
