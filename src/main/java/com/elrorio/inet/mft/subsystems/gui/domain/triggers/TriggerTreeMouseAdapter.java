/*
 * Passes every mouse click to VariableSelectionDialog.handleMouseClick, leaving that dialog to
 * decide which clicks count.
 */
package com.elrorio.inet.mft.subsystems.gui.domain.triggers;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class TriggerTreeMouseAdapter extends MouseAdapter {

    final VariableSelectionDialog owner;

    TriggerTreeMouseAdapter(VariableSelectionDialog owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void mouseClicked(MouseEvent event) {
        owner.handleMouseClick(event);
    }

}
