/*
 * Callbacks a DlpEditorDialog owner implements. Each method receives the dialog, so one listener
 * can serve several dialogs.
 */
package com.elrorio.inet.mft.subsystems.gui.vfs;

public interface EntryListener {

    void onAddFolder(DlpEditorDialog dialog);

    void onKeyProviderRequested(DlpEditorDialog dialog);

    void onDlpEditRequested(DlpEditorDialog dialog);

    void onPermissionsRequested(DlpEditorDialog dialog);

    void onVariableRequested(DlpEditorDialog dialog);

    void onFormApplied(DlpEditorDialog dialog);

    void onClose(DlpEditorDialog dialog);

}
