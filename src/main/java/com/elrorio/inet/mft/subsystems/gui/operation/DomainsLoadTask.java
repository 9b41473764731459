/*
 * Loads all domain descriptors from the Manager service in the Registry and passes them to a
 * DomainsLoadListener. This task has no create factory, so callers supply the progress view and
 * error dialog to the constructor. They then call launch, which stores the listener and calls
 * start. run fills the domains field, which taskCompleted later hands over. An error is shown in
 * the error dialog, and closing it reports a cancellation.
 */
package com.elrorio.inet.mft.subsystems.gui.operation;

import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.inet.mft.subsystems.management.service.Manager;
import com.elrorio.util.Assert;
import com.elrorio.util.gui.background.BackgroundTask;
import com.elrorio.util.gui.background.BackgroundTaskView;
import com.elrorio.util.gui.error.swing.DetailedErrorDialog;

public class DomainsLoadTask extends BackgroundTask implements DetailedErrorDialog.Listener {

	private final com.elrorio.inet.mft.subsystems.gui.ManagerErrorDialog errorReporter;
	/**
	 * Set by launch; the hooks and onClose use it, so a task constructed but never launched has no
	 * listener.
	 */
	private DomainsLoadListener listener;
	private DomainDescriptor[] domains;
	// registry key of the manager service, decoded at class load
	private static final String MANAGER_KEY = decode(toChars(""));

	public DomainsLoadTask(BackgroundTaskView view, com.elrorio.inet.mft.subsystems.gui.ManagerErrorDialog errorReporter) {
		super(view);

		Assert.notNull(errorReporter);
		this.errorReporter = errorReporter;
	}

	/**
	 * Turns a closed error dialog into a cancellation for the listener.
	 */
	public void onClose(DetailedErrorDialog errorDlg) {
		errorDlg.hide();
		listener.onCancelled(this);
	}

	public void launch(DomainsLoadListener listener) {
		Assert.notNull(listener);
		this.listener = listener;
		start();
	}

	protected void run() throws Exception {
		Manager manager = (Manager) Registry.get(MANAGER_KEY);
		// The array is stored rather than returned because taskCompleted, not run, delivers it.
		domains = manager.getDomains();
	}

	protected void taskCompleted() {
		listener.onCompleted(this, domains);
	}

	protected void taskCancelled() {
		listener.onCancelled(this);
	}

	/**
	 * The listener is not told of the error itself, only of the cancellation when the dialog
	 * closes.
	 */
	protected void taskError(Exception error) {
		errorReporter.handleError(error);
		errorReporter.show(this);
	}

	/**
	 * Only a one-char input is XORed here before decode processes every char.
	 */
	private static char[] toChars(String s) {
		char[] chars = s.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 0x68;
		}
		return chars;
	}

	/**
	 * Each char is XORed in place with a key picked by i % 5, so the key sequence repeats every
	 * five chars; the result is interned.
	 */
	private static String decode(char[] chars) {
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 3;
					break;
				case 1:
					key = 22;
					break;
				case 2:
					key = 13;
					break;
				case 3:
					key = 105;
					break;
				default:
					key = 104;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}
}
