/*
 * Callback for a ServiceReinstallTask that ends normally or is cancelled.
 */
package com.elrorio.inet.mft.subsystems.gui.operation;

public interface ServiceReinstallListener {
    void onCompleted(ServiceReinstallTask task);
    void onCancelled(ServiceReinstallTask task);
}
