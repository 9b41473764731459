/*
 * Stores a string map as text with one "key, separator, value" line per entry in the given
 * charset. Reading runs a per-character state machine: RegularState collects characters, drops CR,
 * hands a backslash to EscapedState, which copies the following character literally, and an LF to
 * NewLineState, which ends the line. The three state objects are shared fields, and the
 * StringBuffer is reused across lines and emptied after each one.
 */
package com.elrorio.util.io.primitive;

import com.elrorio.util.CollectionTools;
import com.elrorio.util.io.DataCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.util.Map;

public class MapCodec implements DataCodec<Map<String, String>> {

    private final String charset;
    private final String separator;

    private final RegularState regularState;
    private final EscapedState escapedState;
    private final NewLineState newLineState;

    public MapCodec(String charset, String separator) {
        this.charset = charset;
        this.separator = separator;
        regularState = new RegularState();
        escapedState = new EscapedState();
        newLineState = new NewLineState();
    }

    /**
     * The writer is flushed but not closed, leaving out open for the caller; entries follow keySet
     * order and a null value is written as nothing.
     */
    public void write(Map<String, String> value, OutputStream out) throws IOException {
        Writer writer = new OutputStreamWriter(out, charset);
        for (String key : value.keySet()) {
            Object v = value.get(key);
            writer.write(key);
            writer.write(separator);
            writer.write(v != null ? v.toString() : "");
            writer.write('\n');
        }
        writer.flush();
    }

    public Map<String, String> read(InputStream in) throws IOException {
        InputStreamReader reader = new InputStreamReader(in, charset);
        Map<String, String> value = CollectionTools.newMap();
        StringBuffer buffer = new StringBuffer();
        for (String line = readLine(reader, buffer); line != null; line = readLine(reader, buffer)) {
            // Blank lines, including those of only CR, are skipped.
            if (line.length() == 0) {
                continue;
            }

            // Keys are kept untrimmed and values trimmed. With "=": "a=b " gives "a" to "b"; "a="
            // gives key "a=" to ""; "=b" gives "" to "=b"; a line with no separator becomes a key
            // with value "".
            int separatorIndex = line.indexOf(separator);
            if (separatorIndex == -1 || separatorIndex == line.length() - 1) {
                value.put(line, "");
            } else if (separatorIndex == 0) {
                value.put("", line.trim());
            } else {
                value.put(line.substring(0, separatorIndex), line.substring(separatorIndex + 1).trim());
            }
        }
        return value;
    }

    private String readLine(Reader reader, StringBuffer buffer) throws IOException {
        // Starts from a new RegularState each line, so an escape cannot carry over from the
        // previous line.
        ReadState curState = new RegularState();
        int code;
        while ((code = reader.read()) != -1) {
            curState = curState.onChar((char) code, buffer);
            if (!curState.continueReading()) {
                break;
            }
        }
        // Null only when input ends with an empty buffer; a last line without LF is still
        // returned, and an empty line returns "".
        if (code == -1 && buffer.length() == 0) {
            return null;
        }
        String line = buffer.toString();
        buffer.setLength(0);
        return line;
    }

    /**
     * onChar consumes one character and returns the next state; continueReading tells readLine
     * whether to keep reading after that state is entered.
     */
    public interface ReadState {
        ReadState onChar(char c, StringBuffer buffer);
        boolean continueReading();
    }

    public class RegularState implements ReadState {

        public ReadState onChar(char c, StringBuffer buffer) {
            switch (c) {
                // The backslash itself is not kept; the next character, even an LF or another
                // backslash, is appended as text.
                case '\\':
                    return escapedState;
                // CR is dropped so CR LF ends a line the same way LF does.
                case '\r':
                    return this;
                case '\n':
                    return newLineState;
                default:
                    buffer.append(c);
                    return this;
            }
        }

        public boolean continueReading() {
            return true;
        }
    }

    public class EscapedState implements ReadState {

        public ReadState onChar(char c, StringBuffer buffer) {
            buffer.append(c);
            return regularState;
        }

        public boolean continueReading() {
            return true;
        }
    }

    /**
     * readLine stops as soon as this state is returned, so its onChar is not reached from
     * readLine.
     */
    public class NewLineState implements ReadState {
        public ReadState onChar(char c, StringBuffer buffer) {
            return this;
        }

        public boolean continueReading() {
            return false;
        }
    }
}
