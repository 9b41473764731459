/*
 * Callbacks that a TestReverseProxyTask calls when it completes or when it is cancelled.
 */
package com.elrorio.inet.mft.subsystems.gui.operation;

public interface TestReverseProxyListener {

    void onCompleted(TestReverseProxyTask testReverseProxyTask);

    void onCancelled(TestReverseProxyTask testReverseProxyTask);
}
