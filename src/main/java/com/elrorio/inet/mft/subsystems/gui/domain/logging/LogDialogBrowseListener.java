/*
 * Turns the browse button's action events into LogDialog.onBrowse calls and ignores the event
 * itself; each instance serves one dialog for its whole lifetime.
 */
package com.elrorio.inet.mft.subsystems.gui.domain.logging;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Log save dialog browse listener.
 */
class LogDialogBrowseListener implements ActionListener {

    //Attributes

    final LogDialog owner;

    //Constructors

    LogDialogBrowseListener(LogDialog owner) {
        this.owner = owner;
    }

    //ActionListener implementation

    public void actionPerformed(ActionEvent ignored) {
        owner.onBrowse();
    }
}
