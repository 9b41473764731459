package com.elrorio.inet.mft.management.client.gui.requests;

/**
 * The reason a handler refused an event; the event's sender receives it when it executes the event.
 */
public abstract class HandlerException extends Exception {
    /**
     * Without a message, getMessage() returns null.
     */
    protected HandlerException() {
    }

    protected HandlerException(String message) {
        super(message);
    }
}
