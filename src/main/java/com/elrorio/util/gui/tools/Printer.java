package com.elrorio.util.gui.tools;

import java.awt.print.Printable;

/**
 * Prints a printable and reports the outcome to its listener.
 */
public interface Printer {
    void start(Listener listener, Printable printable);

    /**
     * CommonPrinter calls exactly one of these per start, on the caller's thread.
     */
    interface Listener {
        void onCompleted(Printer printer);

        void onError(Printer printer, Exception cause);
    }
}
