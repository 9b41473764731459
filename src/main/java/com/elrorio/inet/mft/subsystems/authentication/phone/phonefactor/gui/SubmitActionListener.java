/*
 * Forwards each action event from the button it is attached to to PhoneFactorPanel.onSubmit,
 * without looking at the event itself.
 */
package com.elrorio.inet.mft.subsystems.authentication.phone.phonefactor.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SubmitActionListener implements ActionListener {
    final PhoneFactorPanel panel;

    SubmitActionListener(PhoneFactorPanel panel) {
        this.panel = panel;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        panel.onSubmit();
    }
}
