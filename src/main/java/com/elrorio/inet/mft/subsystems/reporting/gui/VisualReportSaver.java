/*
 * Stores a new report through the management layer as a background task and reports the result to
 * a ReportSaver listener. save() records the report and listener before calling start(). run()
 * shows an indeterminate progress message, runs a StoreReport command for the configured domain
 * and turns any error it records into an exception, which the taskError hook passes on. On success
 * the listener gets back the same report object.
 */
package com.elrorio.inet.mft.subsystems.reporting.gui;

import com.elrorio.inet.mft.audit.reporting.Report;
import com.elrorio.inet.mft.management.StoreReport;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.background.BackgroundTask;
import com.elrorio.util.gui.background.BackgroundTaskView;

public class VisualReportSaver extends BackgroundTask implements ReportSaver {

    private final EventContext context;
    private final String domainName;

    private Report report;
    private ReportSaver.Listener listener;

	/**
	 * Computed once at class load from a literal through toXorChars and decodeText, and shown
	 * while the store runs.
	 */
	private static final String runningMessage;

	static {
		runningMessage = decodeText(
            toXorChars(""));
	}

    public VisualReportSaver(BackgroundTaskView view, EventContext context, String domainName) {
        super(view);
        Assert.notNull(context);
        this.context = context;
		Assert.notNull(domainName);
        this.domainName = domainName;
    }

    /**
     * The fields are assigned before start() because run() and the hooks read them.
     */
    public void save(Report report, ReportSaver.Listener listener) {
        Assert.notNull(report);
        this.report = report;
        Assert.notNull(listener);
        this.listener = listener;
        start();
    }

    @Override
    protected void run() throws Exception {
		view.setIndeterminate(true);
		view.setMessage(runningMessage);
		// StoreReport reports failure through getError() rather than by throwing, so the check
		// below is what sends a failed store to taskError instead of taskCompleted.
		StoreReport store = new StoreReport(context, domainName, report);
		store.run();
		if (store.getError() != null) {
			throw new Exception(store.getError());
		}
    }

    @Override
    protected void taskCompleted() {
        listener.onCompleted(this, report);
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
	 * Changes only a one-character input, by XOR with 31; other lengths come back unchanged.
	 */
	private static char[] toXorChars(String string) {
        char[] chars = string.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 31;
		}
		return chars;
	}

	// XORs each character with a key that repeats every five positions
	private static String decodeText(char[] chars) {
        // The key index is i % 5, so position 6 takes case 1 (0x39) and position 4 takes the
        // default 0x1f; the array is changed in place before being interned.
        for (int i = 0, end = chars.length; i < end; i++) {
            switch (i % 5) {
                case 0:
                    chars[i] ^= 0x22;
                    break;
                case 1:
                    chars[i] ^= 0x39;
                    break;
                case 2:
                    chars[i] ^= 0x59;
                    break;
                case 3:
                    chars[i] ^= 0x17;
                    break;
                default:
                    chars[i] ^= 0x1f;
            }
        }
		return new String(chars).intern();
	}
}
