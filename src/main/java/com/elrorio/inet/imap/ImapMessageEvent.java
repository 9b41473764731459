package com.elrorio.inet.imap;

import com.elrorio.inet.email.EmailMessage;
import java.util.EventObject;

/**
 * A message retrieved from the server.
 */
public class ImapMessageEvent extends EventObject {

    private final EmailMessage message;

    /**
     * Carries the retrieved message; the source is the client that fetched it.
     */
    public ImapMessageEvent(Imap source, EmailMessage message) {
        super(source);
        this.message = message;
    }

    public EmailMessage getMessage() {
        return message;
    }
}
