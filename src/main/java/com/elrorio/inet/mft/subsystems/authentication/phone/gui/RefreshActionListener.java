/*
 * Forwards Refresh button clicks to the panel's onRefreshClicked; the field named controller holds
 * that panel, and the event itself is ignored.
 */
package com.elrorio.inet.mft.subsystems.authentication.phone.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class RefreshActionListener implements ActionListener {

    final PhoneAuthenticationPanel controller;

    RefreshActionListener(PhoneAuthenticationPanel controller) {
        this.controller = controller;
    }

    public void actionPerformed(ActionEvent e) {
        controller.onRefreshClicked();
    }
}
