/*
 * Forwards a Cancel button click to the panel's protected fireCancel, which is reachable because
 * both classes share a package.
 */
package com.elrorio.inet.mft.subsystems.gui.domain.monitor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class MonitorPanelCancelListener implements ActionListener {
    final DirectoryMonitorPanel panel;

    MonitorPanelCancelListener(DirectoryMonitorPanel panel) {
        this.panel = panel;
    }

    public void actionPerformed(ActionEvent e) {
        panel.fireCancel();
    }
}
