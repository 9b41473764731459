/*
 * Forwards any action event, such as a button press, to the prompt dialog by calling its onCancel
 * method.
 */
package com.elrorio.inet.mft.subsystems;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ActionForwarder2 implements ActionListener {
    final PromptDialog dialog;

    ActionForwarder2(final PromptDialog d) {
        dialog = d;
    }

    public void actionPerformed(final ActionEvent e) {
        dialog.onCancel();
    }
}
