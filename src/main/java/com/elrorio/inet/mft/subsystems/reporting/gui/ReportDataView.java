package com.elrorio.inet.mft.subsystems.reporting.gui;

import java.awt.print.Printable;

public interface ReportDataView {

    interface Listener {
        /**
         * Called when the viewer is done with the report data.
         */
        void onCancel(ReportDataView view);

        /**
         * Called when user requests a print operation.
         */
        void onPrint(ReportDataView view);

        /**
         * Called when the UI has completed displaying a format error
         */
        void onFormatErrorShown(ReportDataView reportDataView);
    }

    /**
     * Shows the view.
     *
     * @param listener target for view events.
     * @precondition listener != null
     */
    void show(Listener listener);

    /**
     * Hides the view.
     */
    void hide();

    /**
     * Assigns data for display in the view.
     *
     * @param contentType content type for the data.
     * @param data        the data to display.
     */
    void setData(String contentType, String data);

    /**
     * Returns a view of the data as Printable.
     *
     * @return view of the data.
     */
    Printable asPrintable();

    /**
     * Display a format error to the user.
     *
     * @param exception the exception that explains the encountered problem
     * @param listener  target for the format error shown event
     */
    void showFormatError(Exception exception, Listener listener);

    /**
     * Displays a print error to the user.
     *
     * @param exception exception that triggered the failure.
     * @precondition exception != null
     */
    void showPrintError(Exception exception);

}
