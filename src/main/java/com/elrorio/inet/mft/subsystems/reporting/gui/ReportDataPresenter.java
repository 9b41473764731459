package com.elrorio.inet.mft.subsystems.reporting.gui;

import com.elrorio.inet.mft.audit.reporting.Report;

/**
 * <code>ReportDataPresenter</code> provides methods for displaying report
 * data to a user.
 */
public interface ReportDataPresenter {

    /**
     * Interface for <code>ReportDataPresenter</code> callback methods.
     */
    interface Listener {

        /**
         * Called when the presenter is done with the report data.
         */
        void onCompleted(ReportDataPresenter presenter);
    }

    /**
     * Presents a report to the user.
     *
     * @param report report to present
     * @param listener invoked when the presenter is done.
     * @precondition listener != null
     */
    void showReport(Report report, Listener listener);

}
