/*
 * Contract between the report list UI and its controller. The view exposes the shown reports and
 * its error displays. Its Listener gets init once the view is built, then one callback per user
 * action, each carrying the view so the listener can update it.
 */
package com.elrorio.inet.mft.subsystems.reporting.gui;

import com.elrorio.inet.mft.audit.reporting.Report;

public interface ReportsView {

	Report[] getReports();

	void setReports(Report[] reports);

	void showDeletionError(Exception exception);

	void showReloadingError(Exception exception);

	void removeSelectedRow();

	void addReport(Report report);

	public interface Listener {

		void init(ReportsView view);

		void onAddReport(ReportsView view);

		void onViewReport(ReportsView view, Report report);

		void onDeleteReport(ReportsView view, Report report);

		void onReload(ReportsView view);

	}

}
