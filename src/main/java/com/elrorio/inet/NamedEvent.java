/*
 * A ContextEvent that carries a name. accept dispatches by casting the handler to
 * ResponseEventHandler2, so any other handler type fails with ClassCastException.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public class NamedEvent extends ContextEvent {
    private final String name;

    public NamedEvent(ConnectionContext context, String name) {
        super(context);
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Override
    protected void accept(EventHandler handler) {
        ((ResponseEventHandler2) handler).handle(this);
    }
}
