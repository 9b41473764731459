/*
 * Stand-in for the UDT library's shutdown packet (see udt.UDPEndPoint): tells the peer no more data follows.
 */
package udt.packets;

import udt.Session;

public class Shutdown {

    private long destinationId;
    private Session session;

    public void setDestinationID(long destinationId) {
        this.destinationId = destinationId;
    }

    public void setSession(Session session) {
        this.session = session;
    }

    public Session getSession() {
        return session;
    }
}
