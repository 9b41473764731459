/*
 * Callback for a ServiceBatchUpdateTask that ends normally or is cancelled.
 */
package com.elrorio.inet.mft.subsystems.gui.operation;

public interface ServiceBatchUpdateListener {
    void onCompleted(ServiceBatchUpdateTask task);
    void onCancelled(ServiceBatchUpdateTask task);
}
