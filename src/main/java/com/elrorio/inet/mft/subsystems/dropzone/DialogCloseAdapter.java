/*
 * Forwards the window-closing event of a DropZoneDialog2 to its onClose method; no other window
 * event is handled.
 */
package com.elrorio.inet.mft.subsystems.dropzone;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class DialogCloseAdapter extends WindowAdapter {

    final DropZoneDialog2 dialog;

    DialogCloseAdapter(DropZoneDialog2 dialog) {
        this.dialog = dialog;
    }

    @Override
    public void windowClosing(WindowEvent windowEvent) {
        dialog.onClose();
    }

}
