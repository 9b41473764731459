/*
 * Connection event that carries a non-null NamedEvent2 target and is dispatched to NetEventHandler
 * instances.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

public class TargetedEvent extends ConnectionEvent2 {

    private final NamedEvent2 target;

    public TargetedEvent(ConnectionContext connectionContext, NamedEvent2 event) {
        super(connectionContext);
        Assert.notNull(event);
        this.target = event;
    }

    public NamedEvent2 getTarget() {
        return target;
    }

    @Override
    public void setHandled() {
        super.setHandled();
    }

    /**
     * Handlers run first, then the event must have been marked handled, or complete fails.
     * Returning this lets callers chain calls and read the target afterwards.
     */
    public TargetedEvent complete() throws HandleException {
        iterateHandlers();
        assertHandled();
        return this;
    }

    /**
     * Any handler that is not a NetEventHandler makes this cast throw ClassCastException.
     */
    protected void accept(EventHandler eventHandler) {
        ((NetEventHandler)eventHandler).handle(this);
    }
}
