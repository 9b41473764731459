package com.elrorio.inet.mft.management.client.gui.domain;

import com.elrorio.inet.mft.management.client.gui.events.DataStoreChangedEvent;
import com.elrorio.inet.mft.management.client.gui.events.GroupsUpdateEvent;
import com.elrorio.util.event.EventContext;

import java.awt.event.ActionEvent;

/**
 * Reloads what the views of a domain show: its accounts, its groups and its statistics.
 */
public class RefreshDomainAction extends DomainStatisticsAction {
    public RefreshDomainAction(EventContext context, String domainName) {
        super(context, domainName);
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        new DataStoreChangedEvent(context, domainName).publish();
        new GroupsUpdateEvent(context, domainName).dispatch();
        // The account and group events go out first; the inherited action then reloads the
        // statistics, so all three views are refreshed by one click.
        super.actionPerformed(event);
    }
}
