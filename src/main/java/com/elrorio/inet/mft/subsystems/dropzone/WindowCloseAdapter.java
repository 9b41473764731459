/*
 * Forwards the window-closing event of a DropZoneDialog to its onClose method; no other window
 * event is handled.
 */
package com.elrorio.inet.mft.subsystems.dropzone;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class WindowCloseAdapter extends WindowAdapter {

    final DropZoneDialog dialog;

    WindowCloseAdapter(DropZoneDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void windowClosing(WindowEvent windowEvent) {
        dialog.onClose();
    }

}
