/*
 * Opens SftpResourcePanel2's file selection dialog whenever its source fires an action event,
 * whatever that event carries.
 */
package com.elrorio.inet.mft.management.client.gui.domain.resources.panels;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ReloadActionListener implements ActionListener {
    final SftpResourcePanel2 panel;

    ReloadActionListener(SftpResourcePanel2 panel) {
        this.panel = panel;
    }

    public void actionPerformed(ActionEvent event) {
        panel.showFileSelectionDialog();
    }
}
