package com.elrorio.inet.scp.events;

import com.elrorio.inet.scp.Scp;

/**
 * The host and port of a connection the SCP client has opened or closed.
 */
abstract class ScpHostEvent extends ScpEvent {

    private final String host;
    private final int port;

    /**
     * Package-private, so only event classes in this package extend it. host and port are stored
     * as given, without checks.
     */
    ScpHostEvent(Scp source, String host, int port) {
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
}
