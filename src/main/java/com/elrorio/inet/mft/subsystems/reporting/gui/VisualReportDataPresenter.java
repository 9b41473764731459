/*
 * Shows one report. showReport asks the formatter to render it, the formatted name and content go
 * into the view, and the view's cancel, print and error callbacks come back here. The caller's
 * listener gets onCompleted when the user cancels, when formatting is cancelled, or after a format
 * error has been shown. Print outcomes only affect the view. showReport must run first, because
 * the callbacks use listener without a check.
 */
package com.elrorio.inet.mft.subsystems.reporting.gui;

import com.elrorio.inet.mft.audit.reporting.Report;
import com.elrorio.util.Assert;
import com.elrorio.util.gui.tools.Printer;

public class VisualReportDataPresenter implements ReportDataPresenter, ReportDataView.Listener,
		ReportFormatter.Listener, Printer.Listener {

	private final ReportDataView view;
	private final ReportFormatter formatter;
	private final Printer printer;
	private ReportDataPresenter.Listener listener;

	public VisualReportDataPresenter(ReportDataView view, ReportFormatter formatter, Printer printer) {
		Assert.notNull(view);
		this.view = view;
		Assert.notNull(formatter);
		this.formatter = formatter;
		Assert.notNull(printer);
		this.printer = printer;
	}

	public void showReport(Report report, ReportDataPresenter.Listener listener) {
		Assert.notNull(listener);
		this.listener = listener;
		this.formatter.format(report, this);
	}

	public void onCancel(ReportDataView view) {
		this.view.hide();
		// The formatter's environment is cleared only after the view is hidden, and the caller is
		// told last.
		this.formatter.clearEnvironment();
		this.listener.onCompleted(this);
	}

	public void onPrint(ReportDataView view) {
		this.printer.start(this, view.asPrintable());
	}

	public void onFormatErrorShown(ReportDataView view) {
		this.listener.onCompleted(this);
	}

	public void onCompleted(ReportFormatter formatter, String name, String content) {
		try {
			this.view.setData(name, content);
			this.view.show(this);
		} catch (Exception e) {
			// A failure in setData or show uses the same error display as a formatting error.
			this.view.showFormatError(e, this);
		}
	}

	public void onCancelled(ReportFormatter formatter) {
		this.listener.onCompleted(this);
	}

	public void onError(ReportFormatter formatter, Exception e) {
		this.view.showFormatError(e, this);
	}

	public void onCompleted(Printer printer) {
	}

	public void onError(Printer printer, Exception e) {
		this.view.showPrintError(e);
	}
}
