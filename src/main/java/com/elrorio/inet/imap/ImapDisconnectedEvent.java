package com.elrorio.inet.imap;

import java.util.EventObject;

/**
 * The client disconnected from a IMAP server.
 */
public class ImapDisconnectedEvent extends EventObject {

    private final String host;

    /**
     * ImapSsl fires this from a finally block, so it comes even when the closing commands fail.
     */
    public ImapDisconnectedEvent(Imap source, String host) {
        super(source);
        this.host = host;
    }

    public String getHost() {
        return host;
    }
}
