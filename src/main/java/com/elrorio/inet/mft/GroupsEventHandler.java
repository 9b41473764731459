/*
 * Callback that GroupsEvent.accept invokes; an implementation can answer by calling setGroups.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.event.EventHandler;

public interface GroupsEventHandler extends EventHandler {

    void handle(GroupsEvent groupsEvent);
}
