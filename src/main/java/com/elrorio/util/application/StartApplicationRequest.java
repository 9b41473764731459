/*
 * Request fired when the application starts. fire hands each handler to accept, which casts it to
 * Handler and calls handle. assertNoErrors then turns any recorded problems into a
 * RequestException. Handlers must implement this Handler interface or the cast fails.
 */
package com.elrorio.util.application;

import com.elrorio.util.event.AbstractRequest;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

public class StartApplicationRequest extends AbstractRequest
{
    public static int startCount;
    
    public interface Handler extends EventHandler
    {
        void handle(StartApplicationRequest request);
    }

    public StartApplicationRequest(EventContext context)
    {
        super(context);
    }

    public void fire() throws RequestException
    {
        iterateHandlers();
        // Placed after iterateHandlers so every handler gets the request before any error is
        // raised.
        assertNoErrors();
    }

    protected void accept(EventHandler handler)
    {
        ((Handler) handler).handle(this);
    }
}
