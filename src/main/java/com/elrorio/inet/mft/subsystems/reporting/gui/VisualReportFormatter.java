/*
 * Runs a wrapped reporting formatter as a background task and passes its outcome to a GUI
 * listener. format() records the report and listener, then calls start(). run() shows an
 * indeterminate progress message and asks the base formatter to render the report into the shared
 * environment, keeping the text in data. The taskCompleted, taskCancelled and taskError hooks
 * forward the result, the cancellation or the exception to the listener; the result goes with the
 * base formatter's MIME type. clearEnvironment() flushes the Toolkit image for each file in the
 * environment's working directory, then asks the environment to clear that directory.
 */
package com.elrorio.inet.mft.subsystems.reporting.gui;

import com.elrorio.inet.mft.audit.reporting.Report;
import com.elrorio.inet.mft.subsystems.reporting.FormatterEnvironment;
import com.elrorio.util.Assert;
import com.elrorio.util.gui.background.BackgroundTask;
import com.elrorio.util.gui.background.BackgroundTaskView;

import java.awt.Image;
import java.awt.Toolkit;
import java.io.File;

public class VisualReportFormatter extends BackgroundTask implements ReportFormatter {

	private final com.elrorio.inet.mft.subsystems.reporting.ReportFormatter base;
	private final FormatterEnvironment environment;

	private Report report;
	private ReportFormatter.Listener listener;
	/**
	 * Rendered output of the last run(); taskCompleted() reads it, and each later format call
	 * overwrites it.
	 */
	private String data;

	/**
	 * Built once at class load by passing a literal through toXorChars and decodeText, and shown
	 * as the progress text in run().
	 */
	private static final String runningMessage;

	static {
		runningMessage = decodeText(
            toXorChars(""));
	}

	public VisualReportFormatter(BackgroundTaskView view, com.elrorio.inet.mft.subsystems.reporting.ReportFormatter base, FormatterEnvironment environment) {
		super(view);
		Assert.notNull(base);
		this.base = base;
		Assert.notNull(environment);
		this.environment = environment;
	}

	/**
	 * Both fields are set before start() because run() and the completion hooks read them; calling
	 * format again replaces the report and listener that any later hook uses.
	 */
	public void format(Report report, ReportFormatter.Listener listener) {
		Assert.notNull(report);
		this.report = report;
		Assert.notNull(listener);
		this.listener = listener;
		start();
	}

	/**
	 * Images are flushed first because clearImages lists the working directory, which must still
	 * hold the files when it does so.
	 */
	public void clearEnvironment() {
		clearImages();
		environment.clearWorkingDirectory();
	}

	@Override
	protected void run() throws Exception {
		view.setIndeterminate(true);
		view.setMessage(runningMessage);
		data = base.format(report, environment);
	}

	@Override
	protected void taskCompleted() {
		listener.onCompleted(this, base.getMimeType(), data);
	}

	@Override
	protected void taskCancelled() {
		listener.onCancelled(this);
	}

	@Override
	protected void taskError(Exception error) {
		listener.onError(this, error);
	}

	private void clearImages() {
        // shared flag: when set, the loop stops after the first image
        boolean singlePass = ReportsPanel.breakLoops;
		File[] images = environment.getWorkingDirectory().listFiles();
		// listFiles() returns null when the path is not a readable directory, and in that case
		// nothing is flushed.
		if (images == null) {
        } else for (File image: images) {
            flushImage(image);
            if (singlePass) {
                break;
            }
        }
	}

	/**
	 * A failure on one file is swallowed, so the loop in clearImages goes on to the next file.
	 */
	private void flushImage(File image) {
		try {
			Toolkit toolkit = Toolkit.getDefaultToolkit();
			Image imageData = toolkit.getImage(image.toURL());
			imageData.flush();
		}
		catch (Exception ignored) {
		}
	}

	/**
	 * Only a one-character input is changed, by XOR of that character with 0x34; empty or longer
	 * input comes back as its char array unchanged.
	 */
	private static char[] toXorChars(String string) {
        char[] chars = string.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 0x34;
		}
		return chars;
	}

	// XORs each character with a key that repeats every five positions
	private static String decodeText(char[] chars) {
        // The key index is i % 5, so position 7 takes case 2 (0x60) and position 9 takes the
        // default 0x34; the array is changed in place and the result is interned.
        for (int i = 0, end = chars.length; i < end; i++) {
            switch (i % 5) {
                case 0:
                    chars[i] ^= 0x16;
                    break;
                case 1:
                    chars[i] ^= 0x1e;
                    break;
                case 2:
                    chars[i] ^= 0x60;
                    break;
                case 3:
                    chars[i] ^= 0x4e;
                    break;
                default:
                    chars[i] ^= 0x34;
            }
        }
		return new String(chars).intern();
	}
}
