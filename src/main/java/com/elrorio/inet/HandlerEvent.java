/*
 * Connection event that asks its handlers to supply a NamedEvent2. Calling setEvent also marks the
 * event handled, which is what dispatch checks after running the handlers.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

public class HandlerEvent extends ConnectionEvent2
{
	private NamedEvent2 event;

	public HandlerEvent(ConnectionContext ctx)
	{
		super(ctx);
	}

	public NamedEvent2 getEvent()
	{
		return event;
	}

	public void setEvent(NamedEvent2 event)
	{
		Assert.notNull(event);
		this.event = event;
		setHandled();
	}

	public HandlerEvent dispatch() throws HandleException
	{
		iterateHandlers();
		assertHandled();
		return this;
	}

	@Override
	protected void accept(EventHandler handler)
	{
		// Every registered handler must be a HandlerEventHandler, or this cast throws
		// ClassCastException.
		HandlerEventHandler h = (HandlerEventHandler) handler;
		h.handle(this);
	}
}
