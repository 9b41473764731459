/*
 * Applies a new management-access configuration on the Manager service and then records it in the
 * Registry. Callers construct the task with a view and an error dialog, then call launch with the
 * listener and configuration, which starts the work. run sends the configuration to the manager
 * first and then writes it to the Registry under the first entry of REGISTRY_KEYS. The outcome
 * hooks only notify the listener, and errors go to the error dialog, whose closing reports a
 * cancellation.
 */
package com.elrorio.inet.mft.subsystems.gui.operation;

import com.elrorio.inet.mft.ManagementAccessServiceConfiguration;
import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.subsystems.management.service.Manager;
import com.elrorio.util.Assert;
import com.elrorio.util.gui.background.BackgroundTask;
import com.elrorio.util.gui.background.BackgroundTaskView;
import com.elrorio.util.gui.error.swing.DetailedErrorDialog;

public class ManagementAccessConfigTask extends BackgroundTask implements DetailedErrorDialog.Listener {

	private final com.elrorio.inet.mft.subsystems.gui.ManagerErrorDialog errorReporter;
	private ManagementAccessConfigListener listener;
	/**
	 * Held from launch until run sends it to the manager and stores it in the Registry.
	 */
	private ManagementAccessServiceConfiguration managementConfig;
	// registry keys decoded at class load: [0] the configuration, [1] the manager service
	private static final String[] REGISTRY_KEYS = {decode(toChars("")),
			decode(toChars(""))};

	public ManagementAccessConfigTask(BackgroundTaskView view, com.elrorio.inet.mft.subsystems.gui.ManagerErrorDialog errorReporter) {
		super(view);
		
		Assert.notNull(errorReporter);
		this.errorReporter = errorReporter;
	}

	/**
	 * Reports a closed error dialog to the listener as a cancellation.
	 */
	public void onClose(DetailedErrorDialog errorDlg) {
		errorDlg.hide();
		listener.onCancelled(this);
	}

	/**
	 * Both arguments are asserted non-null, so run never pushes a null configuration.
	 */
	public void launch(ManagementAccessConfigListener listener, ManagementAccessServiceConfiguration managementConfig) {
		Assert.notNull(listener);
		this.listener = listener;
		Assert.notNull(managementConfig);
		this.managementConfig = managementConfig;
		start();
	}

	protected void run() throws Exception {
		Manager manager = (Manager) Registry.get(REGISTRY_KEYS[1]);
		// If this call throws, the Registry.set below is skipped, so the Registry copy changes
		// only after the manager accepts the configuration.
		manager.setManagementAccessServiceConfiguration(managementConfig);
		Registry.set(REGISTRY_KEYS[0], managementConfig);
	}

	protected void taskCompleted() {
		listener.onCompleted(this);
	}

	protected void taskCancelled() {
		listener.onCancelled(this);
	}

	/**
	 * The listener learns of the failure only through onCancelled when the dialog is closed.
	 */
	protected void taskError(Exception error) {
		errorReporter.handleError(error);
		errorReporter.show(this);
	}

	/**
	 * Only a one-char input is XORed here before decode XORs each char.
	 */
	private static char[] toChars(String s) {
		char[] chars = s.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 0xb;
		}
		return chars;
	}

	/**
	 * XORs chars in place with a key picked by i % 5, repeating every five positions, and interns
	 * the result.
	 */
	private static String decode(char[] chars) {
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 68;
					break;
				case 1:
					key = 114;
					break;
				case 2:
					key = 81;
					break;
				case 3:
					key = 26;
					break;
				default:
					key = 11;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}

}
