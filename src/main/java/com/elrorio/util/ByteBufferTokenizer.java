package com.elrorio.util;

import java.util.Enumeration;
import java.util.NoSuchElementException;

/**
 * Splits a {@link ByteBuffer} at a delimiter, as {@link java.util.StringTokenizer} splits text: the
 * delimiter is either the whole byte sequence (strictSeq) or any one of its bytes; empty tokens are
 * skipped, and the delimiters are returned as tokens of their own when returnDelims is set.
 */
public class ByteBufferTokenizer implements Enumeration<Object> {

    private final byte[] data;
    private final byte[] delimiter;
    private final boolean strictSeq;
    private final boolean returnDelims;
    private int position;

    public ByteBufferTokenizer(ByteBuffer buffer, byte[] delimiter, boolean strictSeq, boolean returnDelims) {
        Assert.notNull(buffer);
        Assert.isTrue(delimiter != null && delimiter.length > 0, "");
        this.data = buffer.toByteArray();
        // Copied, so later changes to the caller's array cannot change how the data splits.
        this.delimiter = delimiter.clone();
        this.strictSeq = strictSeq;
        this.returnDelims = returnDelims;
    }

    public ByteBufferTokenizer(ByteBuffer buffer, byte[] delimiter, boolean strictSeq) {
        this(buffer, delimiter, strictSeq, false);
    }

    public ByteBufferTokenizer(ByteBuffer buffer, byte[] delimiter) {
        this(buffer, delimiter, false, false);
    }

    /** The length of the delimiter at the index, 0 when there is none. */
    private int delimiterAt(int index) {
        if (!strictSeq) {
            for (byte b : delimiter) {
                if (data[index] == b) {
                    return 1;
                }
            }
            return 0;
        }
        // A partial match at the end is not a delimiter; those bytes end up in the last token.
        if (index + delimiter.length > data.length) {
            return 0;
        }
        for (int i = 0; i < delimiter.length; i++) {
            if (data[index + i] != delimiter[i]) {
                return 0;
            }
        }
        return delimiter.length;
    }

    private void skipDelimiters() {
        // With returnDelims, delimiters are left for nextToken to return as tokens.
        if (returnDelims) {
            return;
        }
        for (int length; position < data.length && (length = delimiterAt(position)) > 0; ) {
            position += length;
        }
    }

    public boolean hasMoreElements() {
        // Has a side effect: without returnDelims it moves the position past any delimiters.
        skipDelimiters();
        return position < data.length;
    }

    public Object nextElement() {
        return nextToken();
    }

    public ByteBuffer nextToken() {
        if (!hasMoreElements()) {
            throw new NoSuchElementException();
        }
        int start = position;
        // In byte mode a delimiter token is always one byte; in strictSeq mode it is the whole
        // sequence.
        int length = delimiterAt(position);
        if (length > 0) {
            position += length;
        } else {
            // Without returnDelims, this branch is always taken, since delimiters were already
            // skipped; a token is never empty. For "a,,b" split at "," it gives "a" and "b".
            while (position < data.length && delimiterAt(position) == 0) {
                position++;
            }
        }
        byte[] token = new byte[position - start];
        System.arraycopy(data, start, token, 0, token.length);
        return new ByteBuffer(token);
    }
}
