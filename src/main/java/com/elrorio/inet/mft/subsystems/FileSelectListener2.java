/*
 * File chooser listener that copies the absolute path of the chosen file into the action panel's
 * authentication value; cancelling leaves the panel unchanged.
 */
package com.elrorio.inet.mft.subsystems;

import com.elrorio.util.gui.filechooser.FileSelectionView;

import java.io.File;

class FileSelectListener2 implements FileSelectionView.Listener {

    FileSelectListener2(TradingPartnerController owner, ActionPanel dialog) {
        this.owner = owner;
        this.dialog = dialog;
    }

    public void onSelect(FileSelectionView fileselectionview, File file) {
        // getAbsolutePath resolves a relative File against the current working directory, so the
        // panel receives a full path.
        dialog.setAuthValue(file.getAbsolutePath());
    }

    public void onCancel(FileSelectionView fileselectionview) {
    }

    final ActionPanel dialog;
    final TradingPartnerController owner;
}
