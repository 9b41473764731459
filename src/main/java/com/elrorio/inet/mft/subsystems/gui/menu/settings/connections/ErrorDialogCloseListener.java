/*
 * Closes the error dialog shown by ConnectionDialogs.showError and tells the original listener,
 * which for the connections page reports the saved step.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.settings.connections;

import com.elrorio.util.gui.error.swing.DetailedErrorDialog;

class ErrorDialogCloseListener implements DetailedErrorDialog.Listener {
	
	final ConnectionSelectionListener listener;
	final ConnectionDialogs dialogs;

	ErrorDialogCloseListener(ConnectionDialogs dialogs, ConnectionSelectionListener listener) {
		this.dialogs = dialogs;
		this.listener = listener;
	}
	
	/**
	 * The dialog is hidden before the callback, so the callback runs with the error dialog already
	 * gone.
	 */
	public void onClose(DetailedErrorDialog dialog) {
		dialog.hide();
		listener.onErrorClosed();
	}
}
