/*
 * Handles the result of a FileSelectionView: a chosen file's absolute path replaces the text in
 * FtpResourcePanel's keyFileField, and cancelling leaves that field unchanged.
 */
package com.elrorio.inet.mft.management.client.gui.domain.resources.panels;

import com.elrorio.util.gui.filechooser.FileSelectionView;

import java.io.File;

class FileSelectionListener implements FileSelectionView.Listener {
    final FtpResourcePanel panel;

    FileSelectionListener(FtpResourcePanel panel) {
        this.panel = panel;
    }

    public void onSelect(FileSelectionView view, File file) {
        panel.keyFileField.setText(file.getAbsolutePath());
    }

    public void onCancel(FileSelectionView view) {
    }
}
