/*
 * Callback for a DomainResumeTask that ends normally or is cancelled.
 */
package com.elrorio.inet.mft.subsystems.gui.operation;

public interface DomainResumeListener {
    void onCompleted(DomainResumeTask task);
    void onCancelled(DomainResumeTask task);
}
