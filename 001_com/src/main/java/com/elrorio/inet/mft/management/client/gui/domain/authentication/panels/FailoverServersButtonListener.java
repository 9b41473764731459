package com.elrorio.inet.mft.management.client.gui.domain.authentication.panels;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class FailoverServersButtonListener implements ActionListener {
    final LdapAuthenticationPanel2 owner;

    FailoverServersButtonListener(LdapAuthenticationPanel2 panel) {
        owner = panel;
    }

    public void actionPerformed(ActionEvent e) {
        owner.showFailoverDialog();
    }
}
