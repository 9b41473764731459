package com.elrorio.inet.util.connection;

import java.io.IOException;
import java.net.Socket;

/**
 * Plain TCP socket connection.
 */
public class SocketConnection extends StreamSocketConnection {

    /**
     * Wraps an already connected socket. This connection owns it, and close closes it.
     */
    public SocketConnection(Socket socket) {
        super(socket);
    }

    public Socket getSocket() {
        return socket;
    }

    public String getRemoteAddress() {
        return socket.getInetAddress().getHostAddress();
    }

    public int getRemotePort() {
        return socket.getPort();
    }

    public String getLocalAddress() {
        return socket.getLocalAddress().getHostAddress();
    }

    public int getLocalPort() {
        return socket.getLocalPort();
    }

    public void close() {
        try {
            // IOException is swallowed because Connection.close declares no exception, so close
            // never throws to callers.
            socket.close();
        } catch (IOException e) {
            // already gone
        }
    }

    public boolean isClosed() {
        return socket.isClosed();
    }

    @Override
    public String toString() {
        return socket.toString();
    }
}
