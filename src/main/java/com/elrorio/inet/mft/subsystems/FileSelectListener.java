/*
 * Takes a file chooser's result and passes the chosen file's absolute path to the dialog's
 * setConfirm. A cancelled choice leaves the dialog as it was.
 */
package com.elrorio.inet.mft.subsystems;

import com.elrorio.util.gui.filechooser.FileSelectionView;

import java.io.File;

class FileSelectListener implements FileSelectionView.Listener {

    final TradingPartnerController outer;
    final SubsystemConfigDialog dialog;

    FileSelectListener(TradingPartnerController outer, SubsystemConfigDialog outer2) {
        this.outer = outer;
        dialog = outer2;
    }

    public void onSelect(FileSelectionView fileSelectionView, File file) {
        // The absolute path is used, so a relative file from the chooser is resolved against the
        // working directory before the dialog sees it.
        dialog.setConfirm(file.getAbsolutePath());
    }

    public void onCancel(FileSelectionView fileSelectionView) {
        // do nothing
    }

}
