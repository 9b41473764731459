package com.elrorio.inet.mft.monitor;

import com.elrorio.inet.mft.common.AbstractDomainEvent;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

/**
 * An event of one of a domain's directory monitors, fired in the domain's context.
 */
public abstract class AbstractDirectoryMonitorEvent extends AbstractDomainEvent {

    /**
     * The monitor is held by reference, so getMonitorName reflects later changes to its name.
     */
    protected final DirectoryMonitor monitor;

    protected AbstractDirectoryMonitorEvent(EventContext context, DirectoryMonitor monitor) {
        super(context);
        Assert.notNull(monitor);
        this.monitor = monitor;
    }

    public DirectoryMonitor getMonitor() {
        return monitor;
    }

    public String getMonitorName() {
        return monitor.getName();
    }
}
