/*
 * ActionListener that, whenever its action fires, tells the FtpServicePanel it was built with to
 * re-evaluate its key alias state.
 */
package com.elrorio.inet.mft.management.client.gui.domain.transport.panels;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class RefreshActionListener implements ActionListener {

    final FtpServicePanel panel;

    RefreshActionListener(FtpServicePanel panel) {
        this.panel = panel;
    }

    public void actionPerformed(ActionEvent ae) {
        panel.updateKeyAliasState();
    }
}
