/*
 * Callbacks that a TestLogServiceTask calls when it completes or when it is cancelled.
 */
package com.elrorio.inet.mft.subsystems.gui.operation;

public interface TestLogServiceListener {

    void onCompleted(TestLogServiceTask testLogServiceTask);

    void onCancelled(TestLogServiceTask testLogServiceTask);
}
