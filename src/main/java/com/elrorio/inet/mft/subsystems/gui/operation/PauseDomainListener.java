/*
 * Callback notified when a PauseDomainTask finishes or is cancelled.
 */
package com.elrorio.inet.mft.subsystems.gui.operation;

public interface PauseDomainListener {

    public void onCompleted(PauseDomainTask task);

    public void onCancelled(PauseDomainTask task);
}
