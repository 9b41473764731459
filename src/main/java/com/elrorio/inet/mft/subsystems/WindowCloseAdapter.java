/*
 * Window listener that calls cancel on its ConfigDialog when the window starts closing, so closing
 * the window acts as cancelling the dialog.
 */
package com.elrorio.inet.mft.subsystems;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class WindowCloseAdapter extends WindowAdapter {
	final ConfigDialog configDialog;

	WindowCloseAdapter(ConfigDialog configDialog0) {
		super();
		configDialog = configDialog0;
	}

	@Override
	public void windowClosing(WindowEvent windowevent) {
		configDialog.cancel();
	}
}
