/*
 * Routes each click of a MessageDialog2's OK button to notifyConfirm, which reports onAdded to the
 * dialog's stored listener.
 */
package com.elrorio.inet.mft.subsystems.gui.domain.triggers;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class OkActionListener2 implements ActionListener {

    private final MessageDialog2 dialog;

    OkActionListener2(MessageDialog2 dialog) {
        this.dialog = dialog;
    }

    public void actionPerformed(ActionEvent evt) {
        dialog.notifyConfirm();
    }

}
