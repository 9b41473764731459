/*
 * Forwards every action event it receives to onCancel on the DescriptorDialog it was created with.
 */
package com.elrorio.inet.mft.subsystems.gui.vfs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CancelActionListener implements ActionListener {
	/**
	 * Set once in the constructor; the dialog passes itself when it wires its cancel button.
	 */
	final DescriptorDialog owner;

	CancelActionListener(DescriptorDialog owner) {
		this.owner = owner;
	}

	public void actionPerformed(ActionEvent event) {
		owner.onCancel();
	}
}
