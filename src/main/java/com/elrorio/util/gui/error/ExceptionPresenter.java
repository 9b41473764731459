package com.elrorio.util.gui.error;

/**
 * Presents an exception and tells its listener when the user is done with it.
 */
public interface ExceptionPresenter {
    void show(Listener listener, Throwable error);

    /**
     * Called with the shown presenter once the user is done with the exception.
     */
    interface Listener {
        void onCompleted(ExceptionPresenter presenter);
    }
}
