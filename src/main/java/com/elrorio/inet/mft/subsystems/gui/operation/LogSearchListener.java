/*
 * Callback told when a LogSearchTask completes or is cancelled.
 */
package com.elrorio.inet.mft.subsystems.gui.operation;

public interface LogSearchListener {
    void onCompleted(LogSearchTask logSearchTask);
    void onCancelled(LogSearchTask logSearchTask);
}
