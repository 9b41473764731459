/*
 * Deletes one saved log search of one domain through the Manager service in the Registry and
 * reports the outcome to a LogSearchDeleteListener. Callers obtain the task from create or the
 * constructor and then call launch with the listener, domain name and search name, which starts
 * the work. run performs the deletion and carries no result, so onCompleted gets only the task. An
 * error goes to the error dialog, and closing that dialog is reported as a cancellation.
 */
package com.elrorio.inet.mft.subsystems.gui.operation;

import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.subsystems.management.service.Manager;
import com.elrorio.util.Assert;
import com.elrorio.util.gui.background.BackgroundTask;
import com.elrorio.util.gui.background.BackgroundTaskView;
import com.elrorio.util.gui.error.swing.DetailedErrorDialog;

import java.awt.Component;

public class LogSearchDeleteTask extends BackgroundTask implements DetailedErrorDialog.Listener {

	private final com.elrorio.inet.mft.subsystems.gui.ManagerErrorDialog errorReporter;
	private LogSearchDeleteListener listener;
	private String domainName;
	private String searchName;
	// registry key of the manager service, decoded at class load
	private static final String MANAGER_KEY = decode(toChars(""));

	public static LogSearchDeleteTask create(Component parent) {
		// Unlike DlpRulesLoadTask, this factory passes true to the progress dialog.
		BackgroundTaskView view = new com.elrorio.inet.mft.subsystems.gui.IndeterminateProgressDialog(parent, true);
		com.elrorio.inet.mft.subsystems.gui.ManagerErrorDialog errorReporter = new com.elrorio.inet.mft.subsystems.gui.ManagerErrorDialog(parent);
		return new LogSearchDeleteTask(view, errorReporter);
	}

	public LogSearchDeleteTask(BackgroundTaskView view, com.elrorio.inet.mft.subsystems.gui.ManagerErrorDialog errorReporter) {
		super(view);

		Assert.notNull(errorReporter);
		this.errorReporter = errorReporter;
	}

	/**
	 * The user closing the error dialog is how a failed deletion reaches the listener, as
	 * onCancelled.
	 */
	public void onClose(DetailedErrorDialog errorDlg) {
		errorDlg.hide();
		listener.onCancelled(this);
	}

	/**
	 * All three arguments are asserted non-null before start, so run always sees a domain and a
	 * search name.
	 */
	public void launch(LogSearchDeleteListener listener, String domainName, String searchName) {
		Assert.notNull(listener);
		this.listener = listener;
		Assert.notNull(domainName);
		this.domainName = domainName;
		Assert.notNull(searchName);
		this.searchName = searchName;
		start();
	}

	protected void run() throws Exception {
		Manager manager = (Manager) Registry.get(MANAGER_KEY);
		// Nothing is stored, so taskCompleted has no data to pass on.
		manager.deleteLogSearch(domainName, searchName);
	}

	protected void taskCompleted() {
		listener.onCompleted(this);
	}

	protected void taskCancelled() {
		listener.onCancelled(this);
	}

	/**
	 * Shows the error and leaves reporting to onClose.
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
			chars[0] ^= 0x7e;
		}
		return chars;
	}

	/**
	 * XORs each char in place with a key selected by i % 5 and returns the interned string.
	 */
	private static String decode(char[] chars) {
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 40;
					break;
				case 1:
					key = 24;
					break;
				case 2:
					key = 106;
					break;
				case 3:
					key = 22;
					break;
				default:
					key = 126;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}
}
