/*
 * Forwards every action event from its source to FtpResourcePanel's browseKeyFile, without reading
 * anything from the event.
 */
package com.elrorio.inet.mft.management.client.gui.domain.resources.panels;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class BrowseActionListener implements ActionListener {
    final FtpResourcePanel panel;

    BrowseActionListener(FtpResourcePanel panel) {
        this.panel = panel;
    }

    public void actionPerformed(ActionEvent event) {
        panel.browseKeyFile();
    }
}
