/*
 * Turns the cancel button's action events into LogDialog.onCancel calls and ignores the event;
 * each instance stays bound to the one dialog passed to its constructor.
 */
package com.elrorio.inet.mft.subsystems.gui.domain.logging;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Log save dialog cancel listener.
 */
class LogDialogCancelListener implements ActionListener {

    //Attributes

    final LogDialog owner;

    //Constructors

    LogDialogCancelListener(LogDialog owner) {
        this.owner = owner;
    }

    //ActionListener implementation

    public void actionPerformed(ActionEvent ignored) {
        owner.onCancel();
    }
}
