/*
 * Forwards every action event it receives to the dialog's confirm handler, without looking at the
 * event itself.
 */
package com.elrorio.inet.mft.subsystems;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Handles confirm action.
 */
class ActionHandler implements ActionListener {

    final ChallengeDialog dialog;

    ActionHandler(ChallengeDialog dialog) {
        this.dialog = dialog;
    }

    public void actionPerformed(ActionEvent e) {
        dialog.onConfirm();
    }
}
