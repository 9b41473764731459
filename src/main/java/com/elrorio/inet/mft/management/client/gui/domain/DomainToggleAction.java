package com.elrorio.inet.mft.management.client.gui.domain;

import com.elrorio.inet.mft.DomainStatistics;
import com.elrorio.inet.mft.management.LoadDomainStatistics;
import com.elrorio.inet.mft.management.ManagementTask;
import com.elrorio.inet.mft.management.StartDomain;
import com.elrorio.inet.mft.management.StopDomain;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;

import java.awt.event.ActionEvent;

/**
 * Starts a stopped domain or stops a running one, then shows its new statistics.
 */
public class DomainToggleAction extends DomainStatisticsAction {
    public DomainToggleAction(EventContext context, String domainName) {
        super(context, domainName);
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        try {
            LoadDomainStatistics load = new LoadDomainStatistics(context, domainName);
            run(load);
            DomainStatistics statistics = load.getDomainStatistics();
            // Missing statistics count as not running, so the domain is started.
            run(statistics != null && statistics.isRunning()
                    ? new StopDomain(context, domainName) : new StartDomain(context, domainName));
            // Each step runs only if the one before succeeded. Any error skips the rest and is
            // reported once.
            refresh();
        } catch (Throwable e) {
            new ErrorEvent(context, e, true).fire();
        }
    }

    private static void run(ManagementTask task) throws Throwable {
        task.run();
        if (task.getError() != null) {
            throw task.getError();
        }
    }
}
