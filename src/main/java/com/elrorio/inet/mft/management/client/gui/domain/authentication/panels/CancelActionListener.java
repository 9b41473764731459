package com.elrorio.inet.mft.management.client.gui.domain.authentication.panels;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Listens to the pressed cancel button and performs the cancellation operation.
 */

class CancelActionListener implements ActionListener {

    final LdapServerDialog dialog;

    CancelActionListener(LdapServerDialog dialog) {
        this.dialog = dialog;
    }

    public void actionPerformed(ActionEvent e) {
        dialog.onCancelPressed();
    }
}
