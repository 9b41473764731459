/*
 * Callback told when a StartDomainTask completes or is cancelled.
 */
package com.elrorio.inet.mft.subsystems.gui.operation;

public interface StartDomainListener {
    void onCompleted(StartDomainTask startDomainTask);
    void onCancelled(StartDomainTask startDomainTask);
}
