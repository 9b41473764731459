/*
 * Callback notified when a StoreAccountsTask finishes or is cancelled.
 */
package com.elrorio.inet.mft.subsystems.gui.operation;

public interface StoreAccountsListener {

    public void onCompleted(StoreAccountsTask task);

    public void onCancelled(StoreAccountsTask task);
}
