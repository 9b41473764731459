/*
 * Receives the editor dialog when the user confirms it or cancels it.
 */
package com.elrorio.inet.mft.subsystems.gui.domain.dlp;

public interface RuleEditorListener2 {

    void onConfirm(RuleEditorDialog editorDialog);

    void onCancel(RuleEditorDialog editorDialog);

}
