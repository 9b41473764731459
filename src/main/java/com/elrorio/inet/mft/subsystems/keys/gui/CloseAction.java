/*
 * Routes a click on the signature dialog's close button to that dialog's confirm(), which reports
 * the closing to the dialog's registered listener.
 */
package com.elrorio.inet.mft.subsystems.keys.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CloseAction implements ActionListener {

    final SignatureDialog signatureDialog;

    CloseAction(SignatureDialog signatureDialog) {

        this.signatureDialog = signatureDialog;

    }

    public void actionPerformed(ActionEvent e) {

        signatureDialog.confirm();

    }

}
