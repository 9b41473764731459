package com.elrorio.util.net;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Provides access to raw data at lower level
 *
 */
public interface SyncRawConnection extends Connection {

    /**
     * Reads one byte from connection
     * @return one byte from connection
     * @throws ConnectionException if any errors occur
     */
    int read() throws ConnectionException;

    /**
     * Reads some bytes from connection
     *
     * @param buffer buffer to store read bytes
     * @param offset start offset in buffer to place read bytes
     * @param length max number of bytes to read
     * @return number of read bytes
     */
    int read(byte[] buffer, int offset, int length) throws ConnectionException;

    /**
     * Writes one byte into connection
     *
     * @param data data to write
     * @throws ConnectionException if any errors occur
     */
    void write(byte data) throws ConnectionException;

    /**
     * Writes some bytes into connection
     *
     * @param buffer buffer to take bytes to write
     * @param offset start offset in buffer to take data to write
     * @param length number of bytes to write
     * @throws ConnectionException if any errors occur
     */
    void write(byte[] buffer, int offset, int length) throws ConnectionException;

    /**
     * Flushes connection
     *
     * @throws ConnectionException if any errors occur
     */
    void flush() throws ConnectionException;

    public static class ConnectionOutputStream extends OutputStream {

        private final SyncRawConnection base;

        public ConnectionOutputStream(SyncRawConnection base) {
            this.base = base;
        }

        public void write(int data) throws IOException {
            base.write((byte) data);
        }

        public void write(byte[] buffer, int offset, int length) throws IOException {
            base.write(buffer, offset, length);
        }

        public void flush() throws IOException {
            base.flush();
        }
    }

    public static class ConnectionInputStream extends InputStream {

        private final SyncRawConnection base;

        public ConnectionInputStream(SyncRawConnection base) {
            this.base = base;
        }

        public int read() throws IOException {
            return base.read();
        }

        public int read(byte[] buffer, int offset, int length) throws IOException {
            return base.read(buffer, offset, length);
        }

    }
}
