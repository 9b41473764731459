/*
 * Passes each OK-button action event to LogDialog.onSave and discards the event; each instance is
 * tied to one dialog, which it holds in a final field.
 */
package com.elrorio.inet.mft.subsystems.gui.domain.logging;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Log save dialog accept listener.
 */
class LogDialogSaveListener implements ActionListener {

    //Parent

    final LogDialog owner;

    //Constructor

    LogDialogSaveListener(LogDialog owner) {
        this.owner = owner;
    }

    public void actionPerformed(ActionEvent ignored) {
        owner.onSave();
    }
}
