/*
 * Callback for a MonitorStoreTask that ends normally or is cancelled.
 */
package com.elrorio.inet.mft.subsystems.gui.operation;

public interface MonitorStoreListener {
    void onCompleted(MonitorStoreTask task);
    void onCancelled(MonitorStoreTask task);
}
