/*
 * Passes a Cancel button click to the ConnectionEditorDialog it was built with; onCancel then
 * hands that dialog to the editor listener set by show.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.settings.connections;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CancelButtonListener implements ActionListener {
	
	final ConnectionEditorDialog dialog;
	
	CancelButtonListener(ConnectionEditorDialog dialog) {
		this.dialog = dialog;
	}
	
	public void actionPerformed(ActionEvent e) {
		dialog.onCancel();
	}
}
