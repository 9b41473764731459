package com.elrorio.inet.mft.management.client.gui.events;

import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/**
 * Tells every bound handler that the groups of a domain have changed.
 */
public class GroupsUpdateEvent extends AbstractEvent {
    private final String name;

    public GroupsUpdateEvent(EventContext context, String name) {
        super(context);
        // Only a null name is rejected here.
        Assert.notNull(name);
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void dispatch() {
        iterateHandlers();
    }

    /**
     * Every bound handler must implement GroupsUpdateHandler, or the cast fails.
     */
    protected void accept(EventHandler handler) {
        ((GroupsUpdateHandler) handler).reloadGroups(this);
    }
}
