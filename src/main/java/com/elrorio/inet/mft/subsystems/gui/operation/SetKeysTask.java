/*
 * Installs a Keys object on the Manager service and then in the Registry, and reports back to a
 * SetKeysListener. Callers construct the task with a view and an error dialog, then call launch
 * with the listener and keys, which starts the work. run updates the manager before
 * Registry.setKeys, so the Registry is changed only after the manager call returns. On completion
 * the listener receives the same Keys object that launch stored. An error is shown in the error
 * dialog, and closing it reports a cancellation.
 */
package com.elrorio.inet.mft.subsystems.gui.operation;

import com.elrorio.inet.mft.Keys;
import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.subsystems.management.service.Manager;
import com.elrorio.util.Assert;
import com.elrorio.util.gui.background.BackgroundTask;
import com.elrorio.util.gui.background.BackgroundTaskView;
import com.elrorio.util.gui.error.swing.DetailedErrorDialog;

public class SetKeysTask extends BackgroundTask implements DetailedErrorDialog.Listener {

	private final com.elrorio.inet.mft.subsystems.gui.ManagerErrorDialog errorReporter;
	private SetKeysListener listener;
	/**
	 * Stored by launch; run applies it, and taskCompleted passes it back to the listener.
	 */
	private Keys keys;
	// registry key of the manager service, decoded at class load
	private static final String MANAGER_KEY = decode(toChars(""));

	public SetKeysTask(BackgroundTaskView view, com.elrorio.inet.mft.subsystems.gui.ManagerErrorDialog errorReporter) {
		super(view);

		Assert.notNull(errorReporter);
		this.errorReporter = errorReporter;
	}

	/**
	 * A closed error dialog is reported as a cancellation.
	 */
	public void onClose(DetailedErrorDialog errorDlg) {
		errorDlg.hide();
		listener.onCancelled(this);
	}

	/**
	 * Null listener or keys fail the assertions before start.
	 */
	public void launch(SetKeysListener listener, Keys keys) {
		Assert.notNull(listener);
		this.listener = listener;
		Assert.notNull(keys);
		this.keys = keys;
		start();
	}

	protected void run() throws Exception {
		Manager manager = (Manager) Registry.get(MANAGER_KEY);
		manager.setKeys(keys);
		// This line is reached only if manager.setKeys returned without throwing.
		Registry.setKeys(keys);
	}

	/**
	 * The listener gets the keys it can now treat as applied.
	 */
	protected void taskCompleted() {
		listener.onCompleted(this, keys);
	}

	protected void taskCancelled() {
		listener.onCancelled(this);
	}

	/**
	 * Shows the error; onClose later tells the listener.
	 */
	protected void taskError(Exception error) {
		errorReporter.handleError(error);
		errorReporter.show(this);
	}

	/**
	 * Only a one-char input is XORed here; decode then XORs each char.
	 */
	private static char[] toChars(String s) {
		char[] chars = s.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 0x13;
		}
		return chars;
	}

	/**
	 * Each char is XORed in place with a key selected by i % 5, and the interned string is
	 * returned.
	 */
	private static String decode(char[] chars) {
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 15;
					break;
				case 1:
					key = 12;
					break;
				case 2:
					key = 39;
					break;
				case 3:
					key = 73;
					break;
				default:
					key = 19;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}

}
