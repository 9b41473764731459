/*
 * Forwards each click of a VariableSelectionDialog's Cancel button to cancel, which reports
 * onCancel to the listener stored by show.
 */
package com.elrorio.inet.mft.subsystems.gui.domain.triggers;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CancelActionListener2 implements ActionListener {

    private final VariableSelectionDialog dialog;

    CancelActionListener2(VariableSelectionDialog dialog) {
        this.dialog = dialog;
    }

    public void actionPerformed(ActionEvent evt) {
        dialog.cancel();
    }

}
