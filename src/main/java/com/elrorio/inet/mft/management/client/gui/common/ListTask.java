package com.elrorio.inet.mft.management.client.gui.common;

import com.elrorio.inet.mft.management.GetAccounts;
import com.elrorio.util.event.EventContext;

/**
 * Lists the accounts of a domain from the server, which shows that the domain's data store answers.
 */
public final class ListTask extends BackgroundTask2 {
    public ListTask(EventContext context, String domainName) {
        super(context, domainName, new GetAccounts(context, domainName));
    }

    /**
     * Rethrows what GetAccounts failed with; returns this for chaining.
     */
    public ListTask execute() throws Throwable {
        start();
        assertSuccess();
        return this;
    }
}
