/*
 * Callback notified when a NewLogSearchTask finishes or is cancelled.
 */
package com.elrorio.inet.mft.subsystems.gui.operation;

public interface NewLogSearchListener {

    public void onCompleted(NewLogSearchTask task);

    public void onCancelled(NewLogSearchTask task);
}
