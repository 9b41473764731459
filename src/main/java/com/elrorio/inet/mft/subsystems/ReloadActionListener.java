/*
 * Action listener that ignores the event's details and has the action panel fire a reset on every
 * action it receives.
 */
package com.elrorio.inet.mft.subsystems;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ReloadActionListener implements ActionListener {

    final ActionPanel panel;

    ReloadActionListener(ActionPanel panel) {
        this.panel = panel;
    }

    public void actionPerformed(ActionEvent event) {
        panel.fireReset();
    }
}
