/*
 * Receives the outcome of a trigger selection: a chosen name or a cancellation.
 */
package com.elrorio.inet.mft.subsystems.gui.domain.triggers;

public interface TriggerCallback {

    void onCompleted(TriggerDialogPresenter presenter, String text);

    void onCancelled(TriggerDialogPresenter presenter);
}
