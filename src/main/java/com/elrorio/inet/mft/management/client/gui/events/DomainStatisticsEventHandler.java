package com.elrorio.inet.mft.management.client.gui.events;

import com.elrorio.util.event.EventHandler;

/**
 * Takes the statistics of a domain when new ones arrive.
 */
public interface DomainStatisticsEventHandler extends EventHandler {
    /**
     * Called once for each dispatch() of a DomainStatisticsEvent.
     */
    void onStatisticsChanged(DomainStatisticsEvent event);
}
