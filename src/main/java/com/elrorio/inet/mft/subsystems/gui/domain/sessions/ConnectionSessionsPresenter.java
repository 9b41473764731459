/*
 * Drives a SessionsPanel for one domain's connections. open stores the event context, domain name
 * and list, subscribes to DomainStatisticsEvent and fills the panel; unbind drops that
 * subscription and needs open to have run first. Disconnecting one row goes from the panel to the
 * confirmation dialog and then to CloseDomainConnectionTask, whose onStatistics callback removes
 * the row. Disconnect-all reloads the domain's statistics and publishes them as a
 * DomainStatisticsEvent, which returns through onStatisticsChanged to refresh the table.
 */
package com.elrorio.inet.mft.subsystems.gui.domain.sessions;

import com.elrorio.inet.mft.ConnectionStatistics;
import com.elrorio.inet.mft.DomainStatistics;
import com.elrorio.inet.mft.management.client.gui.events.DomainStatisticsEventHandler;
import com.elrorio.inet.mft.management.client.gui.events.DomainStatisticsEvent;
import com.elrorio.inet.mft.subsystems.gui.operation.CloseDomainConnectionTask;
import com.elrorio.inet.mft.subsystems.gui.operation.DomainStatisticsListener;
import com.elrorio.inet.mft.subsystems.gui.operation.DomainStatisticsTask;
import com.elrorio.inet.mft.subsystems.gui.operation.StatisticsListener;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

import java.util.List;

public class ConnectionSessionsPresenter implements DomainStatisticsEventHandler, SessionsPanelListener, SessionDisconnectListener, DomainStatisticsListener, StatisticsListener {
    private final SessionsPanel presenterPanel;
    private final SessionDisconnectDialog disconnectDialog;
    private final DomainStatisticsTask operation;
    private final CloseDomainConnectionTask sessionOperation;

    private EventContext eventContext;

    private String domainName;
    private List<ConnectionStatistics> connections;

    public ConnectionSessionsPresenter(SessionsPanel presenterPanel, SessionDisconnectDialog disconnectDialog, DomainStatisticsTask operation, CloseDomainConnectionTask sessionOperation) {
        Assert.notNull(presenterPanel);
        this.presenterPanel = presenterPanel;
        Assert.notNull(disconnectDialog);
        this.disconnectDialog = disconnectDialog;
        Assert.notNull(operation);
        this.operation = operation;
        Assert.notNull(sessionOperation);
        this.sessionOperation = sessionOperation;
    }

    /**
     * Events for other domains are ignored; before open the domain name is null and equals never
     * matches it.
     */
    public void onStatisticsChanged(DomainStatisticsEvent event) {
        if (event.getName().equals(domainName)) {
            presenterPanel.setConnections(event.getStatistics().getConnectionStatistics());
        }
    }

    public void open(EventContext eventContext, String domainName, List<ConnectionStatistics> connections) {
        Assert.notNull(eventContext);
        this.eventContext = eventContext;
        Assert.notNull(domainName);
        this.domainName = domainName;
        Assert.notNull(connections);
        this.connections = connections;
        // The same context must be used by unbind, which is why it is kept in a field.
        this.eventContext.bind(DomainStatisticsEvent.class, this);
        presenterPanel.setConnections(connections);
        presenterPanel.setListener(this);
    }

    public void unbind() {
        eventContext.unbind(DomainStatisticsEvent.class, this);
    }

    public void onDisconnectAll(SessionsPanel panel) {
        operation.loadStatistics(this, domainName);
    }

    public void onDisconnect(SessionsPanel panel, ConnectionStatistics statistics) {
        disconnectDialog.confirmDisconnect(this, statistics);
    }

    /**
     * Dispatches on the stored context, so this presenter's own onStatisticsChanged, bound in
     * open, receives the new statistics.
     */
    public void onStatisticsLoaded(DomainStatisticsTask task, DomainStatistics statistics) {
        new DomainStatisticsEvent(eventContext, domainName, statistics).dispatch();
    }

    public void onStatisticsCancelled(DomainStatisticsTask task) {
    }

    public void onConfirmed(SessionDisconnectDialog dialog, ConnectionStatistics statistics) {
        sessionOperation.execute(this, domainName, statistics);
    }

    public void onCancelled(SessionDisconnectDialog dialog) {
    }

    /**
     * Removes the closed connection, matched by equals, from the list given to open and pushes
     * that list to the panel. This replaces any list a statistics event set in the meantime, and
     * an unmatched entry leaves the list as it was.
     */
    public void onStatistics(CloseDomainConnectionTask task, ConnectionStatistics statistics) {
        connections.remove(statistics);
        presenterPanel.setConnections(connections);
    }

    public void onConnected(CloseDomainConnectionTask task) {
    }
}
