/*
 * A window listener that passes the closing of the owning LdapServerDialog's window to that
 * dialog's onWindowClosing method.
 */
package com.elrorio.inet.mft.management.client.gui.domain.authentication.panels;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class PanelWindowClosingAdapter extends WindowAdapter {

    final LdapServerDialog owner;

    PanelWindowClosingAdapter(LdapServerDialog owner) {
        this.owner = owner;
    }

    @Override
    public void windowClosing(WindowEvent we) {
        owner.onWindowClosing();
    }
}
