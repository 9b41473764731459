package com.elrorio.inet.mft.subsystems.reporting.gui;

import com.elrorio.inet.mft.audit.reporting.Report;

/**
 * <code>ReportSaver</code> persists a <code>Report</code> to the
 * MFT.
 * @see Report
 */
public interface ReportSaver {

    /**
     * Interface for <code>ReportSaver</code> callback methods.
     * @see ReportSaver
     */
    interface Listener {

        /**
         * Called when the report has been successfully saved.
         *
         * @param saver source of the event.
         * @param report report that was created
         */
        void onCompleted(ReportSaver saver, Report report);

        /**
         * Called when the save operation is cancelled.
         * @param saver source of the event.
         */
        void onCancelled(ReportSaver saver);

        /**
         * Called when a save error occurs.
         *
         * @param saver source of the event.
         * @param exception cause of the error.
         */
        void onError(ReportSaver saver, Exception exception);
    }

    /**
     * Saves the specified report to the system.
     *
     * @param report report to save.
     * @param listener target for the saver events.
     * @precondition report != null
     * @precondition listener != null
     */
    void save(Report report, Listener listener);

}
