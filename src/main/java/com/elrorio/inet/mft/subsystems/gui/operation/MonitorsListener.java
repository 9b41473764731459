/*
 * Callback that receives the monitors fetched by a GetMonitorsTask, or is told it was cancelled.
 */
package com.elrorio.inet.mft.subsystems.gui.operation;

import com.elrorio.inet.mft.monitor.DirectoryMonitor;

public interface MonitorsListener {
    void onCompleted(GetMonitorsTask getMonitorsTask, DirectoryMonitor[] directoryTasks);
    void onCancelled(GetMonitorsTask getMonitorsTask);
}
