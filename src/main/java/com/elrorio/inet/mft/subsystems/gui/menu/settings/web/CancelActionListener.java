/*
 * Relays a press of the Cancel button to the owning dialog's onCancel, which then notifies the
 * listener that was given to show.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.settings.web;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CancelActionListener implements ActionListener {

    private final LocaleSelectionDialog dialog;

    CancelActionListener(LocaleSelectionDialog dialog) {
        this.dialog = dialog;
    }

    public void actionPerformed(ActionEvent event) {
        dialog.onCancel();
    }
}
