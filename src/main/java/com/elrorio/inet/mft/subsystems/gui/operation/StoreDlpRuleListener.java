/*
 * Callback notified when a StoreDlpRuleTask finishes or is cancelled.
 */
package com.elrorio.inet.mft.subsystems.gui.operation;

public interface StoreDlpRuleListener {

    public void onCompleted(StoreDlpRuleTask task);

    public void onCancelled(StoreDlpRuleTask task);
}
