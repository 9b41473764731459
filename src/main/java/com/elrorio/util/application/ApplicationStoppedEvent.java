/*
 * Event that tells handlers the application has stopped. fire delegates to the inherited
 * iterateHandlers, and accept casts each handler it receives to Handler before calling handle, so
 * a handler of any other type raises ClassCastException.
 */
package com.elrorio.util.application;

import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

public class ApplicationStoppedEvent extends AbstractEvent
{
    public interface Handler extends EventHandler
    {
        void handle(ApplicationStoppedEvent event);
    }

    public ApplicationStoppedEvent(EventContext context)
    {
        super(context);
    }

    public void fire()
    {
        iterateHandlers();
    }

    protected void accept(EventHandler handler)
    {
        ((Handler) handler).handle(this);
    }
}
