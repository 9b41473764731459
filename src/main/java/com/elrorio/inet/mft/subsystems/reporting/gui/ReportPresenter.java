package com.elrorio.inet.mft.subsystems.reporting.gui;

import com.elrorio.inet.mft.audit.reporting.Metrics;
import com.elrorio.inet.mft.audit.reporting.Report;

/**
 * <code>ReportPresenter</code> creates new report instances based on
 * metrics definitions.
 * @see Report
 */
public interface ReportPresenter {

    /**
     * Interface for <code>ReportPresenter</code> callback methods.
     */
    interface Listener {

        /**
         * Called when a report has been successfully created.
         *
         * @param presenter source of the event.
         * @param report report that was created.
         */
        void onCompleted(ReportPresenter presenter, Report report);

        /**
         * Called when the user cancels the report creation.
         *
         * @param presenter source of the event.
         */
        void onCancelled(ReportPresenter presenter);
    }

    /**
     * Creates a new report instance from the specified metrics containers.
     *
     * @param metricses list of metrics to include in the report.
     * @param providers reports passed to the presenter.
     * @param listener target for the presenter events.
     * @precondition metricses != null
     * @precondition providers != null
     * @precondition listener != null
     */
    void newReport(Metrics[] metricses,Report[] providers,Listener listener);

}
