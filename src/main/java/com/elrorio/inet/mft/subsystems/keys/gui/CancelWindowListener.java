/*
 * Forwards a window-closing request to KeyRingDialog.onWindowClosing, which treats closing the
 * window as cancelling.
 */
package com.elrorio.inet.mft.subsystems.keys.gui;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class CancelWindowListener extends WindowAdapter {

        final KeyRingDialog keyRingDialog;

        CancelWindowListener(KeyRingDialog keyRingDialog) {
            this.keyRingDialog = keyRingDialog;
        }

        public void windowClosing(WindowEvent e) {
            keyRingDialog.onWindowClosing();
        }
    }
