package com.elrorio.inet.mft.management.client.gui.domain.resources.panels;

import com.elrorio.util.gui.filechooser.FileSelectionView;

import java.io.File;

class SftpResourcePanel2 implements FileSelectionView.Listener {
    SftpResourcePanel2(SftpResourcePanel panel) {
        outer = panel;
    }

    public void onSelect(FileSelectionView view, File file) {
        outer.filePathField.setText(file.getAbsolutePath());
    }

    public void onCancel(FileSelectionView view)   {
    }

    final SftpResourcePanel outer;
}
