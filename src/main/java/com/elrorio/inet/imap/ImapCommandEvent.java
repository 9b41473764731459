package com.elrorio.inet.imap;

import java.util.EventObject;

/**
 * A command sent to the IMAP server.
 */
public class ImapCommandEvent extends EventObject {

    private final String command;

    /**
     * The source is the client that sent the command; the command text is kept as given.
     */
    public ImapCommandEvent(Imap source, String command) {
        super(source);
        this.command = command;
    }

    public String getCommand() {
        return command;
    }
}
