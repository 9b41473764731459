/*
 * Turns any action event it receives into a call that adds an entry on the data loss prevention
 * dialog it holds.
 */
package com.elrorio.inet.mft.subsystems.gui.vfs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DelegateListenerF implements ActionListener {
    final DataLossPreventionDialog dialog;

    DelegateListenerF(DataLossPreventionDialog dld) {
        this.dialog = dld;
    }

    public void actionPerformed(ActionEvent actionEvent) {
        this.dialog.addEntry();
    }
}
