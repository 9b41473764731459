/*
 * Drives the new-report dialog: newReport() resets the form and shows it, and onSubmit() checks
 * the input and hands a built Report to the saver. On a successful save the saver callbacks close
 * the dialog and notify the caller; on an error they show it and keep the dialog open. The
 * existing reports given to newReport() are used only for the duplicate-name check.
 */
package com.elrorio.inet.mft.subsystems.reporting.gui;

import com.elrorio.inet.mft.audit.reporting.Metrics;
import com.elrorio.inet.mft.audit.reporting.Report;
import com.elrorio.util.Assert;
import com.elrorio.util.collections.Algorithms;
import com.elrorio.util.functor.UnaryPredicate;

import java.util.Date;

public class VisualReportPresenter implements ReportPresenter, ReportView.Listener, ReportSaver.Listener {

	private final ReportView view;
    private final ReportSaver saver;

	/**
	 * Existing reports from the last newReport() call; validate() searches them for a name clash.
	 */
	private Report[]  reports;
	private ReportPresenter.Listener listener;

	public VisualReportPresenter(ReportView view, ReportSaver saver) {
		Assert.notNull(view);
		this.view = view;
		Assert.notNull(saver);
        this.saver = saver;
    }

	public void newReport(Metrics[] availableMetricses, Report[] availableReports, ReportPresenter.Listener listener) {
		Assert.notNull(availableReports);
		this.reports = availableReports;
		Assert.notNull(listener);
		this.listener = listener;
		view.setName("");
		view.setMetrics(availableMetricses);
		view.setStartDate(null);
		view.setEndDate(null);
		view.setUsername("");
		view.setDescription("");
		view.show(this);
	}

	/**
	 * Nothing is saved when validation fails, and validate() has already shown the matching error.
	 */
	public void onSubmit(ReportView view) {
        if (!validate(view)) {
            return;
        }
        Report report = createReport(view);
        saver.save(report, this);
	}

	public void onCancel(ReportView view) {
		this.view.hide();
		listener.onCancelled(this);
	}

	public void onCompleted(ReportSaver saver, Report report) {
		view.hide();
		listener.onCompleted(this, report);
	}

	/**
	 * A cancelled save leaves the dialog open and does not notify the listener.
	 */
	public void onCancelled(ReportSaver saver) {
	}

    public void onError(ReportSaver saver, Exception error) {
        view.showSavingError(error);
	}

    /**
     * Checks run in order and stop at the first failure: blank name, taken name, then date order.
     * A name of only spaces fails the first check. The clash check compares the untrimmed name
     * with exact, case-sensitive equals, so "Daily " does not clash with "Daily".
     */
    private boolean validate(ReportView view) {
        if (view.getName().trim().length() == 0) {
            view.showBadNameError();
            return false;
        }
        final String name = view.getName();
        Report report = Algorithms.find(reports, new UnaryPredicate<Report>() {
            @Override
            public boolean evaluate(Report report) {
                return report.getName().equals(name);
            }
        });
        if (report != null) {
            view.showReportExistsError();
            return false;
        }
        Date startDate = view.getStartDate(), endDate = view.getEndDate();
        // Either date may be left empty, which skips the order check. Equal dates pass because
        // compareTo returns 0, so only a start later than the end is rejected.
        if (startDate != null && endDate != null) {
            if (startDate.compareTo(endDate) > 0) {
                view.showBadDatesError();
                return false;
            }
        }
        return true;
    }

    /**
     * The creation time is the moment of submit, and the metrics come from the view through
     * Algorithms.clone and toArray into a Metrics array.
     */
    private Report createReport(ReportView view) {
        return new Report(
            view.getName(),
            new Date(),
            view.getDescription(),
            view.getStartDate(),
            view.getEndDate(),
            view.getUsername(),
            Algorithms.toArray(Algorithms.clone(view.getMetricses()), Metrics.class),
            0,
            null
        );
    }
}
