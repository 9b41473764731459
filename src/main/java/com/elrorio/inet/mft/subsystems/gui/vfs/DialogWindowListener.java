/*
 * Turns a window-closing event on the key selection dialog into KeySelectionDialog.onCancel, so
 * closing the window counts as cancelling.
 */
package com.elrorio.inet.mft.subsystems.gui.vfs;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class DialogWindowListener extends WindowAdapter {

    final KeySelectionDialog dialog;

    DialogWindowListener(KeySelectionDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void windowClosing(WindowEvent event) {
        dialog.onCancel();
    }
}
