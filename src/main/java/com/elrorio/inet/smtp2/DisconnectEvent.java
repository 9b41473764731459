package com.elrorio.inet.smtp2;

import java.util.EventObject;

/**
 * The client disconnected from an SMTP server.
 */
public class DisconnectEvent extends EventObject {

    private final String host;

    /**
     * Fired at the end of every disconnect, even when no connection was open.
     */
    public DisconnectEvent(SmtpClient source, String host) {
        super(source);
        this.host = host;
    }

    public String getHost() {
        return host;
    }
}
