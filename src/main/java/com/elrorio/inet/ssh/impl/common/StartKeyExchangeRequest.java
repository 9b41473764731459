/*
 * A request event on a connection asking handlers to begin key exchange. fire() offers it to each
 * registered Handler and then asserts that one of them called setHandled; if none did, it throws
 * HandleException.
 */
package com.elrorio.inet.ssh.impl.common;

import com.elrorio.inet.ConnectionEvent2;
import com.elrorio.inet.ConnectionContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

public class StartKeyExchangeRequest extends ConnectionEvent2
{
    //~ Constructors ----------------------------------------------------------------------------------------------------------------------------
    public StartKeyExchangeRequest(ConnectionContext session)
    {
        super(session);
    }

    //~ Methods ---------------------------------------------------------------------------------------------------------------------------------
    @Override
    public void setHandled()
    {
        super.setHandled();
    }

    public StartKeyExchangeRequest fire() throws HandleException
    {
        // Handlers run before the check, so any one of them can claim the request by calling
        // setHandled.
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
        void handle(StartKeyExchangeRequest event);
    }
}
