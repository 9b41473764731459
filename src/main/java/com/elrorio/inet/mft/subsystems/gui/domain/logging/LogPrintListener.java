package com.elrorio.inet.mft.subsystems.gui.domain.logging;

import java.awt.print.Printable;

/**
 * Log viewer dialog listener.
 *
 * @see LogViewerDialog
 */
public interface LogPrintListener {

    /**
     * Notifies that printing has been requested.
     *
     * @param printable printable log content
     */
    void onPrint(Printable printable);

    /**
     * Notifies that the dialog is being attached to the listener.
     *
     * @param dialog dispatching the events
     */
    void onAttach(LogViewerDialog dialog);

    /**
     * Notifies that the dialog is being detached from the listener.
     *
     * @param dialog that dispatched the events
     */
    void onDetach(LogViewerDialog dialog);
}
