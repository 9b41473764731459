/*
 * Forwards an action event to the owning dialog's fireCancel, which passes the dialog to its
 * listener's onCancel; ManagerAccessDialog attaches it to the cancel button.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.settings.manageraccess;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CancelActionListener implements ActionListener {

    final ManagerAccessDialog owner;

    CancelActionListener(ManagerAccessDialog owner) {
        this.owner = owner;
    }

    public void actionPerformed(ActionEvent e) {
        owner.fireCancel();
    }

}
