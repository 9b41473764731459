package com.elrorio.util.net.socket;

import com.elrorio.util.net.Connection;

import java.io.IOException;
import java.net.Socket;

/**
 * Connection over a socket; the socket can be replaced, for instance by an SSL socket layered on it.
 */
public interface SocketConnection extends Connection {

    Socket getSocket();

    /**
     * Implementations rebuild their streams from the new socket.
     */
    void setSocket(Socket socket) throws IOException;
}
