package com.elrorio.inet.mft.subsystems.reporting.gui;

import com.elrorio.inet.mft.audit.reporting.Report;

/**
 * <code>ReportFormatter</code> formats a <code>Report</code> to a textual
 * representation suitable for display or storage.
 * @see Report
 */
public interface ReportFormatter {

    /**
     * Interface for <code>ReportFormatter</code> callback methods.
     * @see ReportFormatter
     */
    interface Listener {

        /**
         * Called when a report has been formatted and is ready to be viewed.
         *
         * @param formatter The source of the event.
         * @param contentType Content type of the formatted message.
         * @param data Formatted message data.
         */
        void onCompleted(ReportFormatter formatter,
                         String contentType,
                         String data);

        /**
         * Called when formatting has been cancelled.
         *
         * @param formatter source of the event.
         */
        void onCancelled(ReportFormatter formatter);

        /**
         * Called when an error occurs during formatting.
         *
         * @param formatter source of the event.
         * @param exception cause of the error.
         */
        void onError(ReportFormatter formatter, Exception exception);
    }

    /**
     * Formats a report for display or storage.
     *
     * @param report source report to format.
     * @param listener listener for formatter events.
     * @precondition report != null
     * @precondition listener != null
     */
    void format(Report report, Listener listener);

    /**
     * Clears the current formatter environment.
     * @see #format(com.elrorio.inet.mft.audit.reporting.Report, Listener) 
     */
    void clearEnvironment();

}
