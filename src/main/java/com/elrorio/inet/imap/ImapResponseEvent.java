package com.elrorio.inet.imap;

import java.util.EventObject;

/**
 * A response received from the IMAP server.
 */
public class ImapResponseEvent extends EventObject {

    private final String response;

    /**
     * Holds one response as received from the server, with the client as source.
     */
    public ImapResponseEvent(Imap source, String response) {
        super(source);
        this.response = response;
    }

    public String getResponse() {
        return response;
    }
}
