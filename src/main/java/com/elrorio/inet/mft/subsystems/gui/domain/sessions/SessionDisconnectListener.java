/*
 * Receives the outcome of SessionDisconnectDialog.confirmDisconnect; onConfirmed carries the
 * connection that was asked about.
 */
package com.elrorio.inet.mft.subsystems.gui.domain.sessions;

import com.elrorio.inet.mft.ConnectionStatistics;

public interface SessionDisconnectListener {
    void onConfirmed(SessionDisconnectDialog dialog, ConnectionStatistics statistics);

    void onCancelled(SessionDisconnectDialog dialog);
}
