/*
 * Asks GroupsEventHandler implementations for a Group array. A handler answers through setGroups,
 * which also marks the event handled, and fire then checks that some handler did so.
 */
package com.elrorio.inet.mft;

import com.elrorio.inet.vfs.Group;
import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

public final class GroupsEvent extends AbstractEvent {

    private Group[] groups;


    public GroupsEvent(EventContext context) {

        super(context);
    }


    public Group[] getGroups() {

        return groups;
    }


    public void setGroups(Group[] groups) {

        Assert.notNull(groups);

        this.groups = groups;

        setHandled();
    }


    public GroupsEvent fire() throws HandleException {
        
        iterateHandlers();

        // This check runs after the iteration so that a setGroups call from any handler counts
        // toward it; otherwise it can throw HandleException.
        assertHandled();
        
        return this;
    }


    @Override
    protected void accept(EventHandler handler) {
        
        ((GroupsEventHandler) handler).handle(this);
    }
}
