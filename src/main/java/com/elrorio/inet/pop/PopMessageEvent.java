package com.elrorio.inet.pop;

import com.elrorio.inet.email.EmailMessage;
import java.util.EventObject;

/**
 * A message retrieved from the server.
 */
public class PopMessageEvent extends EventObject {

    private final EmailMessage message;

    public PopMessageEvent(Pop source, EmailMessage message) {
        super(source);
        this.message = message;
    }

    public EmailMessage getMessage() {
        return message;
    }
}
