/*
 * Event with no payload that fire passes to every registered handler; each handler must be an
 * EventSink, or the cast throws.
 */
package com.elrorio.inet;

import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

public class SignalEvent extends AbstractEvent {

    public SignalEvent(EventContext eventContext) {
        super(eventContext);
    }

    /**
     * There is no handled check, so firing with no handlers is allowed.
     */
    public void fire() {
        iterateHandlers();
    }

    protected void accept(EventHandler eventHandler) {
        ((EventSink)eventHandler).handle(this);
    }
}
