/*
 * Coordinates the reports list screen. User actions from the view go to the new-report presenter,
 * the report data presenter, the deleter and the reloader, and each of these calls back here to
 * update the view. init() must run first, because every callback that touches the view uses the
 * field it sets. The first list comes from the domain's report service descriptor, and later lists
 * come from the reloader.
 */
package com.elrorio.inet.mft.subsystems.reporting.gui;

import com.elrorio.inet.mft.audit.reporting.Metrics;
import com.elrorio.inet.mft.audit.reporting.Report;
import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.inet.mft.management.descriptors.ReportServiceDescriptor;
import com.elrorio.util.Assert;

public class VisualReportsPresenter implements ReportsView.Listener, ReportPresenter.Listener, ReportDataPresenter.Listener, ReportDeleter.Listener, ReportsReloader.Listener {

    private final ReportPresenter reportPresenter;
    private final ReportDataPresenter reportDataPresenter;
    private final ReportDeleter deleter;
    private final ReportsReloader reloader;
	/**
	 * Metrics offered in the new-report dialog; the same array is passed on every add.
	 */
	private final Metrics[] metricses;
    private final DomainDescriptor descriptor;

    private ReportsView view;

	public VisualReportsPresenter(ReportPresenter reportPresenter, ReportDataPresenter reportDataPresenter, ReportDeleter deleter, ReportsReloader reloader, Metrics[] metricses, DomainDescriptor descriptor) {
		Assert.notNull(reportPresenter);
		this.reportPresenter = reportPresenter;
		Assert.notNull(reportDataPresenter);
		this.reportDataPresenter = reportDataPresenter;
        Assert.notNull(deleter);
        this.deleter = deleter;
		Assert.notNull(reloader);
		this.reloader = reloader;
		Assert.notNull(metricses);
		this.metricses = metricses;
        Assert.notNull(descriptor);
        this.descriptor = descriptor;
    }

    public void init(ReportsView view) {
        Assert.notNull(view);
        this.view = view;
        this.view.setReports(getReports());
    }

	/**
	 * Passes the view's current rows, not the initial list, so the duplicate-name check also sees
	 * reports added or reloaded since init().
	 */
	public void onAddReport(ReportsView view) {
        reportPresenter.newReport(metricses, view.getReports(), this);
    }

	public void onViewReport(ReportsView view, Report report) {
		reportDataPresenter.showReport(report, this);
	}

    public void onDeleteReport(ReportsView view, Report report) {
        deleter.delete(report, this);
    }

	public void onReload(ReportsView view) {
		reloader.reload(this);
	}

    public void onCompleted(ReportPresenter presenter, Report report) {
        view.addReport(report);
    }

    public void onCancelled(ReportPresenter presenter) {
    }

	public void onCompleted(ReportDataPresenter presenter) {
	}

    /**
     * Removes whichever row is selected when deletion completes, so this relies on the selection
     * still being the deleted report.
     */
    public void onCompleted(ReportDeleter deleter) {
        view.removeSelectedRow();
    }

    public void onCancelled(ReportDeleter deleter) {
    }

    public void onError(ReportDeleter deleter, Exception error) {
        view.showDeletionError(error);
    }

	/**
	 * Replaces the whole list with the reloaded one, dropping rows that were added locally.
	 */
	public void onCompleted(ReportsReloader reloader, Report[] reports) {
		view.setReports(reports);
	}

	public void onCancelled(ReportsReloader reloader) {
	}

	public void onError(ReportsReloader reloader, Exception error) {
		view.showReloadingError(error);
	}

    /**
     * A domain without a report service yields an empty array rather than null, so the view always
     * gets an array.
     */
    private Report[] getReports() {
        ReportServiceDescriptor reportService = (ReportServiceDescriptor)descriptor.findServiceDescriptor(ReportServiceDescriptor.class);
        return reportService != null ? reportService.getReports() : new Report[0];
    }
}
