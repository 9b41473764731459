/*
 * Base for named connection events. dispatch runs the handlers and then checks the handled mark,
 * and toString joins the name and parameters with one space.
 */
package com.elrorio.inet;

import com.elrorio.util.event.HandleException;

abstract public class NamedEvent2 extends ConnectionEvent2
{
	protected NamedEvent2(ConnectionContext ctx)
	{
		super(ctx);
	}

	@Override
	public void setHandled()
	{
		super.setHandled();
	}

	public void dispatch() throws HandleException
	{
		iterateHandlers();
		assertHandled();
	}

	abstract public String getName();

	abstract public String getParametersString();

	@Override
	public String toString()
	{
		return getName() + " " + getParametersString();
	}
}
