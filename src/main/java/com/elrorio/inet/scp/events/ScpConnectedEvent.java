package com.elrorio.inet.scp.events;

import com.elrorio.inet.scp.Scp;

/**
 * Sent when the SCP client has connected to a server.
 */
public final class ScpConnectedEvent extends ScpHostEvent {

    public ScpConnectedEvent(Scp source, String host, int port) {
        super(source, host, port);
    }

    /**
     * Dispatches this event to the listener's connected method.
     */
    public void accept(ScpEventListener listener) {
        listener.connected(this);
    }
}
