package com.elrorio.inet.mft.subsystems;

import com.elrorio.util.gui.filechooser.FileSelectionView;

import java.io.File;

class FileSelectListener2 implements FileSelectionView.Listener {

    FileSelectListener2(PathSelectionHelper owner, ActionPanel dialog) {
        this.owner = owner;
        this.dialog = dialog;
    }

    public void onSelect(FileSelectionView fileselectionview, File file) {
        dialog.setFilePath(file.getAbsolutePath());
    }

    public void onCancel(FileSelectionView fileselectionview) {
    }

    final ActionPanel dialog;
    final PathSelectionHelper owner;
}
