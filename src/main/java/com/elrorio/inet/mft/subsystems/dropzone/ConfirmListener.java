/*
 * Turns a click on the button it is attached to into a call to confirm() on the owning
 * DropZoneDialog2, which then reports a selection to the listener.
 */
package com.elrorio.inet.mft.subsystems.dropzone;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ConfirmListener implements ActionListener {
    final DropZoneDialog2 owner;

    ConfirmListener(DropZoneDialog2 owner) {
        this.owner = owner;
    }

    public void actionPerformed(ActionEvent e) {
        this.owner.confirm();
    }
}
