/*
 * Receives the editor dialog's events: icon clicks identified by label name, plus confirmation and
 * cancellation.
 */
package com.elrorio.inet.mft.subsystems.gui.domain.triggers;

public interface TriggerEditorListener {

    void onFieldAction(TriggerEditorDialog dialog, String labelName);

    void onEditorConfirm(TriggerEditorDialog dialog);

    void onEditorCancel(TriggerEditorDialog dialog);
}
