/*
 * Shows the modal prompts of the connections settings page: a Yes/No confirmation before a
 * connection is removed, and an error dialog after a failed save. Each outcome goes back through a
 * ConnectionSelectionListener callback rather than a return value. The message texts are looked up
 * in a Resources bundle whose name and keys are held in STRINGS.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.settings.connections;

import com.elrorio.inet.mft.subsystems.gui.ManagerErrorDialog;
import com.elrorio.inet.mft.subsystems.management.ManagerConnection;
import com.elrorio.util.Resources;

import java.awt.Component;

import javax.swing.JOptionPane;

public class ConnectionDialogs {

	private static final String[] STRINGS = {
			decode(toChars("")),
			decode(toChars("")),
			decode(toChars("")),
			decode(toChars(""))
	};

	private final Resources resources;
	private final Component parent;

	public ConnectionDialogs(Component parent) {

		this.parent = parent;
		// STRINGS[0] names the resource bundle; the other entries are keys looked up in it.
		resources = new Resources(STRINGS[0]);
	}

	/**
	 * Blocks on a Yes/No prompt that names the connection. On Yes, the listener's
	 * onConnectionSelected receives the connection. onDeleteConfirmed is called on No, and after
	 * Yes only while NewConnectionController.checkFirstOnly is set.
	 */
	public void confirmDelete(ConnectionSelectionListener listener, ManagerConnection connection) {
		String message = resources.getString(STRINGS[3], connection.getName());
		int answer = JOptionPane.showConfirmDialog(parent, message, resources.getString(STRINGS[2]), JOptionPane.YES_NO_OPTION);
		if (answer == JOptionPane.YES_OPTION) {
			listener.onConnectionSelected(connection);
			if(!NewConnectionController.checkFirstOnly) return;
		} 
		listener.onDeleteConfirmed();
	}

	/**
	 * The close listener calls listener.onErrorClosed once the user dismisses the dialog, so any
	 * work that must follow the error belongs in that callback.
	 */
	public void showError(ConnectionSelectionListener listener, Exception error) {
		ManagerErrorDialog dialog = new ManagerErrorDialog(parent);
		dialog.handleError(error);
		dialog.setMessage(resources.getString(STRINGS[1]));
		dialog.show(new ErrorDialogCloseListener(this, listener));
	}

/**
 * A one-character input is first XORed with 0x27 before decode applies its own keys; longer inputs
 * pass through unchanged.
 */
private static char[] toChars(String s) {
		char chars[] = s.toCharArray();
		if(chars.length == 1)
			chars[0] ^= 0x27;
		return chars;
	}

	// XOR-decodes an obfuscated string constant
	private static String decode(char chars[]) {
		// Each char is XORed with one of five keys chosen by i % 5, so indexes 0, 5 and 10 share a
		// key. Interning lets equal results share one instance.
		int i = 0;
		for(int _ix = (chars).length; i < _ix; i++)
			chars[i] ^= i % 5 != 0 ? i % 5 != 1 ? i % 5 != 2 ? i % 5 != 3 ? 39 : 74 : 91 : 1 : 122;

		return (new String(chars)).intern();
	}
}
