/*
 * Treats a close request on a ManagerAccessDialog's window as a cancel by calling fireCancel;
 * because the dialog uses DO_NOTHING_ON_CLOSE, this call is the only effect.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.settings.manageraccess;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class ManagerDialogCloseAdapter extends WindowAdapter {
    final ManagerAccessDialog owner;

    ManagerDialogCloseAdapter(ManagerAccessDialog owner) {
        this.owner = owner;
    }

    @Override
    public void windowClosing(WindowEvent e) {
        owner.fireCancel();
    }

}
