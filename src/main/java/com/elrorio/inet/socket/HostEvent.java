package com.elrorio.inet.socket;

import java.util.EventObject;

/**
 * A change of a proxied socket's link to its host.
 */
public class HostEvent extends EventObject {

    private final String host;
    private final int port;

    /**
     * getSource() returns the ProxiedSocket. Host and port are fixed at creation.
     */
    public HostEvent(ProxiedSocket source, String host, int port) {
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
