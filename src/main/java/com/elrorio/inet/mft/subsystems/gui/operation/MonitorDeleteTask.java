/*
 * Deletes one named monitor of one domain through the Manager service in the Registry and reports
 * to a MonitorDeleteListener. Callers construct the task with a view and an error dialog, then
 * call launch with the listener, domain name and monitor name; launch calls start. run performs
 * the deletion and keeps no result, so completion passes only the task. An error is shown in the
 * error dialog, and closing that dialog turns it into a cancellation.
 */
package com.elrorio.inet.mft.subsystems.gui.operation;

import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.subsystems.management.service.Manager;
import com.elrorio.util.Assert;
import com.elrorio.util.gui.background.BackgroundTask;
import com.elrorio.util.gui.background.BackgroundTaskView;
import com.elrorio.util.gui.error.swing.DetailedErrorDialog;

public class MonitorDeleteTask extends BackgroundTask implements DetailedErrorDialog.Listener {

	private final com.elrorio.inet.mft.subsystems.gui.ManagerErrorDialog errorReporter;
	/**
	 * Set by launch and used by all outcome hooks and by onClose.
	 */
	private MonitorDeleteListener listener;
	private String domainName;
	private String monitorName;
	// registry key of the manager service, decoded at class load
	private static final String MANAGER_KEY = decode(toChars(""));

	public MonitorDeleteTask(BackgroundTaskView view, com.elrorio.inet.mft.subsystems.gui.ManagerErrorDialog errorReporter) {
		super(view);
		
		Assert.notNull(errorReporter);
		this.errorReporter = errorReporter;
	}

	/**
	 * A closed error dialog becomes onCancelled, so the listener hears an outcome after a failure.
	 */
	public void onClose(DetailedErrorDialog errorDlg) {
		errorDlg.hide();
		listener.onCancelled(this);
	}

	/**
	 * Every argument is asserted non-null before the work is started.
	 */
	public void launch(MonitorDeleteListener listener, String domainName, String monitorName) {
		Assert.notNull(listener);
		this.listener = listener;
		Assert.notNull(domainName);
		this.domainName = domainName;
		Assert.notNull(monitorName);
		this.monitorName = monitorName;
		start();
	}

	protected void run() throws Exception {
		Manager manager = (Manager) Registry.get(MANAGER_KEY);
		// Deletion has no return value to keep, unlike the load tasks.
		manager.deleteMonitor(domainName, monitorName);
	}

	protected void taskCompleted() {
		listener.onCompleted(this);
	}

	protected void taskCancelled() {
		listener.onCancelled(this);
	}

	/**
	 * Shows the error; the listener is told later by onClose.
	 */
	protected void taskError(Exception error) {
		errorReporter.handleError(error);
		errorReporter.show(this);
	}

	/**
	 * Only a one-char input is XORed here; decode then XORs every char.
	 */
	private static char[] toChars(String s) {
		char[] chars = s.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 0x3e;
		}
		return chars;
	}

	/**
	 * Each char is XORed in place with a key chosen by i % 5, and the interned string is returned.
	 */
	private static String decode(char[] chars) {
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 109;
					break;
				case 1:
					key = 95;
					break;
				case 2:
					key = 46;
					break;
				case 3:
					key = 93;
					break;
				default:
					key = 62;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}
}
