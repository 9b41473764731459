/*
 * Sends a window-close request to notifyCancel, so closing the dialog's window is handled the same
 * way as pressing Cancel.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.settings.connections;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class CancelOnCloseListener extends WindowAdapter {

    final ConnectionDialog dialog;

    CancelOnCloseListener(ConnectionDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void windowClosing(WindowEvent event) {
        dialog.notifyCancel();
    }
}
