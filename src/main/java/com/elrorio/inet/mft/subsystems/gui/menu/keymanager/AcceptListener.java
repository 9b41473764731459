/*
 * Forwards an OK-button click to the owning KeyManagerDialog's accept(), which hands the dialog to
 * the listener given to open().
 */
package com.elrorio.inet.mft.subsystems.gui.menu.keymanager;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class AcceptListener implements ActionListener {

	final KeyManagerDialog owner;

	AcceptListener(KeyManagerDialog target) {
		owner = target;
	}
	public void actionPerformed(ActionEvent event) {
		owner.accept();
	}
}
