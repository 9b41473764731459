/*
 * An event that carries a connection context and a required NamedEvent2 response. On dispatch it
 * casts the handler to StatusEventHandler and calls onStatusChanged, so a handler of any other
 * type causes a ClassCastException.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public class ResponseEvent extends ContextEvent {
    private final NamedEvent2 response;

    public ResponseEvent(ConnectionContext context, NamedEvent2 response) {
        super(context);
        Assert.notNull(response);
        this.response = response;
    }

    public NamedEvent2 getResponse() {
        return response;
    }

    protected void accept(EventHandler eventHandler) {
        ((StatusEventHandler)eventHandler).onStatusChanged(this);
    }
}
