package com.elrorio.util.gui.error;

/**
 * Shows an exception's message with its details until the user closes it.
 */
public interface ExceptionView {
    void open(Listener listener, String message, String details);

    void close();

    /**
     * Called when the user dismisses the view; the listener is expected to close it.
     */
    interface Listener {
        void onClose(ExceptionView view);
    }
}
