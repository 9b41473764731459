/*
 * Forwards a window's closing event to the credentials dialog's own closing handler.
 */
package com.elrorio.inet.mft.management.client.gui.domain.resources.panels;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class WindowCloseListener extends WindowAdapter
{
	final ResourceCredentialsDialog dialog;

	WindowCloseListener(ResourceCredentialsDialog dialog) {
		this.dialog = dialog;
	}

	public void windowClosing(WindowEvent e) {
		dialog.onWindowClosing();
	}
}
