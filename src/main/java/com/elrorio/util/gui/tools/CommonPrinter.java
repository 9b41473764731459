package com.elrorio.util.gui.tools;

import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;

/**
 * Prints through the system's printer job, after the user confirms the print dialog.
 */
public class CommonPrinter implements Printer {
    public void start(Listener listener, Printable printable) {
        PrinterJob job = PrinterJob.getPrinterJob();
        job.setPrintable(printable);
        try {
            // A cancelled print dialog prints nothing but is still reported as completed; only a
            // PrinterException reaches onError.
            if (job.printDialog()) {
                job.print();
            }
            listener.onCompleted(this);
        } catch (PrinterException e) {
            listener.onError(this, e);
        }
    }
}
