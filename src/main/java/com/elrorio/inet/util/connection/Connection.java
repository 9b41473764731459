package com.elrorio.inet.util.connection;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Two-way byte stream between this host and a peer.
 */
public interface Connection {

    String getRemoteAddress();

    int getRemotePort();

    String getLocalAddress();

    int getLocalPort();

    /**
     * Return read timeout in milliseconds, 0 for none.
     */
    long getTimeout() throws IOException;

    /**
     * Timeout is in milliseconds, and 0 disables it. The socket-based implementations narrow the
     * value to int before applying it.
     */
    void setTimeout(long timeout) throws IOException;

    InputStream getInputStream() throws IOException;

    OutputStream getOutputStream() throws IOException;

    /**
     * Tell whether the data is protected by a security layer.
     */
    default boolean isProtected() {
        // Only a connection that wraps a security layer overrides this. Plain connections keep
        // false.
        return false;
    }

    void close();

    boolean isClosed();
}
