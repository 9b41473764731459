package com.elrorio.inet.scp.events;

import com.elrorio.inet.scp.Scp;

/**
 * Sent when the SCP client has disconnected from a server.
 */
public final class ScpDisconnectedEvent extends ScpHostEvent {

    public ScpDisconnectedEvent(Scp source, String host, int port) {
        super(source, host, port);
    }

    /**
     * Dispatches this event to the listener's disconnected method.
     */
    public void accept(ScpEventListener listener) {
        listener.disconnected(this);
    }
}
