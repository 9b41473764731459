/*
 * Forwards each click of a VariableSelectionDialog's Add button to addSelected, which calls onAdd
 * only when a variable is selected.
 */
package com.elrorio.inet.mft.subsystems.gui.domain.triggers;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class AddActionListener implements ActionListener {

    private final VariableSelectionDialog dialog;

    AddActionListener(VariableSelectionDialog dialog) {
        this.dialog = dialog;
    }

    public void actionPerformed(ActionEvent evt) {
        dialog.addSelected();
    }

}
