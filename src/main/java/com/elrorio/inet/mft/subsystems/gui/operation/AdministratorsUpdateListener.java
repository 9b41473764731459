/*
 * Callback for an AdministratorsUpdateTask that ends normally or is cancelled.
 */
package com.elrorio.inet.mft.subsystems.gui.operation;

public interface AdministratorsUpdateListener {
    void onCompleted(AdministratorsUpdateTask task);
    void onCancelled(AdministratorsUpdateTask task);
}
