/*
 * Callback for ServerStatisticsTask that receives the fetched ServerStatistics on success, or
 * notice of cancellation.
 */
package com.elrorio.inet.mft.subsystems.gui.operation;

import com.elrorio.inet.mft.ServerStatistics;

public interface ServerStatisticsListener {

    public void onCompleted(ServerStatisticsTask task, ServerStatistics statistics);

    public void onCancelled(ServerStatisticsTask task);
}
