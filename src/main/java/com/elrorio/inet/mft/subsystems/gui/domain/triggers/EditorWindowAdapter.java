/*
 * When the watched window is asked to close, calls close on the owning MessageDialog2; every other
 * window event is left unhandled.
 */
package com.elrorio.inet.mft.subsystems.gui.domain.triggers;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class EditorWindowAdapter extends WindowAdapter {

	final MessageDialog2 owner;

	EditorWindowAdapter(MessageDialog2 owner) {
		super();
		this.owner = owner;
	}

	@Override
	public void windowClosing(WindowEvent event) {
		owner.close();
	}

}
