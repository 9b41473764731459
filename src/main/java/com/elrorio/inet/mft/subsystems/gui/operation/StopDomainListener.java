/*
 * Callback notified when a StopDomainTask finishes or is cancelled.
 */
package com.elrorio.inet.mft.subsystems.gui.operation;

public interface StopDomainListener {

    public void onCompleted(StopDomainTask task);

    public void onCancelled(StopDomainTask task);
}
