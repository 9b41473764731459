/*
 * Registered on the SelectionDialog OK button by attachListeners, it calls the dialog's confirm
 * method on every click and ignores the event's contents.
 */
package com.elrorio.inet.mft.subsystems.gui.vfs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class OkActionListener2 implements ActionListener {
    final SelectionDialog dialog;

    OkActionListener2(final SelectionDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void actionPerformed(final ActionEvent e) {
        this.dialog.confirm();
    }
}
