/*
 * A form for entering a report's name, description, start and end dates, username and metrics.
 * show attaches a Listener that receives submit and cancel with the form itself, getters and
 * setters exchange the field values, and the show…Error methods display validation or saving
 * failures.
 */
package com.elrorio.inet.mft.subsystems.reporting.gui;

import com.elrorio.inet.mft.audit.reporting.Metrics;

import java.util.Date;

public interface ReportView {

	void show(Listener listener);

	void hide();

	void showReportExistsError();

	void showBadNameError();

	void showBadDatesError();

	void showSavingError(Exception exception);

	String getName();

	void setName(String name);

	String getDescription();

	void setDescription(String description);

	Date getStartDate();

	void setStartDate(Date startDate);

	Date getEndDate();

	void setEndDate(Date endDate);

	String getUsername();

	void setUsername(String username);

	Metrics[] getMetricses();

	void setMetrics(Metrics[] metricses);

	public interface Listener {
		void onSubmit(ReportView view);

		void onCancel(ReportView view);
	}

}
