/*
 * The base for SSH message events bound to a connection. Each message carries a settable numeric
 * id. send() delivers the message by completing a TargetedEvent on the message's connection.
 */
package com.elrorio.inet.ssh.impl.common;

import com.elrorio.inet.NamedEvent2;
import com.elrorio.inet.TargetedEvent;
import com.elrorio.inet.ConnectionContext;

public abstract class SshMsg extends NamedEvent2
{
    //~ Static Fields ---------------------------------------------------------------------------------------------------------------------------
    protected static final int MAX_RAW_DATA_SIZE = 10;

    //~ Instance Fields -------------------------------------------------------------------------------------------------------------------------
    protected long id;

    //~ Constructors ----------------------------------------------------------------------------------------------------------------------------
    protected SshMsg(ConnectionContext session)
    {
        super(session);
    }

    //~ Methods ---------------------------------------------------------------------------------------------------------------------------------
    /**
     * Returns the connection the message belongs to.
     */
    public ConnectionContext getContext() {
        return getConnection();
    }

    public long getId()
    {
        return id;
    }

    public void setId(long id)
    {
        this.id = id;
    }

    public void send()
    {
        try
        {
            // Any exception from complete() is caught here and not rethrown, so send() returns
            // normally either way.
            new TargetedEvent(getConnection(), this).complete();
        }
        catch (Exception e)
        {
        }
    }

    protected int adjustSize(int rawDataSize)
    {
        return Math.min(rawDataSize, MAX_RAW_DATA_SIZE);
    }
}
