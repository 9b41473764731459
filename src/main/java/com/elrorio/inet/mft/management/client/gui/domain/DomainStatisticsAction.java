package com.elrorio.inet.mft.management.client.gui.domain;

import com.elrorio.inet.mft.DomainStatistics;
import com.elrorio.inet.mft.management.LoadDomainStatistics;
import com.elrorio.inet.mft.management.client.gui.events.DomainStatisticsEvent;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Loads the statistics of a domain from the server and hands them to the views that show them.
 */
public class DomainStatisticsAction extends AbstractAction {
    protected final EventContext context;
    protected final String domainName;

    public DomainStatisticsAction(EventContext context, String domainName) {
        Assert.notNull(context);
        this.context = context;
        Assert.notNull(domainName);
        this.domainName = domainName;
    }

    /**
     * Failures become an ErrorEvent instead of propagating out of the Swing listener.
     */
    public void actionPerformed(ActionEvent event) {
        try {
            refresh();
        } catch (Throwable e) {
            new ErrorEvent(context, e, true).fire();
        }
    }

    /**
     * Runs on the calling thread. The event is dispatched only when the load succeeded. The
     * statistics are also returned, for subclasses.
     */
    protected DomainStatistics refresh() throws Throwable {
        LoadDomainStatistics task = new LoadDomainStatistics(context, domainName);
        task.run();
        if (task.getError() != null) {
            throw task.getError();
        }
        DomainStatistics statistics = task.getDomainStatistics();
        new DomainStatisticsEvent(context, domainName, statistics).dispatch();
        return statistics;
    }
}
