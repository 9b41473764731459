/*
 * Forwards combo box selections to the panel's onSubviewSelected. It skips DESELECTED events, so
 * each selection change notifies the panel once rather than twice.
 */
package com.elrorio.inet.mft.subsystems.authentication.phone.gui;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class SubviewSelectionListener implements ItemListener {

    final PhoneAuthenticationPanel controller;

    SubviewSelectionListener(PhoneAuthenticationPanel controller) {
        this.controller = controller;
    }

    public void itemStateChanged(ItemEvent e) {
        if (e.getStateChange() == ItemEvent.SELECTED) {
            controller.onSubviewSelected();
        }
    }
}
