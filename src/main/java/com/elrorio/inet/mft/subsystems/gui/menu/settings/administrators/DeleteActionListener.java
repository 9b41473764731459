/*
 * Forwards a Delete button press to the panel, which does nothing unless a row is selected and
 * then asks its listener.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.settings.administrators;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DeleteActionListener implements ActionListener {

    final AdministratorsPanel panel;

    DeleteActionListener(AdministratorsPanel panel) {
        this.panel = panel;
    }

    public void actionPerformed(ActionEvent e) {
        panel.deleteAdministrator();
    }
}
