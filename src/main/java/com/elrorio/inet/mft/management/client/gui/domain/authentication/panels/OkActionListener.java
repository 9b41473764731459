package com.elrorio.inet.mft.management.client.gui.domain.authentication.panels;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Listens to the pressed OK button and performs the confirmation operation.
 */

class OkActionListener implements ActionListener {

    final LdapServerDialog dialog;

    OkActionListener(LdapServerDialog dialog) {
        this.dialog = dialog;
    }

    public void actionPerformed(ActionEvent ae) {
        dialog.onOkPressed();
    }
}
