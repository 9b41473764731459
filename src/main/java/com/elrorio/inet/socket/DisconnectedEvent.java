package com.elrorio.inet.socket;

/**
 * A proxied socket disconnected from its host.
 */
public class DisconnectedEvent extends HostEvent {

    /**
     * Fired from ProxiedSocket.close, after the socket has closed.
     */
    public DisconnectedEvent(ProxiedSocket source, String host, int port) {
        super(source, host, port);
    }
}
