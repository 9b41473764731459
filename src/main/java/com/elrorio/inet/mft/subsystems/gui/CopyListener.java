/*
 * Passes each action event from the copy item to the owning menu's fireCopy and ignores the event
 * object itself.
 */
package com.elrorio.inet.mft.subsystems.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CopyListener implements ActionListener {

	final ClipboardPopupMenu menu;

	CopyListener(ClipboardPopupMenu menu) {
		this.menu = menu;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		menu.fireCopy();
	}

}
