/*
 * Forwards every action event from the component it is registered on to the panel's fireAccept,
 * without looking at the event.
 */
package com.elrorio.inet.mft.subsystems;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class UpdateActionListener implements ActionListener {

    final ActionPanel panel;

    UpdateActionListener(ActionPanel panel) {
        this.panel = panel;
    }

    public void actionPerformed(ActionEvent e) {
        panel.fireAccept();
    }

}
