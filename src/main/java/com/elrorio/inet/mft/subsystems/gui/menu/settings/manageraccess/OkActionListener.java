/*
 * Forwards the OK button's action event to the owning dialog's fireAccept, which passes the dialog
 * to its listener's onAccept.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.settings.manageraccess;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class OkActionListener implements ActionListener {

    final ManagerAccessDialog owner;

    OkActionListener(ManagerAccessDialog owner) {
        this.owner = owner;
    }

    public void actionPerformed(ActionEvent e) {
        owner.fireAccept();
    }

}
