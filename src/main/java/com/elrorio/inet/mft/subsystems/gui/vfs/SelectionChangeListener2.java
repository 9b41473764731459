/*
 * Re-evaluates the rule dialog's button states on every selection change, including intermediate
 * adjusting events, because getValueIsAdjusting is not checked.
 */
package com.elrorio.inet.mft.subsystems.gui.vfs;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class SelectionChangeListener2 implements ListSelectionListener {

    final DataLossPreventionDialog dialog;

    SelectionChangeListener2(DataLossPreventionDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void valueChanged(ListSelectionEvent e) {
        dialog.updateButtonStates();
    }
}
