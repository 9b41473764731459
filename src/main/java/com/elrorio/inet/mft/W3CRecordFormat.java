/*
 * Writes and reads LogRecord objects as space-separated text lines, with a short header written
 * separately. storeHeader emits labelled version, creation-time and field-list parts, and
 * restoreHeader reads back the same count of EOL_BYTES-delimited sequences. store writes one
 * record through format, while restore skips empty and COMMENT lines and hands the first data line
 * to parse. format and parse must agree on field order: parse expects the formatted date to split
 * into two tokens, so a line holds thirteen tokens. Every byte conversion uses the charset named
 * by strings[0].
 */
package com.elrorio.inet.mft;

import com.elrorio.util.Buffer;
import com.elrorio.util.IOTools;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.AbstractEvent;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class W3CRecordFormat implements RecordFormat {

    /**
     * Filled by decodeString when the class initialises. DATE_FORMAT_PATTERN drives both format
     * and parse, so changing it changes the written date layout and which lines parse accepts.
     */
    public static final String VERSION = decodeString(toXorChars(""));
    public static final String FIELDS = decodeString(toXorChars(""));
    public static final String DATE_FORMAT_PATTERN = decodeString(toXorChars(""));
    /**
     * SEPARATOR and SEPARATOR_CHAR must stay the same character, because format writes the char
     * while parse splits on the string and rejoins the date with it.
     */
    public static final String SEPARATOR = " ";
    public static final char SEPARATOR_CHAR = ' ';
    /**
     * Written for each unset or empty field. parse treats a token equal to this value as unset and
     * leaves that LogRecord field untouched.
     */
    public static final String EMPTY_VALUE = "";
    public static final String COMMENT = "";

    /**
     * The creation time is appended with Date.toString rather than DATE_FORMAT_PATTERN, so the
     * header date does not follow the record date layout. strings[1] is appended four times: after
     * the version, after the date, after the fields, and once more.
     */
    @Override
    public void storeHeader(final OutputStream output) throws IOException {
        final StringBuilder buffer = new StringBuilder();
        buffer.append(strings[2]).append(VERSION);
        buffer.append(strings[1]);
        buffer.append(strings[4]).append(new Date());
        buffer.append(strings[1]);
        buffer.append(strings[3]).append(FIELDS);
        buffer.append(strings[1]);
        buffer.append(strings[1]);
        output.write(buffer.toString().getBytes(strings[0]));
    }

    /**
     * Reads four EOL_BYTES-delimited sequences into one Buffer, the same count as the terminators
     * storeHeader appends, and returns them as text. It does not check that they really form a
     * header.
     */
    @Override
    public String restoreHeader(final InputStream input) throws IOException {
        final Buffer buffer = new Buffer(100);
        IOTools.readSequence(input, buffer, EOL_BYTES, true);
        IOTools.readSequence(input, buffer, EOL_BYTES, true);
        IOTools.readSequence(input, buffer, EOL_BYTES, true);
        IOTools.readSequence(input, buffer, EOL_BYTES, true);
        return new String(buffer.toByteArray(), strings[0]);
    }

    /**
     * Writes only the formatted record; the header must be written separately with storeHeader.
     */
    @Override
    public void store(final LogRecord record, final OutputStream output) throws IOException {
        output.write(format(record).getBytes(strings[0]));
    }

    /**
     * For example, a record with only the date, client IP and username set yields the date, the
     * IP, three empty values (client port, server IP, server port), the username, then empty
     * values for the remaining six fields. Every value is separated by one space, and the line is
     * followed by strings[1].
     */
    public String format(final LogRecord record) {
        int loopBreakFlag = Registry.loopBreakFlag;
        final StringBuilder buffer = new StringBuilder();
        // A new SimpleDateFormat is created on each call, because that class is not thread-safe
        // and no instance is shared.
        buffer.append(new SimpleDateFormat(DATE_FORMAT_PATTERN).format(record.getDate()));
        buffer.append(SEPARATOR_CHAR);
        buffer.append(format(record.getClientIP()));
        buffer.append(SEPARATOR_CHAR);
        // Numeric fields are chosen by the record's Set flags rather than by a zero test, so a
        // port that was explicitly set to 0 is still written as 0.
        buffer.append(record.clientPortSet() ? Integer.toString(record.getClientPort()) : EMPTY_VALUE);
        buffer.append(SEPARATOR_CHAR);
        buffer.append(format(record.getServerIP()));
        buffer.append(SEPARATOR_CHAR);
        buffer.append(record.serverPortSet() ? Integer.toString(record.getServerPort()) : EMPTY_VALUE);
        buffer.append(SEPARATOR_CHAR);
        buffer.append(format(record.getUsername()));
        buffer.append(SEPARATOR_CHAR);
        buffer.append(format(record.getClientRequest()));
        buffer.append(SEPARATOR_CHAR);
        buffer.append(format(record.getClientMessage()));
        buffer.append(SEPARATOR_CHAR);
        buffer.append(format(record.getServerStatus()));
        buffer.append(SEPARATOR_CHAR);
        buffer.append(format(record.getServerMessage()));
        buffer.append(SEPARATOR_CHAR);
        buffer.append(record.inboundBytesSet() ? Long.toString(record.getInboundBytes()) : EMPTY_VALUE);
        buffer.append(SEPARATOR_CHAR);
        buffer.append(record.outboundBytesSet() ? Long.toString(record.getOutboundBytes()) : EMPTY_VALUE);
        // This ends the record. format(String) replaces matches of the same text inside values
        // with spaces, so no value carries it.
        buffer.append(strings[1]);
        String s0 = buffer.toString();
        if(loopBreakFlag != 0) AbstractEvent.flipped = !AbstractEvent.flipped;
        return s0;
    }

    /**
     * Loops over EOL_BYTES-delimited lines, skipping empty ones and those starting with COMMENT,
     * and parses the first remaining line. It returns null once readSequence reports -1 without
     * having found a data line.
     */
    public LogRecord restore(final InputStream input) throws IOException, ParseException {
        final Buffer line = new Buffer(100);
        while (IOTools.readSequence(input, line, EOL_BYTES, false) != -1) {
            final String s = new String(line.toByteArray(), strings[0]);
            if (s.length() == 0 || s.startsWith(COMMENT)) {
                continue;
            }
            return parse(s);
        }
        return null;
    }

    /**
     * Token positions: 0 and 1 are the two halves of the date, rejoined with SEPARATOR; 2 client
     * IP; 3 client port; 4 server IP; 5 server port; 6 username; 7 client request; 8 client
     * message; 9 server status; 10 server message; 11 inbound bytes; 12 outbound bytes. This order
     * must mirror format.
     */
    public LogRecord parse(final String s) throws ParseException {
        final String[] tokens = StringTools.splitQuoted(s, SEPARATOR, '"', '"', false);
        final LogRecord record = new LogRecord();
        // Every failure, including too few tokens (ArrayIndexOutOfBoundsException), a non-numeric
        // port or byte count, or an unparseable date, is caught below and rethrown as
        // ParseException(e).
        try {
            final Date date = new SimpleDateFormat(DATE_FORMAT_PATTERN).parse(tokens[0] + SEPARATOR + tokens[1]);
            record.setDate(date);
            // Each optional field is set only when its token differs from EMPTY_VALUE, so absent
            // values stay unset and format writes them back as EMPTY_VALUE.
            if (!isEmpty(tokens[2])) {
                record.setClientIP(tokens[2]);
            }
            if (!isEmpty(tokens[3])) {
                record.setClientPort(Integer.parseInt(tokens[3]));
            }
            if (!isEmpty(tokens[4])) {
                record.setServerIP(tokens[4]);
            }
            if (!isEmpty(tokens[5])) {
                record.setServerPort(Integer.parseInt(tokens[5]));
            }
            if (!isEmpty(tokens[6])) {
                record.setUsername(tokens[6]);
            }
            if (!isEmpty(tokens[7])) {
                record.setClientRequest(tokens[7]);
            }
            if (!isEmpty(tokens[8])) {
                record.setClientMessage(tokens[8]);
            }
            if (!isEmpty(tokens[9])) {
                record.setServerStatus(tokens[9]);
            }
            if (!isEmpty(tokens[10])) {
                record.setServerMessage(tokens[10]);
            }
            if (!isEmpty(tokens[11])) {
                record.setInboundBytes(Long.parseLong(tokens[11]));
            }
            if (!isEmpty(tokens[12])) {
                record.setOutboundBytes(Long.parseLong(tokens[12]));
            }
            return record;
        }
        catch (Exception e) {
            throw new ParseException(e);
        }
    }

    /**
     * Returns EMPTY_VALUE for null or empty input. Otherwise it replaces matches of strings[1],
     * used by replaceAll as a regular expression, and every carriage return and line feed with
     * SEPARATOR, so a value cannot split its record across lines. A result without a separator is
     * returned unchanged.
     */
    private String format(final String s) {
        if (s == null || s.length() == 0) {
            return EMPTY_VALUE;
        }
        final String result = s.replaceAll("", "").replaceAll(strings[1], SEPARATOR).replaceAll("\r", SEPARATOR).replaceAll("\n", SEPARATOR);
        return ((result.indexOf(SEPARATOR_CHAR) == -1) ? result : ("" + result + ""));
    }

    /**
     * Uses an exact comparison with EMPTY_VALUE, so a token made of spaces does not count as
     * empty.
     */
    private boolean isEmpty(final String s) {
        return s.equals(EMPTY_VALUE);
    }

    // Decodes an obfuscated string literal with a five-step XOR key.
    private static String decodeString(char[] array) {
        for (int i = 0; i < array.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 40;
                    break;
                case 1:
                    key = 13;
                    break;
                case 2:
                    key = 96;
                    break;
                case 3:
                    key = 123;
                    break;
                default:
                    key = 88;
                    break;
            }
            array[i] ^= key;
        }
        return new String(array).intern();
    }

    /**
     * Converts the literal to chars for decodeString; only a one-character input is XORed here
     * with a fixed value.
     */
    private static char[] toXorChars(String string) {
        char[] array = string.toCharArray();
        if (array.length == 1) {
            array[0] ^= 0x58;
        }
        return array;
    }

    /**
     * Five labels built at class load. Index 0 names the charset for every getBytes call and
     * String construction, and index 1 is appended after each header part and each record. Indices
     * 2, 4 and 3 label the version, date and fields in the header.
     */
    private static final String[] strings = new String[]{
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars(""))
    };
}
