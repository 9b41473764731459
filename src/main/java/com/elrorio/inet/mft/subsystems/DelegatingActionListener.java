/*
 * Sends every action event to the dialog's onOk. The event itself is ignored, so whatever this
 * listener is registered on triggers the dialog's OK handling.
 */
package com.elrorio.inet.mft.subsystems;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DelegatingActionListener implements ActionListener {

    final PromptDialog dialog;

    DelegatingActionListener(PromptDialog dialog) {
        this.dialog = dialog;
    }

    public void actionPerformed(ActionEvent e) {
        dialog.onOk();
    }
}
