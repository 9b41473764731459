/*
 * Callback that handlers bound for ResourcesEvent implement.
 */
package com.elrorio.inet.mft.management.client.gui.requests;

import com.elrorio.util.event.EventHandler;

public interface ResourcesHandler extends EventHandler {
    public void handle(ResourcesEvent event);
}
