/*
 * An event fired on a connection after the local banner and version line have been written,
 * carrying the version that was sent. The server service fires it before recording the local
 * version in SessionOptions; handlers receive it through the nested Handler.
 */
package com.elrorio.inet.ssh.impl.common;

import com.elrorio.inet.ContextEvent;
import com.elrorio.inet.ConnectionContext;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public class ProtocolVersionSentEvent extends ContextEvent
{
    //~ Instance Fields -------------------------------------------------------------------------------------------------------------------------
    private final ProtocolVersion version;

    //~ Constructors ----------------------------------------------------------------------------------------------------------------------------
    public ProtocolVersionSentEvent(ConnectionContext session, ProtocolVersion version)
    {
        super(session);
        // A null version is rejected, so getVersion always returns a value.
        Assert.notNull(version);
        this.version = version;
    }

    //~ Methods ---------------------------------------------------------------------------------------------------------------------------------
    /**
     * Returns the connection, as {@link com.elrorio.inet.ProtocolEvent#getState()} does.
     */
    public ConnectionContext getState()
    {
        return getConnection();
    }

    public ProtocolVersion getVersion()
    {
        return version;
    }

    /**
     * Each handler is cast to Handler, so a handler receiving this event that does not implement
     * it fails with ClassCastException.
     */
    @Override
    protected void accept(EventHandler handler)
    {
        ((Handler)handler).handle(this);
    }

    //~ Inner Interfaces ------------------------------------------------------------------------------------------------------------------------
    public static interface Handler extends EventHandler
    {
        void handle(ProtocolVersionSentEvent event);
    }
}
