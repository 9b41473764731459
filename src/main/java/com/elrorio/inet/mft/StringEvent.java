/*
 * Event that carries a fixed non-null string to StringEventHandler instances. A handler marks the
 * event handled through setHandled, and fire calls iterateHandlers and then assertHandled before
 * returning the event.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

public final class StringEvent extends AbstractEvent {

	private final String value;

	public StringEvent(EventContext eventContext, String value) {
		super(eventContext);
		Assert.notNull(value);
		this.value = value;
	}

	public String getValue() {
		return value;
	}

	/**
	 * Declared public here and only delegates to the superclass.
	 */
	@Override
	public void setHandled() {
		super.setHandled();
	}

	public StringEvent fire() throws HandleException {
		iterateHandlers();
		assertHandled();
		return this;
	}

	/**
	 * Per-handler hook: the cast only succeeds for a StringEventHandler.
	 */
	@Override
	protected void accept(EventHandler eventHandler) {
		((StringEventHandler)eventHandler).handle(this);
	}
}
