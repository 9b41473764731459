/*
 * Base for SFTP messages tied to one connection: each holds that connection and a fixed id. send()
 * wraps the message in a TargetedEvent on the same connection and completes it. Subclasses supply
 * the name and parameter text, and adjustSize caps how many data bytes that text shows.
 */
package com.elrorio.inet.sftp.impl;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.NamedEvent2;
import com.elrorio.inet.TargetedEvent;
import com.elrorio.util.event.HandleException;

public abstract class SshFxp extends NamedEvent2 {

    protected static final int MAX_RAW_DATA_SIZE = 10;

    public static long getId(ConnectionContext session) {
        return SftpSessionParameters.nextMessageId(session);
    }

    /**
     * Clamps to MAX_RAW_DATA_SIZE, so a size of 25 gives 10 while 4 stays 4.
     */
    protected static int adjustSize(int size) {
        return size < MAX_RAW_DATA_SIZE ? size : MAX_RAW_DATA_SIZE;
    }

    protected final long id;

    protected SshFxp(ConnectionContext session, long id) {
        super(session);

        this.id = id;
    }

    /**
     * Returns the connection the message belongs to.
     */
    public ConnectionContext getContext() {
        return getConnection();
    }

    public long getId() {
        return id;
    }

    public void send() {
        try {
            new TargetedEvent(getConnection(), this).complete();
        } catch (HandleException e) {
        }
    }
}
