package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

/**
 * Asks the server for the descriptors of its domains.
 */
public class DomainNamesEvent {
    private final EventContext context;
    /**
     * Starts as an empty array, so callers see no domains rather than null before dispatch.
     */
    private DomainDescriptor[] domainDescriptors = new DomainDescriptor[0];

    public DomainNamesEvent(EventContext context) {
        Assert.notNull(context);
        this.context = context;
    }

    public DomainNamesEvent dispatch() throws Throwable {
        // If the task fails, the exception propagates and the previous descriptors are kept.
        domainDescriptors = new DomainListTask(context).open().getDomains();
        return this;
    }

    public DomainDescriptor[] getDomainDescriptors() {
        return domainDescriptors;
    }
}
