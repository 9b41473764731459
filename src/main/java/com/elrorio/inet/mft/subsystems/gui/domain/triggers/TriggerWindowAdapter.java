/*
 * When the watched window is asked to close, calls onClose on the owning VariableSelectionDialog;
 * other window events are left unhandled.
 */
package com.elrorio.inet.mft.subsystems.gui.domain.triggers;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class TriggerWindowAdapter extends WindowAdapter {

    final VariableSelectionDialog owner;

    TriggerWindowAdapter(VariableSelectionDialog owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void windowClosing(WindowEvent event) {
        owner.onClose();
    }

}
