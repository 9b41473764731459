/*
 * Stand-in for the UDT library's session (see UDPEndPoint): the state of one connection and its peer.
 */
package udt;

import udt.packets.Destination;

import java.io.IOException;
import java.net.Socket;

public class Session {

    private final Socket socket;
    private final Destination destination;

    Session(Socket socket, long peerSocketId) {
        this.socket = socket;
        this.destination = new Destination(socket.getInetAddress(), socket.getPort(), peerSocketId);
    }

    public Destination getDestination() {
        return destination;
    }

    /** Tell whether the connection was established. */
    public boolean isReady() {
        return socket.isConnected();
    }

    /** Tell whether data may still be sent. */
    public boolean isActive() {
        return !socket.isClosed() && !socket.isOutputShutdown();
    }

    void shutdownOutput() throws IOException {
        if (isActive()) {
            socket.shutdownOutput();
        }
    }
}
