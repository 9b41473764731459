/*
 * Connection event dispatched to MessageEventHandler instances. complete runs the handlers, then
 * requires that one of them called setHandled, and returns the event for chaining.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

public class SimpleEvent extends ConnectionEvent2 {

    public SimpleEvent(ConnectionContext connectionContext) {
        super(connectionContext);
    }

    @Override
    public void setHandled() {
        super.setHandled();
    }

    public SimpleEvent complete() throws HandleException {
        iterateHandlers();
        // Fails with HandleException when no handler marked the event handled.
        assertHandled();
        return this;
    }

    protected void accept(EventHandler eventHandler) {
        ((MessageEventHandler) eventHandler).handle(this);
    }

}
