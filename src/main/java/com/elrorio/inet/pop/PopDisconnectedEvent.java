package com.elrorio.inet.pop;

import java.util.EventObject;

/**
 * The client disconnected from a POP server.
 */
public class PopDisconnectedEvent extends EventObject {

    private final String host;

    public PopDisconnectedEvent(Pop source, String host) {
        super(source);
        this.host = host;
    }

    public String getHost() {
        return host;
    }
}
