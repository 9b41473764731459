/*
 * Fetches the domain's reports in the background and hands them to a ReportsReloader listener.
 * reload() stores the listener and calls start(). run() shows an indeterminate progress message
 * and runs a LoadReports command. It turns any recorded error into an exception; otherwise it
 * keeps the loaded array for taskCompleted(). Cancellation and errors are forwarded through the
 * matching hooks.
 */
package com.elrorio.inet.mft.subsystems.reporting.gui;

import com.elrorio.inet.mft.audit.reporting.Report;
import com.elrorio.inet.mft.management.LoadReports;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.background.BackgroundTask;
import com.elrorio.util.gui.background.BackgroundTaskView;

public class VisualReportsReloader extends BackgroundTask implements ReportsReloader {

	private final EventContext context;
	private final String domainName;

	private ReportsReloader.Listener listener;
	/**
	 * Result of the last successful run(); a failed load leaves it unchanged.
	 */
	private Report[] reports;

	/**
	 * Computed once at class load through toXorChars and decodeText, and shown as the progress
	 * text.
	 */
	private static final String runningMessage;

	static {
		runningMessage = decodeText(
            toXorChars(""));
	}

	public VisualReportsReloader(BackgroundTaskView view, EventContext context, String domainName) {
		super(view);
		Assert.notNull(context);
		this.context = context;
		Assert.notNull(domainName);
		this.domainName = domainName;
	}

	public void reload(ReportsReloader.Listener listener) {
        Assert.notNull(listener);
		this.listener = listener;
		start();
	}

	@Override
	protected void run() throws Exception {
		view.setIndeterminate(true);
		view.setMessage(runningMessage);
		LoadReports load = new LoadReports(context, domainName);
		load.run();
		// LoadReports signals failure through getError(), so the array is read only after this
		// check passes.
		if (load.getError() != null) {
			throw new Exception(load.getError());
		}
		reports = load.getReports();
	}

	@Override
	protected void taskCompleted() {
		listener.onCompleted(this, reports);
	}

	@Override
	protected void taskCancelled() {
		listener.onCancelled(this);
	}

	@Override
	protected void taskError(Exception error) {
		listener.onError(this, error);
	}

	/**
	 * Only a one-character input is changed, by XOR with 62; other lengths come back as they are.
	 */
	private static char[] toXorChars(String string) {
		char[] chars = string.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 62;
		}
		return chars;
	}

	// XORs each character with a key that repeats every five positions
	private static String decodeText(char[] chars) {
        // The key index is i % 5, so position 8 takes case 3 (0x4f) and position 10 takes case 0
        // (0x50); the chars are changed in place and the result is interned.
        for (int i = 0, end = chars.length; i < end; i++) {
            switch (i % 5) {
                case 0:
                    chars[i] ^= 0x50;
                    break;
                case 1:
                    chars[i] ^= 0x13;
                    break;
                case 2:
                    chars[i] ^= 0x6a;
                    break;
                case 3:
                    chars[i] ^= 0x4f;
                    break;
                default:
                    chars[i] ^= 0x3e;
            }
        }
		return new String(chars).intern();
	}
}
