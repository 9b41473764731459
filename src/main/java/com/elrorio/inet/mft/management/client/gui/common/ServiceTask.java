package com.elrorio.inet.mft.management.client.gui.common;

import com.elrorio.inet.mft.management.StopDomain;
import com.elrorio.util.event.EventContext;

/**
 * Stops a running domain on the server, so that its services can be changed.
 */
class ServiceTask extends BackgroundTask2 {
    ServiceTask(EventContext context, String domainName) {
        super(context, domainName, new StopDomain(context, domainName));
    }

    /**
     * Runs the stop job and then calls assertSuccess, so the caller only continues past that
     * check.
     */
    public void execute() throws Throwable {
        start();
        assertSuccess();
    }
}
