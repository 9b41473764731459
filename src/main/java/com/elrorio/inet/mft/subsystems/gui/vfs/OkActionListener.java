/*
 * Forwards every action event it receives to onOk on the DescriptorDialog it was created with.
 */
package com.elrorio.inet.mft.subsystems.gui.vfs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class OkActionListener implements ActionListener {
	/**
	 * Set once in the constructor; the dialog passes itself when it wires its OK button.
	 */
	final DescriptorDialog owner;

	OkActionListener(DescriptorDialog owner) {
		this.owner = owner;
	}

	public void actionPerformed(ActionEvent event) {
		owner.onOk();
	}
}
