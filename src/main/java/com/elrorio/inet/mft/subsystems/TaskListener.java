/*
 * Notified with the StatusDialog concerned when a task starts and when it stops.
 */
package com.elrorio.inet.mft.subsystems;

public interface TaskListener {

    public void onTaskStarted(StatusDialog statusDialog);

    public void onTaskStopped(StatusDialog statusDialog);
}
