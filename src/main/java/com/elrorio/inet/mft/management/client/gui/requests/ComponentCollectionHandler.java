/*
 * Callback that handlers bound for ComponentCollectionEvent implement.
 */
package com.elrorio.inet.mft.management.client.gui.requests;

import com.elrorio.util.event.EventHandler;

public interface ComponentCollectionHandler extends EventHandler {
    public void handle(ComponentCollectionEvent event);
}
