/*
 * Forwards each click of a VariableSelectionDialog's OK button to confirmSelection, which passes
 * the selected name to onSelect when it is valid.
 */
package com.elrorio.inet.mft.subsystems.gui.domain.triggers;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ConfirmActionListener implements ActionListener {

    private final VariableSelectionDialog dialog;

    ConfirmActionListener(VariableSelectionDialog dialog) {
        this.dialog = dialog;
    }

    public void actionPerformed(ActionEvent evt) {
        dialog.confirmSelection();
    }

}
