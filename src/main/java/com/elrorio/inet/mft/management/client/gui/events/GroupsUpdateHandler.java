package com.elrorio.inet.mft.management.client.gui.events;

import com.elrorio.util.event.EventHandler;

/**
 * Reloads the groups of a domain when they change.
 */
public interface GroupsUpdateHandler extends EventHandler {
    /**
     * Called once for each dispatch() of a GroupsUpdateEvent.
     */
    void reloadGroups(GroupsUpdateEvent event);
}
