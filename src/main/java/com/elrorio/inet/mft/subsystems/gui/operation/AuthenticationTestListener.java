/*
 * Callback for an AuthenticationTestTask that ends normally or is cancelled.
 */
package com.elrorio.inet.mft.subsystems.gui.operation;

public interface AuthenticationTestListener {
    void onCompleted(AuthenticationTestTask task);
    void onCancelled(AuthenticationTestTask task);
}
