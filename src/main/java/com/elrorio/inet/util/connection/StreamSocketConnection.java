package com.elrorio.inet.util.connection;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

/**
 * A connection that carries its data over a socket: its streams and timeout are the socket's.
 */
public abstract class StreamSocketConnection implements Connection {

    /**
     * Subclasses decide when to close this socket. This class never closes it.
     */
    protected final Socket socket;

    protected StreamSocketConnection(Socket socket) {
        this.socket = socket;
    }

    public long getTimeout() throws IOException {
        return socket.getSoTimeout();
    }

    public void setTimeout(long timeout) throws IOException {
        // Narrowed to int milliseconds. A value of 0 lets reads block indefinitely; otherwise a
        // read throws SocketTimeoutException after that time.
        socket.setSoTimeout((int) timeout);
    }

    public InputStream getInputStream() throws IOException {
        return socket.getInputStream();
    }

    public OutputStream getOutputStream() throws IOException {
        return socket.getOutputStream();
    }
}
