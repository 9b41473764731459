package com.elrorio.inet.mft.application;

/**
 * What the server shows of its search indexing over JMX.
 */
public interface SearchingServiceStatisticsMBean {

    /**
     * Number of indexing tasks running now.
     */
    int getActiveCount();

    /**
     * A long, unlike the active count.
     */
    long getQueueSize();
}
