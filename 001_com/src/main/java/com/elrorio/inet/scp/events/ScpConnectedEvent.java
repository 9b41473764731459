package com.elrorio.inet.scp.events;

import com.elrorio.inet.scp.Scp;

/**
 * Sent when the SCP client has connected to a server.
 */
public final class ScpConnectedEvent extends ScpEvent {

    private final String host;
    private final int port;

    public ScpConnectedEvent(Scp source, String host, int port) {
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
        listener.connected(this);
    }
}
