/*
 * Receives the outcome of a controller run: either a chosen variable or a cancellation.
 */
package com.elrorio.inet.mft.subsystems.gui.domain.triggers;

public interface TriggerCallback2 {
    void onCompleted(TriggerController controller, String variable);
    void onCancelled(TriggerController controller);
}
