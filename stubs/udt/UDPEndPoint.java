/*
 * Stand-in for the UDT library's endpoint (no registry serves the udt.* API): the local end of UDT sessions.
 * This replacement carries the sessions' byte streams over TCP on the same address and port number, which
 * keeps the calls and their results (reliable ordered streams, shutdown, local and remote addresses) but
 * not UDT's UDP congestion control. Only the members the project calls are here.
 */
package udt;

import udt.packets.Shutdown;

import java.io.IOException;
import java.net.InetAddress;

public class UDPEndPoint {

    private final InetAddress localAddress;
    private int localPort;

    /**
     * @param localAddress address to bind to
     * @param localPort port to bind to, 0 for any free port
     * @param id the socket id or timeout the real library takes here; unused by this stand-in
     */
    public UDPEndPoint(InetAddress localAddress, int localPort, long id) {
        this.localAddress = localAddress;
        this.localPort = localPort;
    }

    public InetAddress getLocalAddress() {
        return localAddress;
    }

    public int getLocalPort() {
        return localPort;
    }

    void setLocalPort(int localPort) {
        this.localPort = localPort;
    }

    /**
     * Send a packet; a shutdown ends the sending side of its session, and the peer reads the end of the stream.
     */
    public void doSend(Shutdown shutdown) throws IOException {
        shutdown.getSession().shutdownOutput();
    }
}
