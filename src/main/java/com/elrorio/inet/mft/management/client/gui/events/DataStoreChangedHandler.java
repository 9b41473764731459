package com.elrorio.inet.mft.management.client.gui.events;

import com.elrorio.util.event.EventHandler;

/**
 * Reloads what a domain's data store holds when the data store changes.
 */
public interface DataStoreChangedHandler extends EventHandler {
    /**
     * Called once for each publish() of a DataStoreChangedEvent.
     */
    void onAccountsChanged(DataStoreChangedEvent event);
}
