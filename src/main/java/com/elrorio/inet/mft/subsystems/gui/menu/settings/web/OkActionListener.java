/*
 * Relays a press of the OK button to the owning dialog's onOk, which forwards it to the listener
 * given to show.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.settings.web;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class OkActionListener implements ActionListener {

    private final LocaleSelectionDialog dialog;

    OkActionListener(LocaleSelectionDialog dialog) {
        this.dialog = dialog;
    }

    public void actionPerformed(ActionEvent event) {
        dialog.onOk();
    }

}
