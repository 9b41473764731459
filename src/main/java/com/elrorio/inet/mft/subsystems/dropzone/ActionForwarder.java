/*
 * Forwards every action event from the component it is registered on to the dialog's onCancel,
 * without looking at the event.
 */
package com.elrorio.inet.mft.subsystems.dropzone;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ActionForwarder implements ActionListener {
    final DropZoneDialog dialog;

    ActionForwarder(DropZoneDialog dialog) {
        this.dialog = dialog;
    }

    public void actionPerformed(ActionEvent e) {
        this.dialog.onCancel();
    }
}
