/*
 * Passes each action event from the cut item to the owning menu's fireCut and ignores the event
 * object itself.
 */
package com.elrorio.inet.mft.subsystems.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CutListener implements ActionListener {

	final ClipboardPopupMenu menu;

	CutListener(ClipboardPopupMenu menu) {
		this.menu = menu;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		menu.fireCut();
	}

}
