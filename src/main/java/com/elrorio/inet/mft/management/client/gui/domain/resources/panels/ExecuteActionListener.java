/*
 * Sends every action event from its source to AftpReverseProxyPanel's browseDirectory; the event
 * object itself is never read.
 */
package com.elrorio.inet.mft.management.client.gui.domain.resources.panels;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ExecuteActionListener implements ActionListener {
    final AftpReverseProxyPanel panel;

    ExecuteActionListener(AftpReverseProxyPanel panel) {
        this.panel = panel;
    }

    public void actionPerformed(ActionEvent event) {
        panel.browseDirectory();
    }
}
