package com.elrorio.inet.scp.events;

import com.elrorio.inet.scp.Scp;

/**
 * Sent when the SCP client has disconnected from a server.
 */
public final class ScpDisconnectedEvent extends ScpEvent {

    private final String host;
    private final int port;

    public ScpDisconnectedEvent(Scp source, String host, int port) {
        super(source);
        this.host = host;
        this.port = port;
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }

    public void accept(ScpEventListener listener) {
        listener.disconnected(this);
    }
}
