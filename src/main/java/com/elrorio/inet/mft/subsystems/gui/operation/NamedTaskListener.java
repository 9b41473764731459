/*
 * Callback told when a LogSearchResultTask starts, with a string, and finishes.
 */
package com.elrorio.inet.mft.subsystems.gui.operation;

public interface NamedTaskListener {
    void onStarted(LogSearchResultTask logSearchResultTask, String s);
    void onFinished(LogSearchResultTask logSearchResultTask);
}
