/*
 * Callback for a FailoverSyncTask that ends normally or is cancelled.
 */
package com.elrorio.inet.mft.subsystems.gui.operation;

public interface FailoverSyncListener {
    void onCompleted(FailoverSyncTask task);
    void onCancelled(FailoverSyncTask task);
}
