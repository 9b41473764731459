/*
 * Event asking handlers for the groups under a name; setGroups records the answer and marks the
 * event handled.
 */
package com.elrorio.inet.mft.management.client.gui.requests;

import com.elrorio.inet.vfs.Group;
import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

public class GroupsEvent extends AbstractEvent {
    private final String name;
    private Group[] groups;

    public GroupsEvent(EventContext context, String name) {
        super(context);
        Assert.notNull(name);
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * Null until a handler calls setGroups.
     */
    public Group[] getGroups() {
        return groups;
    }

    public void setGroups(Group[] groups) {
        Assert.notNull(groups);
        this.groups = groups;
        setHandled();
    }

    /**
     * Callers can check this after dispatch, because getGroups returns null when no handler
     * answered.
     */
    public boolean isHandled() {
        return super.isHandled();
    }

    /**
     * Runs the handlers without a handled check; see isHandled.
     */
    public GroupsEvent dispatch() {
        iterateHandlers();
        return this;
    }

    protected void accept(EventHandler handler) {
        ((GroupsHandler)handler).handle(this);
    }
}
