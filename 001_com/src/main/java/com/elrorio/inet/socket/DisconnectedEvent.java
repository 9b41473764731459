package com.elrorio.inet.socket;

import java.util.EventObject;

/**
 * A proxied socket disconnected from its host.
 */
public class DisconnectedEvent extends EventObject {

    private final String host;
    private final int port;

    public DisconnectedEvent(ProxiedSocket source, String host, int port) {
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
