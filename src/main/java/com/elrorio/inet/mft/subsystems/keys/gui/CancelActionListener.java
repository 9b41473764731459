/*
 * Routes the cancel button's action to the dialog's onCancel, so a button press and a window close
 * both cancel.
 */
package com.elrorio.inet.mft.subsystems.keys.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CancelActionListener implements ActionListener {

        final KeyRingDialog keyRingDialog;

        CancelActionListener(KeyRingDialog keyRingDialog) {
            this.keyRingDialog = keyRingDialog;
        }

        public void actionPerformed(ActionEvent e) {
            keyRingDialog.onCancel();
        }
    }
