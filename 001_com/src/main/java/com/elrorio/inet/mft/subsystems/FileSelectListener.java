package com.elrorio.inet.mft.subsystems;

import com.elrorio.util.gui.filechooser.FileSelectionView;

import java.io.File;

class FileSelectListener implements FileSelectionView.Listener {

    final FileBrowseAction outer;
    final SubsystemConfigDialog dialog;

    FileSelectListener(FileBrowseAction outer, SubsystemConfigDialog outer2) {
        this.outer = outer;
        dialog = outer2;
    }

    public void onSelect(FileSelectionView fileSelectionView, File file) {
        dialog.setConfirm(file.getAbsolutePath());
    }

    public void onCancel(FileSelectionView fileSelectionView) {
        // do nothing
    }

}
