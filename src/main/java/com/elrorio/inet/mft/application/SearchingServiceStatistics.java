package com.elrorio.inet.mft.application;

import com.elrorio.inet.mft.subsystems.searching.SearchingService;
import com.elrorio.util.Assert;

/**
 * The search indexing's statistics as a JMX bean: the indexing tasks running and waiting.
 */
public class SearchingServiceStatistics implements SearchingServiceStatisticsMBean {

    private final SearchingService service;

    /**
     * A null service is refused here, so the getters below need no null check.
     */
    public SearchingServiceStatistics(SearchingService service) {
        Assert.notNull(service);
        this.service = service;
    }

    /**
     * Each getter reads the live value from the service on every call; nothing is cached.
     */
    public int getActiveCount() {
        return service.getActiveCount();
    }

    public long getQueueSize() {
        return service.getQueueSize();
    }
}
