/*
 * Stand-in for the UDT library's client (see UDPEndPoint): opens one session from a local endpoint.
 */
package udt;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

public class UDTClient {

    private final UDPEndPoint endpoint;
    private final int timeout;
    private final UDTStatistics statistics = new UDTStatistics();
    private Socket socket;

    /**
     * @param endpoint local end to bind to
     * @param timeout connect timeout in milliseconds, 0 for none
     */
    public UDTClient(UDPEndPoint endpoint, long timeout) {
        this.endpoint = endpoint;
        this.timeout = (int) timeout;
    }

    public void connect(String host, int port) throws InterruptedException, IOException {
        socket = new Socket();
        socket.bind(new InetSocketAddress(endpoint.getLocalAddress(), endpoint.getLocalPort()));
        endpoint.setLocalPort(socket.getLocalPort());
        socket.connect(new InetSocketAddress(host, port), timeout);
    }

    public UDPEndPoint getEndpoint() {
        return endpoint;
    }

    public InputStream getInputStream() throws IOException {
        return statistics.count(socket.getInputStream());
    }

    public OutputStream getOutputStream() throws IOException {
        return statistics.count(socket.getOutputStream());
    }

    public UDTStatistics getStatistics() {
        return statistics;
    }

    public void shutdown() throws IOException {
        socket.close();
    }
}
