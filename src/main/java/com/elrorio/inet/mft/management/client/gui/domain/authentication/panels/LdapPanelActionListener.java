package com.elrorio.inet.mft.management.client.gui.domain.authentication.panels;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Listens for actions on the LDAP authentication panel that open the failover servers dialog.
 *
 */
class LdapPanelActionListener implements ActionListener {
    final LdapAuthenticationPanel2 panel;

    /**
     * Constructs this action listener with the specified authentication panel instance, to be listened.
     *
     * @param panel the authentication panel to be listened
     */
    LdapPanelActionListener(LdapAuthenticationPanel2 panel) {
        this.panel = panel;
    }

    /**
     * Shows the dialog used to configure server failover.
     *
     * @param evt the action event
     */
    public void actionPerformed(ActionEvent evt) {
        panel.showFailoverDialog();
    }
}
