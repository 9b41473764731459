/*
 * Sends the name dialog's window-close button down the same cancel path as the Cancel button,
 * because the dialog does nothing on close.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.settings.dbdrivers;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class DialogCloseListener extends WindowAdapter {
    final NameInputDialog dialog;

    DialogCloseListener(NameInputDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void windowClosing(WindowEvent e) {
        this.dialog.cancel();
    }
}
