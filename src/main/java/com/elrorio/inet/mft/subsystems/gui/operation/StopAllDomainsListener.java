/*
 * Callback notified when a StopAllDomainsTask finishes or is cancelled.
 */
package com.elrorio.inet.mft.subsystems.gui.operation;

public interface StopAllDomainsListener {

    public void onCompleted(StopAllDomainsTask task);

    public void onCancelled(StopAllDomainsTask task);
}
