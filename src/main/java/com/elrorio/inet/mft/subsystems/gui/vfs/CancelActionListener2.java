/*
 * Sends each action from the selection dialog's Cancel button to SelectionDialog.cancel, ignoring
 * the event's details and holding the dialog given at construction.
 */
package com.elrorio.inet.mft.subsystems.gui.vfs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CancelActionListener2 implements ActionListener {
    final SelectionDialog dialog;

    CancelActionListener2(final SelectionDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void actionPerformed(final ActionEvent e) {
        this.dialog.cancel();
    }
}
