/*
 * Turns any action event it receives into a call that confirms the data loss prevention dialog it
 * holds.
 */
package com.elrorio.inet.mft.subsystems.gui.vfs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DelegateListenerI implements ActionListener {
    final DataLossPreventionDialog dialog;

    DelegateListenerI(DataLossPreventionDialog dld) {
        this.dialog = dld;
    }

    public void actionPerformed(ActionEvent actionEvent) {
        this.dialog.confirm();
    }
}
