/*
 * Callbacks that a DomainsAutoStartTask calls when it completes or when it is cancelled.
 */
package com.elrorio.inet.mft.subsystems.gui.operation;

public interface DomainsAutoStartListener {
    void onCompleted(DomainsAutoStartTask domainsAutoStartTask);
    void onCancelled(DomainsAutoStartTask domainsAutoStartTask);
}
