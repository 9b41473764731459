package com.elrorio.inet.mft.management.client.gui.common;

import com.elrorio.inet.mft.DomainStatistics;
import com.elrorio.inet.mft.management.LoadDomainStatistics;
import com.elrorio.util.event.EventContext;

/**
 * Loads the statistics of a domain from the server.
 */
class StatisticsTask extends BackgroundTask2 {
    StatisticsTask(EventContext context, String domainName) {
        super(context, domainName, new LoadDomainStatistics(context, domainName));
    }

    /**
     * Returns itself so a call can chain, as in request().getStatistics().
     */
    public StatisticsTask request() throws Throwable {
        start();
        assertSuccess();
        return this;
    }

    public DomainStatistics getStatistics() {
        // Only meaningful after request. The cast always holds, because the constructor passes a
        // LoadDomainStatistics.
        return ((LoadDomainStatistics) job).getDomainStatistics();
    }
}
