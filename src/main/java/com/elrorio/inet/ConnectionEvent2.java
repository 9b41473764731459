/*
 * Base for connection events: stores a ConnectionContext as the event context and casts it back
 * when read.
 */
package com.elrorio.inet;

import com.elrorio.util.event.AbstractEvent;

abstract public class ConnectionEvent2 extends AbstractEvent
{
	protected ConnectionEvent2(ConnectionContext ctx)
	{
		super(ctx);
	}

	public ConnectionContext getConnection()
	{
		return (ConnectionContext) getContext();
	}

	public ConnectionContext getConnectionContext()
	{
		return getConnection();
	}
}
