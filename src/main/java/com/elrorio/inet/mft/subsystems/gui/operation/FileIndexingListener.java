/*
 * Callback told when a StartFileIndexingTask completes or is cancelled.
 */
package com.elrorio.inet.mft.subsystems.gui.operation;

public interface FileIndexingListener {
    void onCompleted(StartFileIndexingTask startFileIndexingTask);
    void onCancelled(StartFileIndexingTask startFileIndexingTask);
}
