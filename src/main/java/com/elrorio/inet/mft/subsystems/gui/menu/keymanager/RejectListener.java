/*
 * Forwards a Cancel-button click to the owning KeyManagerDialog's reject(), which notifies the
 * listener given to open().
 */
package com.elrorio.inet.mft.subsystems.gui.menu.keymanager;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class RejectListener implements ActionListener {

	final KeyManagerDialog owner;

	RejectListener(KeyManagerDialog target) {
		owner = target;
	}
	public void actionPerformed(ActionEvent event) {
		owner.reject();
	}

}
