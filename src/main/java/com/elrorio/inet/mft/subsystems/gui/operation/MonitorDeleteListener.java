/*
 * Callback pair through which MonitorDeleteTask reports that a monitor deletion finished or was
 * cancelled.
 */
package com.elrorio.inet.mft.subsystems.gui.operation;

public interface MonitorDeleteListener {
	void onCompleted(MonitorDeleteTask log);
	void onCancelled(MonitorDeleteTask log);
}
