package com.elrorio.util.application;

import com.elrorio.util.event.AbstractRequest;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/**
 * Unlike ApplicationStoppedEvent, this is a request whose fire can fail once the handlers have
 * run.
 */
public class InitApplicationRequest extends AbstractRequest
{
    public interface Handler extends EventHandler
    {
        void handle(InitApplicationRequest request);
    }

    public InitApplicationRequest(EventContext context)
    {
        super(context);
    }

    public void fire() throws RequestException
    {
        iterateHandlers();
        // Runs only after every handler has been given the request, so problems reported during
        // handling surface from fire as one RequestException.
        assertNoErrors();
    }

    protected void accept(EventHandler handler)
    {
        ((Handler) handler).handle(this);
    }
}
