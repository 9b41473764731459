package com.elrorio.util;

import java.io.InputStream;

/**
 * Reads the bytes of a {@link Buffer}, from the start (after {@link #reset}) up to its length.
 */
public class BufferInputStream extends InputStream {

    private final Buffer buffer;
    private int index;

    public BufferInputStream(Buffer buffer) {
        Assert.notNull(buffer);
        this.buffer = buffer;
    }

    @Override
    public int read() {
        // Masking with 0xff returns 0 to 255, so a byte value of -1 is not taken as end of stream.
        return index < buffer.getLength() ? buffer.get(index++) & 0xff : -1;
    }

    @Override
    public int read(byte[] bytes, int offset, int length) {
        Assert.isValidArray(bytes, offset, length);
        int count = Math.min(length, available());
        if (count <= 0) {
            // A zero-length request returns 0 even at the end, as InputStream requires.
            return length == 0 ? 0 : -1;
        }
        // Copies straight from the backing array; count never exceeds the content left after
        // index.
        System.arraycopy(buffer.getBuffer(), index, bytes, offset, count);
        index += count;
        return count;
    }

    @Override
    public int available() {
        // Kept at 0 or more if the buffer was shortened below the read position.
        return Math.max(0, buffer.getLength() - index);
    }

    /** Reads again from the start of the buffer. */
    @Override
    public void reset() {
        index = 0;
    }
}
