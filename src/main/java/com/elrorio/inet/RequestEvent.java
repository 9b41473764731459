/*
 * Event wrapping a ConnectionContext that dispatches itself by casting the handler to
 * ResponseEventHandler, so other handler types throw ClassCastException.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public class RequestEvent extends ContextEvent {

    public RequestEvent(ConnectionContext context) {
        super(context);
    }

    @Override
    protected void accept(EventHandler eventHandler) {
        ((ResponseEventHandler)eventHandler).handle(this);
    }
}
