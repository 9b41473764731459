package com.elrorio.util.gui.error;

import com.elrorio.util.Assert;

/**
 * Presents an error through a view.
 */
public class VisualErrorPresenter implements ErrorPresenter, ErrorView.Listener {
    private final ErrorView view;
    private Listener listener;

    public VisualErrorPresenter(ErrorView view) {
        Assert.notNull(view);
        this.view = view;
    }

    public void show(Listener listener) {
        Assert.notNull(listener);
        // Each show replaces the listener of the previous one.
        this.listener = listener;
        view.open(this);
    }

    public void onClose(ErrorView source) {
        // The view is closed before the listener is told, so it is gone when the listener goes on.
        source.close();
        listener.onCompleted(this);
    }
}
