/*
 * Routes a button's action to the owning credentials dialog's cancel handler without looking at
 * the event.
 */
package com.elrorio.inet.mft.management.client.gui.domain.authentication.panels;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SecondaryActionListener implements ActionListener {

    final CredentialsDialog owner;

    SecondaryActionListener(CredentialsDialog dialog) {
        owner = dialog;
    }

    public void actionPerformed(ActionEvent e) {
        owner.onCancel();
    }
}
