package com.elrorio.inet.mft.subsystems;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class WindowCloseListener extends WindowAdapter {
    final StatusDialog statusDialog;

    WindowCloseListener(StatusDialog statusDialog){
        this.statusDialog = statusDialog;
    }

    @Override
    public void windowClosing(WindowEvent e) {
        // Closing the window cancels the dialog, so closing and pressing cancel have the same
        // effect.
        statusDialog.cancel();
    }
}
