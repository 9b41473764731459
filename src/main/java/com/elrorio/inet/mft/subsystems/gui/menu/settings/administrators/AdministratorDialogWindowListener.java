/*
 * Turns the dialog window's close request into onWindowClosing, so closing the window counts as
 * Cancel.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.settings.administrators;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class AdministratorDialogWindowListener extends WindowAdapter {

    final AdministratorDialog dialog;

    AdministratorDialogWindowListener(AdministratorDialog dialog) {
        this.dialog = dialog;
    }

    public void windowClosing(WindowEvent e) {
        dialog.onWindowClosing();
    }
}
