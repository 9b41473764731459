package com.elrorio.inet.mft.subsystems.reporting.gui;

import com.elrorio.inet.mft.audit.reporting.Report;

/**
 * <code>ReportDeleter</code> removes a persisted report from the system.
 * @see Report
 */
public interface ReportDeleter {

    /**
     * Interface for <code>ReportDeleter</code> callback methods.
     * @see ReportDeleter
     */
    interface Listener {

        /**
         * Called when the report has been successfully deleted.
         * @param deleter source of the event.
         */
        void onCompleted(ReportDeleter deleter);

        /**
         * Called when the user cancels the deletion.
         * @param deleter source of the event
         */
        void onCancelled(ReportDeleter deleter);

        /**
         * Called when the deletion fails.
         * @param deleter source of the event.
         * @param e cause of the error.
         */
        void onError(ReportDeleter deleter, Exception e);
    }

    /**
     * Deletes the specified report from the system.
     * @param report report to delete.
     * @param listener target for the deleter events.
     * @precondition report != null
     * @precondition listener != null
     */
    void delete(Report report, Listener listener);
}
