/*
 * Serves the lines of a LineReader as a byte stream by keeping one encoded line in a buffer and
 * handing out its bytes. adjustBuffer runs before each read and replaces the buffer only once
 * every byte of it has been served. The buffer and index are the state shared by both read methods
 * and available. When the reader returns null, the buffer becomes null, and the read methods
 * report that as end of stream.
 */
package com.elrorio.util.io;

import com.elrorio.util.ArrayTools;
import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.AbstractEvent;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

/**
 * An {@link java.io.InputStream} over the lines of a {@link LineReader},
 * each line encoded in the given charset and followed by the end of line.
 *
 * @see com.elrorio.util.io.LineReader
 */
public class LineInputStream extends InputStream {

    /**
     * Source of the lines; close passes straight through to it whatever the state of the buffer.
     */
    private final LineReader base;
    private final String charset;
    private final String eol;

    /**
     * Encoded bytes of the current line plus eol; null before the first read and whenever the
     * reader has no more lines.
     */
    private byte[] buffer;
    /**
     * Position of the next byte to hand out in buffer; reset to 0 each time a new line is loaded.
     */
    private int index;
    private static final String[] STRINGS = {decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")),
            decode(toChars("")), decode(toChars(""))};

    /**
     * Constructor with line reader, charset and end of line
     *
     * @param base      line reader
     * @param charset   a charset
     * @param eol    an end of line
     */
    public LineInputStream(LineReader base, String charset, String eol) {
        super();
        Assert.notNull(base);
        this.base = base;
        Assert.isValidString(charset);
        this.charset = charset;
        Assert.notNull(eol);
        this.eol = eol;
    }

    /**
     * Counts only the bytes left in the current line, so it returns 0 before the first read and
     * right after a line is used up, even when more lines follow.
     */
    public int available() throws IOException {
        return buffer != null ? buffer.length - index : 0;
    }

    public int read() throws IOException {
        adjustBuffer();
        // Masking with 0xFF turns a stored byte such as (byte) 0xFF into 255 instead of -1, so a
        // data byte is never mistaken for end of stream.
        return buffer != null ? buffer[index++] & 0xFF : -1;
    }

    public int read(final byte[] bytes, final int off, final int len) throws IOException {
        Assert.isValidArray(bytes, off, len);
        adjustBuffer();
        if (buffer == null) {
            return -1;
        } else {
            // A call never copies across lines: with 10 bytes left and len 4096 it returns 10, and
            // the next call loads the following line.
            int min = Math.min(len, available());
            ArrayTools.copy(buffer, index, bytes, off, min);
            index += min;
            return min;
        }
    }

    public void close() {
        base.close();
    }

    public String toString() {
        boolean flag = FileSource.controlFlag;
        String s = STRINGS[5] + base + STRINGS[2] + 
        		charset + '\'' + STRINGS[1] + eol + '\'' + STRINGS[3] + 
        		Arrays.toString(buffer) + STRINGS[4] + index + STRINGS[0] + 
        		super.toString();
        if (flag) {
            AbstractEvent.controlFlag = !AbstractEvent.controlFlag;
        }
        return s;
    }

	private void adjustBuffer() throws IOException {
		// Loads a new line only when there is none yet or the current one is fully served, so a
		// partly read line is kept between calls.
		if (buffer == null || index >= buffer.length) {
            String line = base.read();
            // Example: line "ab" with eol "\n" and a single-byte charset gives three bytes. A null
            // buffer also meets the refill test above, so every read after the end asks the reader
            // again.
            buffer = (line != null) ? StringTools.encode(line + eol, charset) : null;
            index = 0;
        }
	}

    private static char[] toChars(String s) {
        char[] cs = s.toCharArray();
        if (cs.length == 1) {
            cs[0] ^= 0x22;
        }
        return cs;
    }

    private static String decode(char[] cs) {
        int length = cs.length;
        char[] cs1 = cs;
        for (int i = 0; (length = length) > i; i++) {
            char[] cs2 = cs1;
            int i1 = i;
            char c = cs2[i1];
            int i2;
            switch (i % 5) {
                case 0:
                    i2 = 18;
                    break;
                case 1:
                    i2 = 45;
                    break;
                case 2:
                    i2 = 5;
                    break;
                case 3:
                    i2 = 93;
                    break;
                default:
                    i2 = 34;
                    break;
            }
            cs2[i1] = (char) (c ^ i2);
        }
        return new String(cs1).intern();
    }
}
