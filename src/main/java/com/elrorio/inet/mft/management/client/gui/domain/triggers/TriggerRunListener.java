/*
 * Receives the outcome of a TriggerRunner run: completion, or failure with its cause.
 */
package com.elrorio.inet.mft.management.client.gui.domain.triggers;

public interface TriggerRunListener {

    void onCompleted(TriggerRunner source);

    void onFailed(TriggerRunner source, Exception cause);
}
