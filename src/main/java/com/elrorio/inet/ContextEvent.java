package com.elrorio.inet;

/**
 * Event about a connection, handed to the handlers bound to its class in the connection's context.
 */
public abstract class ContextEvent extends ConnectionEvent2 {

    protected ContextEvent(ConnectionContext context) {
        super(context);
    }

    /**
     * fire and dispatch do the same thing: both run the handlers bound to this event's class.
     */
    public void fire() {
        iterateHandlers();
    }

    public void dispatch() {
        iterateHandlers();
    }
}
