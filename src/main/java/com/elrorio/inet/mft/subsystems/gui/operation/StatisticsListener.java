/*
 * A callback for a CloseDomainConnectionTask. One method receives its ConnectionStatistics, and
 * the other receives the task alone.
 */
package com.elrorio.inet.mft.subsystems.gui.operation;

import com.elrorio.inet.mft.ConnectionStatistics;

public interface StatisticsListener {

    void onStatistics(CloseDomainConnectionTask task, ConnectionStatistics statistics);

    void onConnected(CloseDomainConnectionTask task);
}
