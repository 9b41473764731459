package com.elrorio.inet.smtp2;

import java.util.EventObject;

/**
 * A response line received from the SMTP server.
 */
public class ResponseReceivedEvent extends EventObject {

    private final String response;

    /**
     * The response is the whole reply, each line followed by the suffix readResponse appends.
     */
    public ResponseReceivedEvent(SmtpClient source, String response) {
        super(source);
        this.response = response;
    }

    public String getResponse() {
        return response;
    }
}
