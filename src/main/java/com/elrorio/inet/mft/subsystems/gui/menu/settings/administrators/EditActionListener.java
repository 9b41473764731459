/*
 * Forwards an Edit button press to the panel, which passes the selected administrator, if any, to
 * its listener.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.settings.administrators;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class EditActionListener implements ActionListener {

    final AdministratorsPanel panel;

    EditActionListener(AdministratorsPanel panel) {
        this.panel = panel;
    }

    public void actionPerformed(ActionEvent e) {
        panel.editAdministrator();
    }
}
