/*
 * Forwards an action event from its source to the owning FailoverPanel's fireTest method.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.settings.failover;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ReloadListener implements ActionListener {

    final FailoverPanel panel;

    ReloadListener(FailoverPanel panel) {
        this.panel = panel;
    }

    /** {@inheritDoc} */
    public void actionPerformed(ActionEvent e) {
        panel.fireTest();
    }
}
