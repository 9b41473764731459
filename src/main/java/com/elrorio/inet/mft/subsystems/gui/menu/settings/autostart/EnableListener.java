/*
 * Forwards each Enable button action to the panel's enableSelected, which sets the flag of the
 * selected domain.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.settings.autostart;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class EnableListener implements ActionListener {

    final AutoStartPanel panel;

    EnableListener(AutoStartPanel panel) {
        this.panel = panel;
    }

    public void actionPerformed(ActionEvent e) {
        panel.enableSelected();
    }
}
