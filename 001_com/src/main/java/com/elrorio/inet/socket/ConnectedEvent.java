package com.elrorio.inet.socket;

import java.util.EventObject;

/**
 * A proxied socket connected to its host.
 */
public class ConnectedEvent extends EventObject {

    private final String host;
    private final int port;

    public ConnectedEvent(ProxiedSocket source, String host, int port) {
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
