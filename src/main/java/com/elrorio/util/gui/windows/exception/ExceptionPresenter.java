/*
 * Connects an ExceptionView to the code that reports errors. The static show helpers build an
 * ExceptionDialog over the invoking component and pass the error to an instance show method.
 * Throwables are turned into a message plus the full stack trace text for the details area. As the
 * view's listener, the presenter closes the view on close requests and toggles the details on
 * details requests.
 */
package com.elrorio.util.gui.windows.exception;

import com.elrorio.util.Assert;

import java.awt.Component;
import java.io.PrintWriter;
import java.io.StringWriter;

public class ExceptionPresenter implements ExceptionView.Listener {
    private final ExceptionView view;
    public static int detailsToggle;

    public static void show(Component invoker, String message, String description) {
        new ExceptionPresenter(new ExceptionDialog(invoker)).show(message, description);
    }

    public static void show(Component invoker, String message, Throwable error) {
        new ExceptionPresenter(new ExceptionDialog(invoker)).show(message, error);
    }

    public static void show(Component invoker, Throwable error) {
        new ExceptionPresenter(new ExceptionDialog(invoker)).show(error);
    }

    public ExceptionPresenter(ExceptionView view) {
        Assert.notNull(view);
        this.view = view;
    }

    public void show(String message, String description) {
        this.view.setVisible(this, message, description);
    }

    public void show(String message, Throwable error) {
        // printStackTrace writes the throwable's full trace, including any causes, into the
        // StringWriter, and that text becomes the description.
        StringWriter writer = new StringWriter();
        error.printStackTrace(new PrintWriter(writer));
        this.view.setVisible(this, message, writer.toString());
    }

    public void show(Throwable error) {
        // Uses toString when getMessage is null, so the label still gets a non-null message.
        String message = error.getMessage() != null ? error.getMessage() : error.toString();
        show(message, error);
    }

    @Override
    public void onClose(ExceptionView source) {
        source.setUnvisible();
    }

    @Override
    public void onDetails(ExceptionView source) {
        // If details are visible, hideDetails runs, and the method returns there while
        // detailsToggle is 0; otherwise showDetails runs.
        if (source.detailsVisible()) {
            source.hideDetails();
            if (detailsToggle == 0) {
                return;
            }
        }
        source.showDetails();
    }
}
