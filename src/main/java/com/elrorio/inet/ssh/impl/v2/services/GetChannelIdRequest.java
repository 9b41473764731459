/*
 * Event that asks a handler for the next channel id on a connection. setId stores the id and marks
 * the event handled, and fire runs the handlers and then asserts that one of them answered.
 */
package com.elrorio.inet.ssh.impl.v2.services;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.ConnectionEvent2;
import com.elrorio.util.event.EventHandler;

public class GetChannelIdRequest extends ConnectionEvent2 {

    /**
     * Stays null until setId is called, so getId is only meaningful after fire has returned.
     */
    private Long id;

    public GetChannelIdRequest(ConnectionContext connection) {
        super(connection);
    }

    public long getId() {
        return id.longValue();
    }

    public void setId(long id) {
        this.id = new Long(id);
        setHandled();
    }

    /**
     * Returns this event itself, so the id can be read straight from the fire call.
     */
    public GetChannelIdRequest fire() {
        iterateHandlers();
        assertHandled();
        return this;
    }

    @Override
    protected void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }

    public interface Handler extends EventHandler {

        void handle(GetChannelIdRequest request);
    }
}
