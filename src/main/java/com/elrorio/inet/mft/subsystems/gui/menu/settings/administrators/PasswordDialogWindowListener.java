/*
 * Turns the close request into onWindowClosing, so closing the PasswordDialog window counts as
 * Cancel.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.settings.administrators;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class PasswordDialogWindowListener extends WindowAdapter {

    final PasswordDialog dialog;

    PasswordDialogWindowListener(PasswordDialog dialog) {
        this.dialog = dialog;
    }

    public void windowClosing(WindowEvent e) {
        dialog.onWindowClosing();
    }
}
