/*
 * Forwards every button press to the owning LDAP panel's failover dialog opener and ignores the
 * event's details.
 */
package com.elrorio.inet.mft.management.client.gui.domain.authentication.panels;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class FailoverButtonListener implements ActionListener {

    final LdapAuthenticationPanel owner;

    FailoverButtonListener(LdapAuthenticationPanel panel) {
        owner = panel;
    }

    public void actionPerformed(ActionEvent e) {
        owner.openFailoverDialog();
    }
}
