/*
 * Receives the sessions panel's button actions; onDisconnect carries the connection at the
 * selected row.
 */
package com.elrorio.inet.mft.subsystems.gui.domain.sessions;

import com.elrorio.inet.mft.ConnectionStatistics;

public interface SessionsPanelListener {
    void onDisconnectAll(SessionsPanel panel);

    void onDisconnect(SessionsPanel panel, ConnectionStatistics statistics);
}
