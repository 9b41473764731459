package com.elrorio.util.net;

/**
 * Connection that exchanges whole messages, each call blocking until done.
 *
 * @param <M> message type
 */
public interface SyncMessageConnection<M> extends Connection {

    /**
     * Reads the next message.
     *
     * @return the message read
     * @throws ConnectionException if any errors occur
     */
    M read() throws ConnectionException;

    /**
     * Writes a message and flushes it.
     *
     * @param message message to write
     * @throws ConnectionException if any errors occur
     */
    void write(M message) throws ConnectionException;
}
