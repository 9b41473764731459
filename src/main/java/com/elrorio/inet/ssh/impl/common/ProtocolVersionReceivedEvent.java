/*
 * An event fired on a connection once the peer's version line has been parsed, carrying that
 * ProtocolVersion to handlers that implement the nested Handler. Both the client and server
 * services fire it before storing the remote version in SessionOptions.
 */
package com.elrorio.inet.ssh.impl.common;

import com.elrorio.inet.ContextEvent;
import com.elrorio.inet.ConnectionContext;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public class ProtocolVersionReceivedEvent extends ContextEvent
{
    //~ Instance Fields -------------------------------------------------------------------------------------------------------------------------
    private final ProtocolVersion version;

    //~ Constructors ----------------------------------------------------------------------------------------------------------------------------
    public ProtocolVersionReceivedEvent(ConnectionContext session, ProtocolVersion remoteVersion)
    {
        super(session);
        // A null version is rejected, so getVersion always returns a value.
        Assert.notNull(remoteVersion);
        this.version = remoteVersion;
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
        void handle(ProtocolVersionReceivedEvent event);
    }
}
