/*
 * Routes the edit dialog's window-close button to its onCancel, so closing the window goes through
 * the dialog's cancel handling.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.settings.dbdrivers;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class DriverEditCloseListener extends WindowAdapter {
    final DriverEditDialog dialog;

    DriverEditCloseListener(DriverEditDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void windowClosing(WindowEvent e) {
        this.dialog.onCancel();
    }
}
