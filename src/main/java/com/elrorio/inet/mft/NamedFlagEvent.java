/*
 * Lets handlers answer two yes-or-no questions about a named item. fire runs the handlers through
 * iterateHandlers, each of which may set enabled and active, and returns the same event for the
 * caller to read.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/**
 *
 * Event carrying a name and two flags which handlers may set.
 *
 */
public class NamedFlagEvent extends AbstractEvent {

    private String name;
    /**
     * Both flags start false and stay false unless a handler sets them.
     */
    private boolean enabled;
    private boolean active;

    public NamedFlagEvent(EventContext context, String name) {
        super(context);
        Assert.isValidString(name);
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public NamedFlagEvent fire() {
        iterateHandlers();
        return this;
    }

    /**
     * Each handler is cast to RequestEventHandler, so any other handler type fails with
     * ClassCastException.
     */
    protected void accept(EventHandler eventHandler) {
        ((RequestEventHandler)eventHandler).handle(this);
    }
}
