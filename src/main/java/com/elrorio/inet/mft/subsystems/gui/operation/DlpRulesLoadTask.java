/*
 * Fetches the DLP rules of one domain from the Manager service held in the Registry and hands them
 * to a DlpRulesLoadListener. A caller builds the task with create or the constructor, then calls
 * launch, which stores the listener and domain name before calling start. From there the
 * BackgroundTask base takes over; this class overrides run for the work and taskCompleted,
 * taskCancelled and taskError for the outcome. The rule list travels from run to taskCompleted
 * through the dlpRules field. On failure the error dialog is shown with this task as its listener,
 * so closing that dialog reports a cancellation.
 */
package com.elrorio.inet.mft.subsystems.gui.operation;

import com.elrorio.inet.mft.DlpRule;
import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.subsystems.management.service.Manager;
import com.elrorio.util.Assert;
import com.elrorio.util.gui.background.BackgroundTask;
import com.elrorio.util.gui.background.BackgroundTaskView;
import com.elrorio.util.gui.error.swing.DetailedErrorDialog;

import java.awt.Component;
import java.util.List;

public class DlpRulesLoadTask extends BackgroundTask implements DetailedErrorDialog.Listener {
	private final com.elrorio.inet.mft.subsystems.gui.ManagerErrorDialog errorReporter;
	/**
	 * Null until launch; onClose and every outcome hook dereference it, so launch must come before
	 * start.
	 */
	private DlpRulesLoadListener listener;
	private String domainName;
	private List<DlpRule> dlpRules;
	// registry key of the manager service, decoded at class load
	private static final String MANAGER_KEY = decode(toChars(""));

	public static DlpRulesLoadTask create(Component parent) {
		// The progress dialog gets false here, while LogSearchDeleteTask and SearchingConfigTask
		// pass true.
		BackgroundTaskView view = new com.elrorio.inet.mft.subsystems.gui.IndeterminateProgressDialog(parent, false);
		com.elrorio.inet.mft.subsystems.gui.ManagerErrorDialog errorReporter = new com.elrorio.inet.mft.subsystems.gui.ManagerErrorDialog(parent);
		return new DlpRulesLoadTask(view, errorReporter);
	}

	public DlpRulesLoadTask(BackgroundTaskView view, com.elrorio.inet.mft.subsystems.gui.ManagerErrorDialog errorReporter) {
		super(view);

		Assert.notNull(errorReporter);
		this.errorReporter = errorReporter;
	}

	/**
	 * Closing the error dialog ends the operation as a cancellation, so the listener still hears
	 * an outcome after an error.
	 */
	public void onClose(DetailedErrorDialog errorDlg) {
		errorDlg.hide();
		listener.onCancelled(this);
	}

	/**
	 * Asserts both arguments non-null before storing them, so a null argument fails before start
	 * and no work begins.
	 */
	public void launch(DlpRulesLoadListener listener, String domainName) {
		Assert.notNull(listener);
		this.listener = listener;
		Assert.notNull(domainName);
		this.domainName = domainName;
		start();
	}

	protected void run() throws Exception {
		Manager manager = (Manager) Registry.get(MANAGER_KEY);
		// The list is kept in a field because taskCompleted, not run, passes it to the listener.
		dlpRules = manager.getDlpRules(domainName);
	}

	protected void taskCompleted() {
		listener.onCompleted(this, dlpRules);
	}

	protected void taskCancelled() {
		listener.onCancelled(this);
	}

	/**
	 * Errors are not given to the listener; it is told only through onCancelled once the dialog is
	 * closed via onClose.
	 */
	protected void taskError(Exception error) {
		errorReporter.handleError(error);
		errorReporter.show(this);
	}

	/**
	 * Turns s into a char array; only a one-char input has that char XORed here, and decode then
	 * XORs every char again.
	 */
	private static char[] toChars(String s) {
		char[] chars = s.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 0x71;
		}
		return chars;
	}

	/**
	 * XORs each char in place with a key chosen by i % 5, so positions 0 and 5 share a key, as do
	 * 1 and 6, and returns the interned result.
	 */
	private static String decode(char[] chars) {
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 74;
					break;
				case 1:
					key = 127;
					break;
				case 2:
					key = 58;
					break;
				case 3:
					key = 95;
					break;
				default:
					key = 113;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}
}
