package com.elrorio.inet.imap;

import java.util.EventObject;

/**
 * The client connected to a IMAP server.
 */
public class ImapConnectedEvent extends EventObject {

    private final String host;

    /**
     * ImapSsl fires this after opening the streams and before reading the server greeting.
     */
    public ImapConnectedEvent(Imap source, String host) {
        super(source);
        this.host = host;
    }

    public String getHost() {
        return host;
    }
}
