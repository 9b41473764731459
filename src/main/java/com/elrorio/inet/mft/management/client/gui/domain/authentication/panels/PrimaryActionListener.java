/*
 * Routes a button's action to the owning credentials dialog's confirm handler without looking at
 * the event.
 */
package com.elrorio.inet.mft.management.client.gui.domain.authentication.panels;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class PrimaryActionListener implements ActionListener {

    final CredentialsDialog owner;

    PrimaryActionListener(CredentialsDialog dialog) {
        owner = dialog;
    }

    public void actionPerformed(ActionEvent e) {
        owner.onConfirm();
    }
}
