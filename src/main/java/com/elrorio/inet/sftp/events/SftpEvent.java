package com.elrorio.inet.sftp.events;

import java.util.EventObject;

/**
 * An event of an SFTP client session, handed to each {@link SftpListener}.
 */
public abstract class SftpEvent extends EventObject {

    /**
     * EventObject throws IllegalArgumentException when the source is null.
     */
    protected SftpEvent(Object source) {
        super(source);
    }

    /**
     * Calls the listener's method for this event.
     */
    public abstract void acceptListener(SftpListener listener);
}
