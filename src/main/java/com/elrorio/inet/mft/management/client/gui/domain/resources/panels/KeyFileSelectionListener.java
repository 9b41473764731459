/*
 * Handles the result of a FileSelectionView for AftpReverseProxyPanel: a chosen file's absolute
 * path is written into the panel's username field, and cancelling changes nothing.
 */
package com.elrorio.inet.mft.management.client.gui.domain.resources.panels;

import com.elrorio.util.gui.filechooser.FileSelectionView;

import java.io.File;

class KeyFileSelectionListener implements FileSelectionView.Listener {
    final AftpReverseProxyPanel panel;

    KeyFileSelectionListener(AftpReverseProxyPanel panel) {
        this.panel = panel;
    }

    public void onSelect(FileSelectionView view, File file) {
        panel.username.setText(file.getAbsolutePath());
    }

    public void onCancel(FileSelectionView view) {
    }
}
