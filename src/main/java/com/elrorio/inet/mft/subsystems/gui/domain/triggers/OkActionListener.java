/*
 * Forwards a button press to the owning editor dialog's confirm handler, which reports the
 * confirmation to the dialog's listener.
 */
package com.elrorio.inet.mft.subsystems.gui.domain.triggers;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class OkActionListener implements ActionListener {

    final TriggerEditorDialog dialog;

    OkActionListener(TriggerEditorDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        dialog.onConfirm();
    }
}
