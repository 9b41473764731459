/*
 * A request fired by the protocol services once both version lines are known, carrying the session
 * to the next stage. fire() runs each Handler and then requires that one called setHandled,
 * otherwise it throws HandleException. The services' handle(SimpleEvent) catches that and
 * disconnects.
 */
package com.elrorio.inet.ssh.impl.common;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

public class StartProtocolVersionRequest extends AbstractEvent
{
    //~ Instance Fields -------------------------------------------------------------------------------------------------------------------------
    private final ConnectionContext session;

    //~ Constructors ----------------------------------------------------------------------------------------------------------------------------
    public StartProtocolVersionRequest(EventContext eventContext, ConnectionContext session)
    {
        // The event context is the firing service, as passed by startProtocolVersion. The session
        // travels separately as this field.
        super(eventContext);
        // A null session is rejected, so getSession always returns a value.
        Assert.notNull(session);
        this.session = session;
    }

    //~ Methods ---------------------------------------------------------------------------------------------------------------------------------
    public ConnectionContext getSession()
    {
        return session;
    }

    @Override
    public void setHandled()
    {
        super.setHandled();
    }

    public StartProtocolVersionRequest fire() throws HandleException
    {
        // Handlers run before the handled check, so one of them must call setHandled during
        // iteration.
        iterateHandlers();
        assertHandled();
        return this;
    }

    @Override
    protected void accept(EventHandler handler)
    {
        ((Handler)handler).handle(this);
    }

    //~ Inner Interfaces ------------------------------------------------------------------------------------------------------------------------
    public static interface Handler extends EventHandler
    {
        void handle(StartProtocolVersionRequest event);
    }
}
