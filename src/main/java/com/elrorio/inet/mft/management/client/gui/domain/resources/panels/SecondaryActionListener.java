/*
 * Passes every action event from its source on to AftpReverseProxyPanel's onChanged; the event's
 * contents are ignored.
 */
package com.elrorio.inet.mft.management.client.gui.domain.resources.panels;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SecondaryActionListener implements ActionListener {
    final AftpReverseProxyPanel panel;

    SecondaryActionListener(AftpReverseProxyPanel panel) {
        this.panel = panel;
    }

    public void actionPerformed(ActionEvent event) {
        panel.onChanged();
    }
}
