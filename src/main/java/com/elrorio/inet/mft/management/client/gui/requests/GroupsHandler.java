/*
 * Callback that handlers bound for GroupsEvent implement.
 */
package com.elrorio.inet.mft.management.client.gui.requests;

import com.elrorio.util.event.EventHandler;

public interface GroupsHandler extends EventHandler {
    public void handle(GroupsEvent event);
}
