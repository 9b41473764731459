/*
 * Event that pairs a connection context with a non-null NamedEvent2 target and is delivered to a
 * StateEventHandler through accept.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

/**
 * @exclude
 */
public class ClientEvent extends ContextEvent {

    private final NamedEvent2 target;

    public ClientEvent(ConnectionContext clientContext, NamedEvent2 target) {
        super(clientContext);
        Assert.notNull(target);
        this.target = target;
    }

    public NamedEvent2 getTarget() {
        return target;
    }

    protected void accept(EventHandler eventHandler) {
        // A handler of any other type fails this cast with ClassCastException.
        StateEventHandler handler = (StateEventHandler) eventHandler;
        handler.onStateChanged(this);
    }
}
