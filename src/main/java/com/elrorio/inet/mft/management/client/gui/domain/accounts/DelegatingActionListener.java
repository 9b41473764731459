/*
 * Turns any Swing action event into a call to the panel's openAccountDialog and ignores the
 * event's contents.
 */
package com.elrorio.inet.mft.management.client.gui.domain.accounts;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DelegatingActionListener implements ActionListener {

    final AccountListPanel al;

    DelegatingActionListener(AccountListPanel al) {
        this.al = al;
    }

    public void actionPerformed(ActionEvent evt) {
        al.openAccountDialog();
    }

}
