/*
 * Treats closing the locale selection dialog's window as a cancel by calling the owner's onCancel.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.settings.web;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class WindowCloseListener extends WindowAdapter {

	final LocaleSelectionDialog owner;

	WindowCloseListener(LocaleSelectionDialog owner) {
		this.owner = owner;
	}

	@Override
	public void windowClosing(WindowEvent e) {
		owner.onCancel();
	}
}
