package com.elrorio.inet.mft.subsystems.gui.vfs;

public interface EntryListener {

    void onAddFolder(DlpEditorDialog dialog);

    void onAddFile(DlpEditorDialog dialog);

    void onRemove(DlpEditorDialog dialog);

    void onRename(DlpEditorDialog dialog);

    void onMoveUp(DlpEditorDialog dialog);

    void onMoveDown(DlpEditorDialog dialog);

    void onClose(DlpEditorDialog dialog);

}
