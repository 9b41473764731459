/*
 * Passes every mouse click on the selection list to TriggerSelectionDialog.handleMouseClick, which
 * decides that only double clicks complete the selection.
 */
package com.elrorio.inet.mft.subsystems.gui.domain.triggers;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class SelectionListMouseAdapter extends MouseAdapter {

	final TriggerSelectionDialog owner;

	SelectionListMouseAdapter(TriggerSelectionDialog owner) {
		super();
		this.owner = owner;
	}

    @Override
    public void mouseClicked(MouseEvent event) {
		owner.handleMouseClick(event);
	}
}
