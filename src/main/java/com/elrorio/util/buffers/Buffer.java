package com.elrorio.util.buffers;

import java.io.IOException;

/**
 * Bytes written at a write index and read back at a read index.
 */
public interface Buffer {

    int read() throws IOException;

    int read(byte[] buffer) throws IOException;

    int read(byte[] buffer, int offset, int len) throws IOException;

    /** The bytes written and not yet read. */
    long available();

    long getReadIndex();

    void setReadIndex(long readIndex);

    void write(int b) throws IOException;

    void write(byte[] buffer) throws IOException;

    void write(byte[] buffer, int offset, int len) throws IOException;

    long getWriteIndex();

    void resetWrite();

    void close();
}
