/*
 * Stand-in for the UDT library's destination (see udt.UDPEndPoint): the peer of a session.
 */
package udt.packets;

import java.net.InetAddress;

public class Destination {

    private final InetAddress address;
    private final int port;
    private final long socketId;

    public Destination(InetAddress address, int port, long socketId) {
        this.address = address;
        this.port = port;
        this.socketId = socketId;
    }

    public InetAddress getAddress() {
        return address;
    }

    public int getPort() {
        return port;
    }

    public long getSocketID() {
        return socketId;
    }
}
