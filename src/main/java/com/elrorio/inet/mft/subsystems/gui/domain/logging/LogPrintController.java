/*
 * Presenter for the log viewer dialog. startOperation asks the search task to load a result, and
 * onStarted puts the text into the dialog and shows it with this as presenter. While the modal
 * dialog is open, its print, save and close actions come back as onPrint, onAttach and onDetach.
 * These hand a printable to the printer, pass the text to the file controller, or dispose the
 * dialog. The loaded text is held from onStarted until onDetach.
 */
package com.elrorio.inet.mft.subsystems.gui.domain.logging;

import com.elrorio.inet.mft.subsystems.gui.operation.LogSearchResultTask;
import com.elrorio.inet.mft.subsystems.gui.operation.NamedTaskListener;
import com.elrorio.util.Assert;
import com.elrorio.util.gui.tools.CommonPrinter;
import com.elrorio.util.gui.tools.Printer;

import java.awt.Component;
import java.awt.print.Printable;

public class LogPrintController implements LogPrintListener,
                                           Printer.Listener,
                                           NamedTaskListener {

    private final LogViewerDialog dialog;
    private final LogFileController logSaver;
    private final Printer printer;
    private final LogSearchResultTask operationController;

    /**
     * Text last loaded by the task. onStarted sets it, onAttach reuses it for saving, and onDetach
     * clears it when the dialog closes.
     */
    private String pendingText;

    public static LogPrintController create(Component parent) {
        LogViewerDialog dialog = new LogViewerDialog(parent);
        // The file controller is built over the viewer's own JDialog, not over the caller's
        // component.
        return new LogPrintController(dialog, LogFileController.create(dialog.getDialog()), new CommonPrinter(),
                LogSearchResultTask.create(parent));
    }

    public LogPrintController(LogViewerDialog dialog, LogFileController logSaver, Printer printer,
                              LogSearchResultTask operationController) {
        Assert.notNull(dialog);
        this.dialog = dialog;

        Assert.notNull(logSaver);
        this.logSaver = logSaver;

        Assert.notNull(printer);
        this.printer = printer;

        Assert.notNull(operationController);
        this.operationController = operationController;
    }

    public void startOperation(String domain, String logSearch) {
        operationController.loadLogSearchResult(this, domain, logSearch);
    }

    public void onPrint(Printable printable) {
        printer.start(this, printable);
    }

    public void onAttach(LogViewerDialog sender) {
        logSaver.open(pendingText);
    }

    public void onDetach(LogViewerDialog sender) {
        // Disposing ends the modal wait inside show, which lets onStarted return.
        dialog.disposeDialog();
        pendingText = null;
    }

    public void onCompleted(Printer sender) {

    }

    public void onError(Printer sender, Exception e) {

    }

    public void onStarted(LogSearchResultTask task, String text) {
        pendingText = text;
        // The text has to be in the pane before show, because the dialog is modal and show does
        // not return until the dialog is hidden or disposed.
        dialog.setLogText(pendingText);
        dialog.show(this);
    }

    public void onFinished(LogSearchResultTask task) {

    }
}
