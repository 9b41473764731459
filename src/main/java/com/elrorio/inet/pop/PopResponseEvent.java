package com.elrorio.inet.pop;

import java.util.EventObject;

/**
 * A response received from the POP server.
 */
public class PopResponseEvent extends EventObject {

    private final String response;

    public PopResponseEvent(Pop source, String response) {
        super(source);
        this.response = response;
    }

    public String getResponse() {
        return response;
    }
}
