/*
 * Routes the OK button's action to the dialog's onOk, which hands the dialog to the listener's
 * sign2.
 */
package com.elrorio.inet.mft.subsystems.keys.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class OkActionListener implements ActionListener {

        final KeyRingDialog keyRingDialog;

        OkActionListener(KeyRingDialog keyRingDialog) {
            this.keyRingDialog = keyRingDialog;
        }

        public void actionPerformed(ActionEvent e) {
            keyRingDialog.onOk();
        }
    }
