/*
 * Button listener that forwards every action event to the panel's signSelectedKey method and
 * ignores the event itself.
 */
package com.elrorio.inet.mft.management.client.gui.keymanager.pgp;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ExportKeyListener implements ActionListener {

    final PgpKeyManagerPanel panel;

    ExportKeyListener(PgpKeyManagerPanel panel) {
        this.panel = panel;
    }

    public void actionPerformed(ActionEvent e) {
        panel.signSelectedKey();
    }
}
