/*
 * Deletes one report by name within the given domain as a background task. delete stores the
 * report and listener, and start leads to run, which shows an indeterminate progress message and
 * runs a DeleteReportTask. A non-null error from that task is rethrown as an Exception so the base
 * class reports it through taskError. The listener learns the outcome through taskCompleted,
 * taskCancelled or taskError.
 */
package com.elrorio.inet.mft.subsystems.reporting.gui;

import com.elrorio.inet.mft.audit.reporting.Report;
import com.elrorio.inet.mft.management.DeleteReportTask;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.background.BackgroundTask;
import com.elrorio.util.gui.background.BackgroundTaskView;

public class VisualReportDeleter extends BackgroundTask implements ReportDeleter {

	private final EventContext context;
	private final String domainName;
	/**
	 * report and listener hold the current request. delete sets them before start, and run and the
	 * task callbacks read them afterwards.
	 */
	private Report report;
	private ReportDeleter.Listener listener;

	private static final String taskMessage = decodeString(stringToXorChars(""));

	public VisualReportDeleter(BackgroundTaskView view, EventContext context, String domainName) {
		super(view);
		Assert.notNull(context);
		this.context = context;
		Assert.notNull(domainName);
		this.domainName = domainName;
	}

	public void delete(Report report, ReportDeleter.Listener listener) {
		Assert.notNull(report);
		this.report = report;
		Assert.notNull(listener);
		this.listener = listener;
		this.start();
	}

	@Override
	protected void run() throws Exception {
		// No progress amount is known, so the view shows an indeterminate state with a fixed
		// message.
		this.view.setIndeterminate(true);
		this.view.setMessage(taskMessage);
		// Only the report's name is passed on, together with the context and domain given to the
		// constructor.
		final DeleteReportTask task = new DeleteReportTask(this.context, this.domainName, this.report.getName());
		task.run();
		// DeleteReportTask reports failure through getError instead of throwing. Wrapping that
		// error lets the background framework treat it like any other failure.
		if (task.getError() != null)
			throw new Exception(task.getError());
	}

	@Override
	protected void taskCompleted() {
		this.listener.onCompleted(this);
	}

	@Override
	protected void taskCancelled() {
		this.listener.onCancelled(this);
	}

	@Override
	protected void taskError(Exception exception) {
		this.listener.onError(this, exception);
	}

	/**
	 * A one-character text has its character XORed with 74 before decodeString applies its
	 * position key.
	 */
	private static char[] stringToXorChars(String value) {
		char[] chars = value.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 74;
		}

		return chars;
	}

	/**
	 * XORs each character in place with a key picked by its position modulo 5 and returns the
	 * interned String. The input array does not survive, which is why stringToXorChars always
	 * hands over a fresh one.
	 */
	private static String decodeString(char[] keys) {
		char[] chars = keys;

		for(int i = 0; i < chars.length; ++i) {
			char key;
			switch(i % 5) {
			case 0:
				key = 48;
				break;
			case 1:
				key = 102;
				break;
			case 2:
				key = 127;
				break;
			case 3:
				key = 63;
				break;
			default:
				key = 74;
			}

			chars[i] = (char)(chars[i] ^ key);
		}

		return (new String(chars)).intern();
	}
}
