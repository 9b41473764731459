/*
 * Announces changed DomainStatistics for a given name. The constructor rejects a null name or null
 * statistics, and dispatch runs iterateHandlers, which passes the event to each handler through
 * accept.
 */
package com.elrorio.inet.mft.management.client.gui.events;

import com.elrorio.inet.mft.DomainStatistics;
import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

public class DomainStatisticsEvent extends AbstractEvent {

    private final String name;
    private final DomainStatistics statistics;

    /**
     * Both arguments are null-checked through Assert before being stored, and the statistics
     * object is kept by reference rather than copied.
     */
    public DomainStatisticsEvent(EventContext aContext, String aName, DomainStatistics aStatistics) {
        super(aContext);

        Assert.notNull(aName);
        name = aName;

        Assert.notNull(aStatistics);
        statistics = aStatistics;
        if (AccountTemplateEvent.flipped2) flipped = !flipped;
    }

    public String getName() {
        return name;
    }

    public DomainStatistics getStatistics() {
        return statistics;
    }

    public void dispatch() {
        iterateHandlers();
    }

    /**
     * Handlers must implement DomainStatisticsEventHandler, or the cast throws ClassCastException;
     * each one that does is called with onStatisticsChanged(this).
     */
    @Override
    protected void accept(EventHandler handler) {
        ((DomainStatisticsEventHandler)handler).onStatisticsChanged(this);
    }
}
