/*
 * Routes a window-close request either to the challenge dialog's escape handling or to cancelling
 * the status dialog, depending on which constructor set the target.
 */
package com.elrorio.inet.mft.subsystems;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class WindowCloseListener extends WindowAdapter {
    final StatusDialog statusDialog;

    final ChallengeDialog owner;

    WindowCloseListener(StatusDialog statusDialog){
        this.statusDialog = statusDialog;
        this.owner = null;
    }

    WindowCloseListener(ChallengeDialog owner) {
        this.statusDialog = null;
        this.owner = owner;
    }

    @Override
    public void windowClosing(WindowEvent e) {
        // Each constructor sets exactly one target and leaves the other null.
        if (owner != null) {
            owner.onEscape();
            return;
        }
        statusDialog.cancel();
    }
}
