/*
 * Callback told when a StartAllDomainsTask completes or is cancelled.
 */
package com.elrorio.inet.mft.subsystems.gui.operation;

public interface StartAllDomainsListener {
    void onCompleted(StartAllDomainsTask startAllDomainsTask);
    void onCancelled(StartAllDomainsTask startAllDomainsTask);
}
