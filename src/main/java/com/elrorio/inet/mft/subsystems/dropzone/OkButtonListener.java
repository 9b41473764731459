/*
 * Forwards each OK button press to its DropZoneDialog's onOk, which hands the dialog to the
 * listener's onAdd.
 */
package com.elrorio.inet.mft.subsystems.dropzone;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class OkButtonListener implements ActionListener {

    final DropZoneDialog dialog;

    OkButtonListener(DropZoneDialog dialog) {
        this.dialog = dialog;
    }

    public void actionPerformed(ActionEvent ae) {
        dialog.onOk();
    }
}
