/*
 * Turns a click on the button it is attached to into a call to cancel() on the owning
 * DropZoneDialog2, which then reports a deselection to the listener.
 */
package com.elrorio.inet.mft.subsystems.dropzone;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CancelListener implements ActionListener {
    final DropZoneDialog2 owner;

    CancelListener(DropZoneDialog2 owner) {
        this.owner = owner;
    }

    public void actionPerformed(ActionEvent e) {
        this.owner.cancel();
    }
}
