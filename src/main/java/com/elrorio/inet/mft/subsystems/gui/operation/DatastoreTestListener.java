/*
 * Callback for a DatastoreTestTask that ends normally or is cancelled.
 */
package com.elrorio.inet.mft.subsystems.gui.operation;

public interface DatastoreTestListener {
    void onCompleted(DatastoreTestTask task);
    void onCancelled(DatastoreTestTask task);
}
