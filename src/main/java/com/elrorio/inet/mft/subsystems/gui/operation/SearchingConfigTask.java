/*
 * Sends a new searching-service configuration to the Manager service and then records it in the
 * Registry. Callers use create, which builds the progress and error dialogs on a parent component,
 * or the constructor, and then call launch with the listener and configuration. launch calls
 * start. run updates the manager first and writes the Registry copy under the first REGISTRY_KEYS
 * entry only after that call returns. The outcome hooks just notify the listener, and an error
 * dialog that is closed counts as a cancellation.
 */
package com.elrorio.inet.mft.subsystems.gui.operation;

import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.subsystems.management.service.Manager;
import com.elrorio.inet.mft.subsystems.searching.SearchingServiceConfiguration;
import com.elrorio.util.Assert;
import com.elrorio.util.gui.background.BackgroundTask;
import com.elrorio.util.gui.background.BackgroundTaskView;
import com.elrorio.util.gui.error.swing.DetailedErrorDialog;

import java.awt.Component;

public class SearchingConfigTask extends BackgroundTask implements DetailedErrorDialog.Listener {

	private final com.elrorio.inet.mft.subsystems.gui.ManagerErrorDialog errorReporter;
	private SearchingConfigListener listener;
	/**
	 * Kept from launch so that run can hand the same object to both the manager and the Registry.
	 */
	private SearchingServiceConfiguration searchingConfig;
	// registry keys decoded at class load: [0] the configuration, [1] the manager service
	private static final String[] REGISTRY_KEYS = {decode(toChars("")),
			decode(toChars(""))};

	public static SearchingConfigTask create(Component parent) {
		// Passes true to the progress dialog, as LogSearchDeleteTask does.
		BackgroundTaskView view = new com.elrorio.inet.mft.subsystems.gui.IndeterminateProgressDialog(parent, true);
		com.elrorio.inet.mft.subsystems.gui.ManagerErrorDialog errorReporter = new com.elrorio.inet.mft.subsystems.gui.ManagerErrorDialog(parent);
		return new SearchingConfigTask(view, errorReporter);
	}

	public SearchingConfigTask(BackgroundTaskView view, com.elrorio.inet.mft.subsystems.gui.ManagerErrorDialog errorReporter) {
		super(view);

		Assert.notNull(errorReporter);
		this.errorReporter = errorReporter;
	}

	/**
	 * Closing the error dialog is reported to the listener as a cancellation.
	 */
	public void onClose(DetailedErrorDialog errorDlg) {
		errorDlg.hide();
		listener.onCancelled(this);
	}

	/**
	 * Null arguments fail the assertions before start, so no work begins.
	 */
	public void launch(SearchingConfigListener listener, SearchingServiceConfiguration searchingConfig) {
		Assert.notNull(listener);
		this.listener = listener;
		Assert.notNull(searchingConfig);
		this.searchingConfig = searchingConfig;
		start();
	}

	protected void run() throws Exception {
		Manager manager = (Manager) Registry.get(REGISTRY_KEYS[1]);
		// An exception here skips the Registry.set below, so the Registry keeps its old value when
		// the manager rejects the update.
		manager.setSearchingServiceConfiguration(searchingConfig);
		Registry.set(REGISTRY_KEYS[0], searchingConfig);
	}

	protected void taskCompleted() {
		listener.onCompleted(this);
	}

	protected void taskCancelled() {
		listener.onCancelled(this);
	}

	/**
	 * The error is shown; the listener hears of it only through onCancelled when the dialog
	 * closes.
	 */
	protected void taskError(Exception error) {
		errorReporter.handleError(error);
		errorReporter.show(this);
	}

	/**
	 * Only a one-char input is XORed here before decode.
	 */
	private static char[] toChars(String s) {
		char[] chars = s.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 0x23;
		}
		return chars;
	}

	/**
	 * XORs each char in place with a key picked by i % 5 and interns the result.
	 */
	private static String decode(char[] chars) {
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 110;
					break;
				case 1:
					key = 124;
					break;
				case 2:
					key = 126;
					break;
				case 3:
					key = 53;
					break;
				default:
					key = 35;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}
}
