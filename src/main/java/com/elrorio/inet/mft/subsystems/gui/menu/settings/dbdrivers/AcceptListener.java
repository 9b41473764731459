/*
 * OK button handler for the driver name dialog; each action calls the dialog's accept, which
 * notifies its current listener.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.settings.dbdrivers;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class AcceptListener implements ActionListener {
    final NameInputDialog dialog;

    AcceptListener(NameInputDialog dialog) {
        this.dialog = dialog;
    }

    public void actionPerformed(ActionEvent e) {
        this.dialog.accept();
    }

}
