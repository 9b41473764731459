package com.elrorio.inet.socket;

/**
 * A proxied socket connected to its host.
 */
public class ConnectedEvent extends HostEvent {

    /**
     * Carries the host and port the socket held when it connected, which for an attached socket is
     * the remote end.
     */
    public ConnectedEvent(ProxiedSocket source, String host, int port) {
        super(source, host, port);
    }
}
