/*
 * Relays each press of the selection dialog's Cancel button to TriggerSelectionDialog.cancel,
 * which hands the cancellation to the dialog's listener.
 */
package com.elrorio.inet.mft.subsystems.gui.domain.triggers;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DialogCancelListener implements ActionListener {

	final TriggerSelectionDialog owner;

	DialogCancelListener(TriggerSelectionDialog owner) {
		this.owner = owner;
	}

	public void actionPerformed(ActionEvent event) {
		owner.cancel();
	}
}
