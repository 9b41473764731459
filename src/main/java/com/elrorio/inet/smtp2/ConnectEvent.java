package com.elrorio.inet.smtp2;

import java.util.EventObject;

/**
 * The client connected to an SMTP server.
 */
public class ConnectEvent extends EventObject {

    private final String host;

    /**
     * Fired once the socket and streams exist, before the server greeting is read.
     */
    public ConnectEvent(SmtpClient source, String host) {
        super(source);
        this.host = host;
    }

    public String getHost() {
        return host;
    }
}
