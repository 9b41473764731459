package com.elrorio.inet.mft.management.client.gui.events;

import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/**
 * Tells every bound handler that the data store of a domain has changed.
 */
public class DataStoreChangedEvent extends AbstractEvent {
    private final String domainName;

    public DataStoreChangedEvent(EventContext context, String domainName) {
        super(context);
        // Only a null name is rejected here.
        Assert.notNull(domainName);
        this.domainName = domainName;
    }

    public String getDomainName() {
        return domainName;
    }

    /**
     * Runs accept once for each bound handler.
     */
    public void publish() {
        iterateHandlers();
    }

    /**
     * Every bound handler must implement DataStoreChangedHandler, or the cast fails.
     */
    protected void accept(EventHandler handler) {
        ((DataStoreChangedHandler) handler).onAccountsChanged(this);
    }
}
