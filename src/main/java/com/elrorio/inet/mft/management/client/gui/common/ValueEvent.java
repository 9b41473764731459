/*
 * Event that asks registered handlers for a named value. dispatch passes the event to handlers
 * through iterateHandlers, and a handler answers with setValue, which stores the value and marks
 * the event as handled.
 */
package com.elrorio.inet.mft.management.client.gui.common;

import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

public class ValueEvent extends AbstractEvent {
    private final String name;

    private String value;

    public ValueEvent(EventContext context, String name) {
        super(context);

        Assert.notNull(name);

        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * Stays null until some handler calls setValue.
     */
    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        Assert.notNull(value);

        this.value = value;
        setHandled();
    }

    public ValueEvent dispatch() {
        iterateHandlers();
        return this;
    }

    @Override
    protected void accept(EventHandler eventHandler) {
        ((ValueEventHandler) eventHandler).handleValue(this);
    }
}
