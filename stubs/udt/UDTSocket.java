/*
 * Stand-in for the UDT library's socket (see UDPEndPoint): one accepted or opened session.
 */
package udt;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.concurrent.atomic.AtomicLong;

public class UDTSocket {

    private static final AtomicLong ids = new AtomicLong();

    private final UDPEndPoint endpoint;
    private final Socket socket;
    private final Session session;

    UDTSocket(UDPEndPoint endpoint, Socket socket) {
        this.endpoint = endpoint;
        this.socket = socket;
        this.session = new Session(socket, ids.incrementAndGet());
    }

    public UDPEndPoint getEndpoint() {
        return endpoint;
    }

    public Session getSession() {
        return session;
    }

    public InputStream getInputStream() throws IOException {
        return socket.getInputStream();
    }

    public OutputStream getOutputStream() throws IOException {
        return socket.getOutputStream();
    }

    public void close() throws IOException {
        socket.close();
    }
}
