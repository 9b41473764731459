/*
 * Prints a KeyManagerPanel when asked. It takes the panel's Printable and starts the injected
 * Printer, and it also acts as that Printer's listener.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.keymanager;

import com.elrorio.util.Assert;
import com.elrorio.util.gui.tools.Printer;

import java.awt.print.Printable;

public class PrintController
    implements PrintRequestHandler, com.elrorio.util.gui.tools.Printer.Listener
{

    private final Printer printer;

    public PrintController(Printer printer)
    {
        Assert.notNull(printer);
        this.printer = printer;
    }

    public void print(KeyManagerPanel panel)
    {
        Printable printable = panel.getPrintable();
        // Passes itself as listener, so the Printer reports through onCompleted or onError.
        printer.start(this, printable);
    }

    /**
     * Both callbacks have empty bodies, so completion and errors have no further effect here.
     */
    public void onCompleted(Printer caller)
    {
    }

    public void onError(Printer caller, Exception cause)
    {
    }
}
