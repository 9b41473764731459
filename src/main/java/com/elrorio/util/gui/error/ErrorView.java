package com.elrorio.util.gui.error;

/**
 * Shows a fixed error message until the user closes it.
 */
public interface ErrorView {
    void open(Listener listener);

    void close();

    /**
     * Called when the user dismisses the view; the listener is expected to close it.
     */
    interface Listener {
        void onClose(ErrorView view);
    }
}
