/*
 * Turns a close request on the selection dialog's window into TriggerSelectionDialog.closeWindow,
 * so closing by the frame behaves like Cancel.
 */
package com.elrorio.inet.mft.subsystems.gui.domain.triggers;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class DialogWindowAdapter extends WindowAdapter {

	final TriggerSelectionDialog owner;

	DialogWindowAdapter(TriggerSelectionDialog owner) {
		super();
		this.owner = owner;
	}

	@Override
	public void windowClosing(WindowEvent event) {
		owner.closeWindow();
	}

}
