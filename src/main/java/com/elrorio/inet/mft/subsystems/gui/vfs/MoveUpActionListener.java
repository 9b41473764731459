/*
 * Forwards each click to the rule dialog's moveUp, which ignores row 0 and an empty selection
 * itself, so the event is not read.
 */
package com.elrorio.inet.mft.subsystems.gui.vfs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class MoveUpActionListener implements ActionListener {

    final DataLossPreventionDialog dialog;

    MoveUpActionListener(DataLossPreventionDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        dialog.moveUp();
    }
}
