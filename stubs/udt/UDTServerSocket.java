/*
 * Stand-in for the UDT library's server socket (see UDPEndPoint): accepts sessions on an endpoint.
 */
package udt;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;

public class UDTServerSocket {

    private final UDPEndPoint endpoint;
    private final ServerSocket server;

    public UDTServerSocket(UDPEndPoint endpoint) throws IOException {
        this.endpoint = endpoint;
        server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(endpoint.getLocalAddress(), endpoint.getLocalPort()));
        endpoint.setLocalPort(server.getLocalPort());
    }

    public UDPEndPoint getEndpoint() {
        return endpoint;
    }

    /**
     * Wait for the next session.
     */
    public UDTSocket accept() throws IOException {
        return new UDTSocket(endpoint, server.accept());
    }

    public void shutDown() {
        try {
            server.close();
        } catch (IOException e) {
            // already closed
        }
    }
}
