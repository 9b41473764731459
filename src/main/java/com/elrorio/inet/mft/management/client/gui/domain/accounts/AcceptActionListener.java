/*
 * Forwards a click on the confirmation dialog's OK button to that dialog's accept method, which
 * notifies its registered listener.
 */
package com.elrorio.inet.mft.management.client.gui.domain.accounts;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class AcceptActionListener
implements ActionListener {
    final ConfirmDialog owner;

    AcceptActionListener(ConfirmDialog confirmDialog) {
        this.owner = confirmDialog;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        this.owner.accept();
    }
}
