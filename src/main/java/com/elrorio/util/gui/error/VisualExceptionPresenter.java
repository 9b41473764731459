package com.elrorio.util.gui.error;

import com.elrorio.util.Assert;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Presents an exception through a view: its message, and its stack trace as the details.
 */
public class VisualExceptionPresenter implements ExceptionPresenter, ExceptionView.Listener {
    private final ExceptionView view;
    private Listener listener;

    public VisualExceptionPresenter(ExceptionView view) {
        Assert.notNull(view);
        this.view = view;
    }

    public void show(Listener listener, Throwable error) {
        Assert.notNull(listener);
        this.listener = listener;
        Assert.notNull(error);
        // Falls back to toString when the exception has no message, so the view never gets a null
        // message.
        view.open(this, error.getMessage() != null ? error.getMessage() : error.toString(), stackTrace(error));
    }

    public void onClose(ExceptionView source) {
        source.close();
        listener.onCompleted(this);
    }

    /**
     * The trace includes every "Caused by" section of the chain.
     */
    static String stackTrace(Throwable error) {
        StringWriter writer = new StringWriter();
        error.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }
}
