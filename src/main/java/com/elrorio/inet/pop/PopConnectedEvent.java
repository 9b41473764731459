package com.elrorio.inet.pop;

import java.util.EventObject;

/**
 * The client connected to a POP server.
 */
public class PopConnectedEvent extends EventObject {

    private final String host;

    public PopConnectedEvent(Pop source, String host) {
        super(source);
        this.host = host;
    }

    public String getHost() {
        return host;
    }
}
