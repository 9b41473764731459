/*
 * Forwards every action event it receives to cancel() on the DataLossPreventionDialog it was
 * created with.
 */
package com.elrorio.inet.mft.subsystems.gui.vfs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class PanelActionListener implements ActionListener {
	/**
	 * Set once in the constructor and never reassigned.
	 */
	final DataLossPreventionDialog owner;

	PanelActionListener(DataLossPreventionDialog owner) {
		this.owner = owner;
	}

	public void actionPerformed(ActionEvent event) {
		owner.cancel();
	}
}
