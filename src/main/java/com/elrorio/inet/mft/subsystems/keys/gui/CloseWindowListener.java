/*
 * Calls dismiss on the SignatureDialog it was given whenever the user tries to close that dialog's
 * window.
 */
package com.elrorio.inet.mft.subsystems.keys.gui;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class CloseWindowListener extends WindowAdapter {

        final SignatureDialog signatureDialog;

        CloseWindowListener(SignatureDialog signatureDialog) {
            this.signatureDialog = signatureDialog;
        }

        public void windowClosing(WindowEvent e) {
            signatureDialog.dismiss();
        }
    }
