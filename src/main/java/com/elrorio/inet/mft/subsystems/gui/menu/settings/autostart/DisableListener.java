/*
 * Forwards each Disable button action to the panel's disableSelected, which clears the flag of the
 * selected domain.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.settings.autostart;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DisableListener implements ActionListener {

    final AutoStartPanel panel;

    DisableListener(AutoStartPanel panel) {
        this.panel = panel;
    }

    public void actionPerformed(ActionEvent e) {
        panel.disableSelected();
    }
}
