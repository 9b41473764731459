/*
 * Forwards Submit button clicks to the panel's onSubmitClicked; the field named controller holds
 * that panel, and the event is ignored.
 */
package com.elrorio.inet.mft.subsystems.authentication.phone.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SubmitActionListener implements ActionListener {

    final PhoneAuthenticationPanel controller;

    SubmitActionListener(PhoneAuthenticationPanel controller) {
        this.controller = controller;
    }

    public void actionPerformed(ActionEvent e) {
        controller.onSubmitClicked();
    }
}
