/*
 * Routes the window's close request to onCloseRequest on the AdministratorDialog2 instance it was
 * created with.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.settings.administrators;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class AdministratorPanelWindowListener extends WindowAdapter {

    final AdministratorDialog2 dialog;

    AdministratorPanelWindowListener(AdministratorDialog2 dialog) {
        this.dialog = dialog;
    }

    public void windowClosing(WindowEvent e) {
        dialog.onCloseRequest();
    }
}
