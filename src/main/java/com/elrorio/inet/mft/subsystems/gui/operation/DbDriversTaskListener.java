/*
 * Callbacks that a SetDbDriversTask calls when it completes or when it is cancelled.
 */
package com.elrorio.inet.mft.subsystems.gui.operation;

public interface DbDriversTaskListener {
    void onCompleted(SetDbDriversTask setDbDriversTask);
    void onCancelled(SetDbDriversTask setDbDriversTask);
}
